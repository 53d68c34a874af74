// Stand-in for Minecraft 1.21.1's ShearsItem (the host game cannot be had here).
package net.minecraft.world.item;

public class ShearsItem extends Item { public ShearsItem(Properties p) { super(p); } }
