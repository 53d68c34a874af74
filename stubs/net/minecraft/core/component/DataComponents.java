// Stand-in for Minecraft 1.21.1's DataComponents (the host game cannot be had here).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemLore;

public class DataComponents {
    /**
     * Only these four of Minecraft's item component types exist in this stub.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new Type<>("max_stack_size");
    public static final DataComponentType<Component> CUSTOM_NAME = new Type<>("custom_name");
    public static final DataComponentType<ItemLore> LORE = new Type<>("lore");
    public static final DataComponentType<FoodProperties> FOOD = new Type<>("food");

    private record Type<T>(String name) implements DataComponentType<T> {}
}
