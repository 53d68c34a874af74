// Stand-in for Minecraft 1.21.1's ResourceLocationException (the host game cannot be had here).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
