// Stand-in for Minecraft 1.21.1's Block (the host game cannot be had here; no world, so no properties).
package net.minecraft.world.level.block;

public class Block {}
