// Stand-in for Minecraft 1.21.1's AxeItem (the host game cannot be had here).
package net.minecraft.world.item;

public class AxeItem extends Item { public AxeItem(Properties p) { super(p); } }
