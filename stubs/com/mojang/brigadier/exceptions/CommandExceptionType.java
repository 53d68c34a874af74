// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType { }
