// Stand-in for Minecraft 1.21.1's TippedArrowItem (the host game cannot be had here).
package net.minecraft.world.item;

public class TippedArrowItem extends ArrowItem { public TippedArrowItem(Properties p) { super(p); } }
