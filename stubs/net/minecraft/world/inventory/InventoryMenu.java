// Stand-in for Minecraft 1.21.1's InventoryMenu (the host game cannot be had here).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Real slot order: 0 result and 1-4 crafting (inert here), 5-8 armor, 9-35 main, 36-44 hotbar, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    private static final int[] INVENTORY_SLOTS = new int[41];
    static {
        for (int i = 0; i < 40; i++) INVENTORY_SLOTS[i] = i < 4 ? 39 - i : i < 31 ? i + 5 : i - 31;
        INVENTORY_SLOTS[40] = Inventory.SLOT_OFFHAND;
    }

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        SimpleContainer crafting = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) addSlot(new Slot(crafting, i, 0, 0));
        for (int s : INVENTORY_SLOTS) addSlot(new Slot(inventory, s, 0, 0));
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
