// Stand-in for Minecraft 1.21.1's Font (the game client cannot be had here).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Every character counts 6 pixels wide. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * 6; }
    public int width(Component text) { return width(text.getString()); }
}
