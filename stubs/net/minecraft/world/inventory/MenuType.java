// Stand-in for Minecraft 1.21.1's MenuType (the host game cannot be had here).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(), GENERIC_9x6 = new MenuType<>();

    private MenuType() {}
}
