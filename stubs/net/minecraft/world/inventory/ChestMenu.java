// Stand-in for Minecraft 1.21.1's ChestMenu (the host game cannot be had here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Holds rows*9 slots over its container only (the real one adds the player's 36 inventory slots after them). */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        if (container.getContainerSize() < rows * 9)
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + rows * 9);
        this.container = container;
        this.containerRows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
    }

    public static ChestMenu threeRows(int id, Inventory inv) { return threeRows(id, inv, new SimpleContainer(27)); }
    public static ChestMenu threeRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x3, id, inv, c, 3); }
    public static ChestMenu sixRows(int id, Inventory inv) { return sixRows(id, inv, new SimpleContainer(54)); }
    public static ChestMenu sixRows(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.GENERIC_9x6, id, inv, c, 6); }

    public Container getContainer() { return container; }
    public int getRowCount() { return containerRows; }
    @Override public boolean stillValid(Player player) { return container.stillValid(player); }

    /** Shift-click from a container slot into the player's inventory; returns what was there, or EMPTY if nothing moved. */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        ItemStack s = slots.get(index).getItem(), copy = s.copy();
        int before = s.getCount();
        if (s.isEmpty() || !player.getInventory().add(s) && s.getCount() == before) return ItemStack.EMPTY;
        slots.get(index).set(s.isEmpty() ? ItemStack.EMPTY : s);
        return copy;
    }
}
