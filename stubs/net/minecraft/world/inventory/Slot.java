// Stand-in for Minecraft 1.21.1's Slot (the host game cannot be had here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; }

    public ItemStack getItem() { return container.getItem(slot); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    /**
     * This uses a fixed 99 where the game asks the container, whose default is also 99.
     */
    public int getMaxStackSize(ItemStack stack) { return Math.min(99, stack.getMaxStackSize()); }
    public void setChanged() { container.setChanged(); }
}
