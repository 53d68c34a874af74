// Stand-in for Minecraft 1.21.1's Container (the host game cannot be had here).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int amount);
    void setItem(int slot, ItemStack stack);
    default void setChanged() {}
    default boolean stillValid(Player player) { return true; }
    void clearContent();
}
