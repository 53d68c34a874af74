// Stand-in for Minecraft 1.21.1's StreamEncoder (the host game cannot be had here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
