// Stand-in for Minecraft 1.21.1's Renderable (the game client cannot be had here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
