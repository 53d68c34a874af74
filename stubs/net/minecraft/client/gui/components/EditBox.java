// Stand-in for Minecraft 1.21.1's EditBox (the game client cannot be had here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** One-line text field with a cursor (no selection, no clipboard); takes keys only while focused. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursorPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
        moveCursorTo(cursorPos);
    }
    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; moveCursorToEnd(false); }
    public String getValue() { return value; }
    private void moveCursorTo(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public void moveCursorToStart(boolean extendSelection) { cursorPos = 0; }
    public void moveCursorToEnd(boolean extendSelection) { cursorPos = value.length(); }

    public void insertText(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) ok.append(c);
        String s = ok.substring(0, Math.max(0, Math.min(ok.length(), maxLength - value.length())));
        value = value.substring(0, cursorPos) + s + value.substring(cursorPos);
        cursorPos += s.length();
    }

    public void deleteChars(int count) {
        int other = Math.max(0, Math.min(value.length(), cursorPos + count)), a = Math.min(other, cursorPos);
        value = value.substring(0, a) + value.substring(Math.max(other, cursorPos));
        cursorPos = a;
    }

    private static boolean allowed(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    /**
     * Handles only these keys; Minecraft's EditBox also takes Ctrl shortcuts such as copy and
     * paste, and word-wise moves and deletes.
     */
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(false);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(false);
            default -> { return false; }
        }
        return true;
    }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!visible || !isFocused() || !allowed(c)) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws only the text from its first character; Minecraft's EditBox also draws its frame
        // and cursor and scrolls text wider than the box.
        g.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
    }
}
