// Stand-in for Minecraft 1.21.1's ListTag (the host game cannot be had here).
package net.minecraft.nbt;

import java.util.*;

/** A list of tags of one type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte getElementType() { return type; }

    private Tag check(Tag t, int others) {
        if (others > 0 && t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId();
        return t;
    }

    @Override public void add(int i, Tag t) { list.add(i, check(t, list.size())); }
    /**
     * With one element, a tag of another type replaces it here; Minecraft's ListTag throws.
     */
    @Override public Tag set(int i, Tag t) { return list.set(i, check(t, list.size() - 1)); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(t -> copy.add(t.copy()));
        return copy;
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        list.forEach(t -> j.add(t.toString()));
        return j.toString();
    }
}
