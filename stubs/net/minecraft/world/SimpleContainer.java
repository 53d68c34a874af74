// Stand-in for Minecraft 1.21.1's SimpleContainer (the host game cannot be had here).
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.withSize(size, ItemStack.EMPTY); }

    public NonNullList<ItemStack> getItems() { return items; }
    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int i) { return i >= 0 && i < items.size() ? items.get(i) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int i, int n) { return getItem(i).isEmpty() || n <= 0 ? ItemStack.EMPTY : getItem(i).split(n); }
    /**
     * The real class also caps the stack size and calls setChanged here.
     */
    @Override public void setItem(int i, ItemStack stack) { items.set(i, stack); }
    @Override public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }
}
