// Stand-in for Minecraft 1.21.1's DefaultedMappedRegistry (the host game cannot be had here).
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Ids in registration order; an unknown id gives the default entry, an unknown value the default key. */
public class DefaultedMappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    public DefaultedMappedRegistry(String defaultKey) { this.defaultKey = ResourceLocation.parse(defaultKey); }

    /** Stub-only shape (the real one takes a ResourceKey and RegistrationInfo). */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        byValue.put(value, id);
        return createIntrusiveHolder(value);
    }

    @Override public synchronized Holder.Reference<T> createIntrusiveHolder(T value) { return holders.computeIfAbsent(value, Holder.Reference::new); }

    /** Gives every holder exactly the tags that list it. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<T, Set<TagKey<T>>> of = new IdentityHashMap<>();
        tags.forEach((tag, members) -> members.forEach(h -> of.computeIfAbsent(h.value(), v -> new HashSet<>()).add(tag)));
        holders.forEach((value, holder) -> holder.bindTags(of.getOrDefault(value, Set.of())));
    }

    @Override public ResourceLocation getKey(T value) { return byValue.getOrDefault(value, defaultKey); }
    @Override public T get(ResourceLocation id) { return getOptional(id).orElseGet(() -> byId.get(defaultKey)); }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
}
