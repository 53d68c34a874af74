// Stand-in for Minecraft 1.21.1's IntTag (the host game cannot be had here).
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * A new tag each call; Minecraft caches small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }
    public int getAsInt() { return data; }
    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public String toString() { return Integer.toString(data); }
    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.data == data; }
    @Override public int hashCode() { return data; }
}
