// Stand-in for Minecraft 1.21.1's InteractionHand (the host game cannot be had here).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
