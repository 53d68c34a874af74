// Stand-in for Minecraft 1.21.1's GuiEventListener (the game client cannot be had here).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char codePoint, int modifiers) { return false; }
    void setFocused(boolean focused);
    boolean isFocused();
}
