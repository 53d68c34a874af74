// Stand-in for Minecraft 1.21.1's ShovelItem (the host game cannot be had here).
package net.minecraft.world.item;

public class ShovelItem extends Item { public ShovelItem(Properties p) { super(p); } }
