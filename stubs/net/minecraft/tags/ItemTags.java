// Stand-in for Minecraft 1.21.1's ItemTags (the host game cannot be had here).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Only these ten tags exist here; the real class declares many more.
     */
    public static final TagKey<Item> SWORDS = bind("swords");
    public static final TagKey<Item> AXES = bind("axes");
    public static final TagKey<Item> PICKAXES = bind("pickaxes");
    public static final TagKey<Item> SHOVELS = bind("shovels");
    public static final TagKey<Item> HOES = bind("hoes");
    public static final TagKey<Item> ARROWS = bind("arrows");
    public static final TagKey<Item> HEAD_ARMOR = bind("head_armor");
    public static final TagKey<Item> CHEST_ARMOR = bind("chest_armor");
    public static final TagKey<Item> LEG_ARMOR = bind("leg_armor");
    public static final TagKey<Item> FOOT_ARMOR = bind("foot_armor");

    private ItemTags() {}

    private static TagKey<Item> bind(String name) { return new TagKey<>(ResourceLocation.withDefaultNamespace(name)); }
}
