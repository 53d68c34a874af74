// Stand-in for Minecraft 1.21.1's BucketItem (the host game cannot be had here).
package net.minecraft.world.item;

public class BucketItem extends Item { public BucketItem(Properties p) { super(p); } }
