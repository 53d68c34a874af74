// Stand-in for Minecraft 1.21.1's TridentItem (the host game cannot be had here).
package net.minecraft.world.item;

public class TridentItem extends Item { public TridentItem(Properties p) { super(p); } }
