// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier;

public interface Message { String getString(); }
