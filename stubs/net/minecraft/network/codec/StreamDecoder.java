// Stand-in for Minecraft 1.21.1's StreamDecoder (the host game cannot be had here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
