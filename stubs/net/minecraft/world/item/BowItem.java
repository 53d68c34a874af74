// Stand-in for Minecraft 1.21.1's BowItem (the host game cannot be had here).
package net.minecraft.world.item;

public class BowItem extends Item { public BowItem(Properties p) { super(p); } }
