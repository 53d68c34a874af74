// Stand-in for Minecraft 1.21.1's PickaxeItem (the host game cannot be had here).
package net.minecraft.world.item;

public class PickaxeItem extends Item { public PickaxeItem(Properties p) { super(p); } }
