// Stand-in for Minecraft 1.21.1's ArrowItem (the host game cannot be had here).
package net.minecraft.world.item;

public class ArrowItem extends Item { public ArrowItem(Properties p) { super(p); } }
