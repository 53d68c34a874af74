// Stand-in for Minecraft 1.21.1's SplashPotionItem (the host game cannot be had here).
package net.minecraft.world.item;

public class SplashPotionItem extends PotionItem { public SplashPotionItem(Properties p) { super(p); } }
