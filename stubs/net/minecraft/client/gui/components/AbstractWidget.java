// Stand-in for Minecraft 1.21.1's AbstractWidget (the game client cannot be had here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width, height;
    /**
     * Position and message are fixed in this stub, unlike Minecraft, whose setX, setY and
     * setMessage change them.
     */
    private final int x, y;
    private final Component message;
    private boolean focused;
    public boolean active = true, visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { if (visible) renderWidget(g, mouseX, mouseY, partialTick); }
    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    public int getX() { return x; }
    public int getY() { return y; }
    public Component getMessage() { return message; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }
}
