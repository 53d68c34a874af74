// Stand-in for Minecraft 1.21.1's ClickType (the host game cannot be had here).
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
