// Stand-in for Minecraft 1.21.1's SwordItem (the host game cannot be had here).
package net.minecraft.world.item;

public class SwordItem extends Item { public SwordItem(Properties p) { super(p); } }
