// Stand-in for Minecraft 1.21.1's ItemLore (the host game cannot be had here).
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore { lines = List.copyOf(lines); }
}
