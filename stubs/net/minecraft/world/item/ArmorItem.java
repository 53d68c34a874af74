// Stand-in for Minecraft 1.21.1's ArmorItem (the host game cannot be had here). Stub constructor: no material.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type, Properties p) { super(p.stacksTo(1)); this.type = type; }

    public Type getType() { return type; }

    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY }
}
