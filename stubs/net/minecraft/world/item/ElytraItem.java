// Stand-in for Minecraft 1.21.1's ElytraItem (the host game cannot be had here).
package net.minecraft.world.item;

public class ElytraItem extends Item { public ElytraItem(Properties p) { super(p); } }
