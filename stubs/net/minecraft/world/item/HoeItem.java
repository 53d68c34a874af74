// Stand-in for Minecraft 1.21.1's HoeItem (the host game cannot be had here).
package net.minecraft.world.item;

public class HoeItem extends Item { public HoeItem(Properties p) { super(p); } }
