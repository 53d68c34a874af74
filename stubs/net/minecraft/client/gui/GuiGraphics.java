// Stand-in for Minecraft 1.21.1's GuiGraphics (the game client cannot be had here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Draws nothing; records every string drawn. */
public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    /** Stub-only constructor. */
    public GuiGraphics() {}

    /** Stub-only: every string drawn, in order. */
    public List<String> drawnText() { return drawnText; }

    /** Stub-only: the background blur leaves the text drawn so far unreadable. */
    public void blurDrawn() { drawnText.clear(); }

    public int guiWidth() { return 427; }
    public int guiHeight() { return 240; }
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public int drawString(Font font, String text, int x, int y, int color) {
        if (text == null) return 0;
        drawnText.add(text);
        return x + font.width(text) + 1;
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
}
