// Stand-in for Minecraft 1.21.1's CompoundTag (the host game cannot be had here).
package net.minecraft.nbt;

import java.util.*;

/** Named tags in insertion order; getInt/getString give 0 or "" for a missing or mistyped key. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, Objects.requireNonNull(value)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    /**
     * Only an IntTag counts here; Minecraft's CompoundTag also reads any other numeric tag, such
     * as a byte or long, as an int.
     */
    public int getInt(String key) { return tags.get(key) instanceof IntTag n ? n.getAsInt() : 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quoteAndEscape(k)) + ":" + v));
        return j.toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
