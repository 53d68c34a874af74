// Stand-in for Minecraft 1.21.1's DataComponentMap (the host game cannot be had here).
package net.minecraft.core.component;

import java.util.*;

public interface DataComponentMap {
    <T> T get(DataComponentType<? extends T> type);
    Set<DataComponentType<?>> keySet();
    default boolean has(DataComponentType<?> type) { return get(type) != null; }
    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    static Builder builder() { return new Builder(); }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new HashMap<>();

        /**
         * A null value makes build throw, since Map.copyOf refuses nulls; Minecraft's builder
         * drops the type instead.
         */
        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, value); return this; }

        public DataComponentMap build() {
            Map<DataComponentType<?>, Object> m = Map.copyOf(map);
            return new DataComponentMap() {
                @SuppressWarnings("unchecked") @Override public <T> T get(DataComponentType<? extends T> type) { return (T) m.get(type); }
                @Override public Set<DataComponentType<?>> keySet() { return m.keySet(); }
            };
        }
    }
}
