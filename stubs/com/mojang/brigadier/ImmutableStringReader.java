// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getTotalLength();
    int getCursor();
    String getRemaining();
    boolean canRead(int length);
    boolean canRead();
    char peek();
}
