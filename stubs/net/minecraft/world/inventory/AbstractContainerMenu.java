// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (the host game cannot be had here).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** clicked handles PICKUP (button 0: whole stack, 1: half / one; swaps unlike stacks) and QUICK_MOVE; other types do nothing. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() { return menuType; }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    /** What the client was last sent: a copy of each slot (there is no network; the copy is the client's view). */
    public final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    public void sendAllDataToRemote() {
        remoteSlots.clear();
        slots.forEach(s -> remoteSlots.add(s.getItem().copy()));
    }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    /**
     * The game gives the carried stack back to the inventory or drops it. This only tries to add
     * it and then clears it, so whatever did not fit is gone.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) player.getInventory().add(carried);
        carried = ItemStack.EMPTY;
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        // A click outside any slot does nothing here, while in the game a PICKUP click on slot
        // -999 drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack s = slot.getItem();
        if (type == ClickType.QUICK_MOVE && slot.mayPickup(player)) {
            for (ItemStack r = quickMoveStack(player, slotId); !r.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), r); )
                r = quickMoveStack(player, slotId);
        } else if (type != ClickType.PICKUP || button > 1) {
            return;
        } else if (carried.isEmpty()) {
            if (!s.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? s.getCount() : (s.getCount() + 1) / 2);
        } else if (!slot.mayPlace(carried)) {
            return;
        } else if (s.isEmpty() || ItemStack.isSameItemSameComponents(s, carried)) {
            int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - s.getCount());
            if (n <= 0) return;
            if (s.isEmpty()) slot.set(carried.split(n));
            else { s.grow(n); carried.shrink(n); slot.setChanged(); }
        } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.set(carried);
            carried = s;
        }
    }
}
