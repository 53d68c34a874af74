// Stand-in for Minecraft 1.21.1's HolderLookup (the host game cannot be had here).
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The registries a save or load resolves ids against; here every registry is built in. */
    interface Provider {}
}
