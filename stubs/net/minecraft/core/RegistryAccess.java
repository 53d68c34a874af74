// Stand-in for Minecraft 1.21.1's RegistryAccess (the host game cannot be had here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {};

    interface Frozen extends RegistryAccess {}
}
