// Stand-in for Minecraft 1.21.1's Item (the host game cannot be had here).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;

/** An item type with its default components; its id comes from BuiltInRegistries.ITEM. */
public class Item implements ItemLike {
    private final Holder.Reference<Item> holder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    private String descriptionId;

    public Item(Properties p) { components = p.components.build(); }

    public DataComponentMap components() { return components; }
    public Holder.Reference<Item> builtInRegistryHolder() { return holder; }
    public int getDefaultMaxStackSize() { return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    @Override public Item asItem() { return this; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }

    public static class Properties {
        /**
         * Properties start with only a max stack size of 64. The game's default components also
         * include empty lore, no enchantments, a repair cost of 0, no attribute modifiers and
         * common rarity.
         */
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);

        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        /** Damage is not modelled: a damageable item just does not stack. */
        public Properties durability(int max) { return stacksTo(1); }
    }
}
