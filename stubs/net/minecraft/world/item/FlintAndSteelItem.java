// Stand-in for Minecraft 1.21.1's FlintAndSteelItem (the host game cannot be had here).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item { public FlintAndSteelItem(Properties p) { super(p); } }
