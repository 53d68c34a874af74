// Stand-in for Minecraft 1.21.1's Holder (the host game cannot be had here).
package net.minecraft.core;

import java.util.Set;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean is(TagKey<T> tag);

    /** A registry entry; asking about its tags before they are bound throws IllegalStateException. */
    class Reference<T> implements Holder<T> {
        private final T value;
        private volatile Set<TagKey<T>> tags;

        Reference(T value) { this.value = value; }

        void bindTags(Set<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }
        @Override public T value() { return value; }

        @Override public boolean is(TagKey<T> tag) {
            if (tags == null) throw new IllegalStateException("Tags not bound");
            return tags.contains(tag);
        }
    }
}
