// Stand-in for Minecraft 1.21.1's PotionItem (the host game cannot be had here).
package net.minecraft.world.item;

public class PotionItem extends Item { public PotionItem(Properties p) { super(p); } }
