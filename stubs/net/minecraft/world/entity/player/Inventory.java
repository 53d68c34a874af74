// Stand-in for Minecraft 1.21.1's player Inventory (the host game cannot be had here).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 main (0-8 hotbar), 36-39 armor, 40 offhand, as real. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    private boolean roomFor(int slot, ItemStack stack) {
        ItemStack d = getItem(slot);
        return !d.isEmpty() && ItemStack.isSameItemSameComponents(d, stack) && d.getCount() < d.getMaxStackSize();
    }

    /** Fills matching stacks (selected slot, offhand, then 0-35), then empty main slots, shrinking the stack; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = roomFor(selected, stack) ? selected : roomFor(SLOT_OFFHAND, stack) ? SLOT_OFFHAND : -1;
            for (int i = 0; slot < 0 && i < 36; i++) if (roomFor(i, stack)) slot = i;
            for (int i = 0; slot < 0 && i < 36; i++) if (items.get(i).isEmpty()) slot = i;
            // A partial add returns false here; the real method returns true once any items went
            // in, and in creative it deletes what does not fit.
            if (slot < 0) return false;
            ItemStack d = getItem(slot);
            int n = Math.min(stack.getCount(), (d.isEmpty() ? stack : d).getMaxStackSize() - d.getCount());
            // New or grown stacks get no pop time here; the real method sets one.
            if (d.isEmpty()) setItem(slot, stack.copyWithCount(n)); else d.grow(n);
            stack.shrink(n);
        }
        return true;
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    private NonNullList<ItemStack> part(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private static int at(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }

    @Override public int getContainerSize() { return 41; }
    @Override public boolean isEmpty() { return countNonEmpty() == 0; }
    private int countNonEmpty() { int n = 0; for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) n++; return n; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot <= 40 ? part(slot).get(at(slot)) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot <= 40) part(slot).set(at(slot), stack); }
    @Override public ItemStack removeItem(int slot, int n) { return getItem(slot).isEmpty() || n <= 0 ? ItemStack.EMPTY : getItem(slot).split(n); }
    @Override public void clearContent() { for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY); }
}
