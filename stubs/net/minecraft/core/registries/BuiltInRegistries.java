// Stand-in for Minecraft 1.21.1's BuiltInRegistries (the host game cannot be had here).
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;
import net.minecraft.core.*;
import net.minecraft.world.item.*;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air");

    static {
        try { // ITEM is never seen empty, whichever of this class and Items loads first.
            MethodHandles.lookup().ensureInitialized(Items.class);
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
