// Stand-in for Minecraft 1.21.1's StringTag (the host game cannot be had here).
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = java.util.Objects.requireNonNull(data); }

    public static StringTag valueOf(String data) { return new StringTag(data); }
    @Override public String getAsString() { return data; }
    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public String toString() { return quoteAndEscape(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }

    /** In double quotes, or single ones when the text holds a double quote and no single one; backslash escapes. */
    public static String quoteAndEscape(String s) {
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        return q + s.replace("\\", "\\\\").replace("" + q, "\\" + q) + q;
    }
}
