// Stand-in for Minecraft 1.21.1's DefaultedRegistry (the host game cannot be had here).
package net.minecraft.core;

/** A registry answering its default entry for an unknown id. */
public interface DefaultedRegistry<T> extends Registry<T> {}
