// Stand-in for Minecraft 1.21.1's Tag (the host game cannot be had here).
package net.minecraft.nbt;

/** An NBT value; toString() is its SNBT. Only int, string, list and compound tags exist here. */
public interface Tag {
    int TAG_INT = 3, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10;

    byte getId();
    Tag copy();
    default String getAsString() { return toString(); }
}
