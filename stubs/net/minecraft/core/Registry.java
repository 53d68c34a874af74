// Stand-in for Minecraft 1.21.1's Registry (the host game cannot be had here).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation getKey(T value);
    T get(ResourceLocation id);
    Optional<T> getOptional(ResourceLocation id);
    Set<ResourceLocation> keySet();
    boolean containsKey(ResourceLocation id);
    Holder.Reference<T> createIntrusiveHolder(T value);

    /**
     * Casts to DefaultedMappedRegistry; Minecraft accepts any writable registry.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((DefaultedMappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
