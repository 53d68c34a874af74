// Stand-in for ArcadiaLib's ArcadiaTheme (the library mod is not here): the shared panel look, drawn
// through GuiGraphics.
package com.velvinex.lib.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ArcadiaTheme {

    private static final int PANEL_BG = 0xF0140F1C;
    private static final int PANEL_BG_HOVER = 0xF0201828;

    private ArcadiaTheme() {}

    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h, boolean hovered, int border) {
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? PANEL_BG_HOVER : PANEL_BG);
    }

    public static void drawCenteredText(GuiGraphics g, Component text, int cx, int y, int color) {
        g.drawCenteredString(Minecraft.getInstance().font, text, cx, y, color);
    }

    public static void drawSeparator(GuiGraphics g, int x, int y, int w, int color) {
        g.fill(x + 6, y, x + w - 6, y + 1, color);
    }

    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
