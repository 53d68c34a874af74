// Stand-in for Minecraft 1.21.1's DataComponentType (the host game cannot be had here).
package net.minecraft.core.component;

/** The key of one typed item component (the constants of DataComponents). */
public interface DataComponentType<T> {}
