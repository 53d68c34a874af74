// Stand-in for Minecraft 1.21.1's TagKey (the host game cannot be had here).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A named tag of registry entries (here only item tags exist, so no registry key is carried). */
public record TagKey<T>(ResourceLocation location) {
    @Override public String toString() { return "TagKey[" + location + "]"; }
}
