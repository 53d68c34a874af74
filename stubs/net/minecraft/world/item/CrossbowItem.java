// Stand-in for Minecraft 1.21.1's CrossbowItem (the host game cannot be had here).
package net.minecraft.world.item;

public class CrossbowItem extends Item { public CrossbowItem(Properties p) { super(p); } }
