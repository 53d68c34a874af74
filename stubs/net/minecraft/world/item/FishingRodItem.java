// Stand-in for Minecraft 1.21.1's FishingRodItem (the host game cannot be had here).
package net.minecraft.world.item;

public class FishingRodItem extends Item { public FishingRodItem(Properties p) { super(p); } }
