// Stand-in for Minecraft 1.21.1's FriendlyByteBuf (the host game cannot be had here).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A byte buffer (1 MiB, the custom payload limit) with a read and a write index. Where the real one throws netty's
 * EncoderException / DecoderException this throws IllegalArgumentException / IllegalStateException, and
 * IndexOutOfBoundsException when reading past the written bytes.
 */
public class FriendlyByteBuf {
    /**
     * Writes past 1 MiB throw IndexOutOfBoundsException from this ByteBuffer, while the real class
     * writes to the netty buffer it wraps, which may grow.
     */
    private final ByteBuffer buf = ByteBuffer.allocate(1 << 20);
    private int readerIndex, writerIndex;

    /** Stub-only constructor: an empty buffer. */
    public FriendlyByteBuf() {}

    public int readableBytes() { return writerIndex - readerIndex; }
    private int put(int n) { writerIndex += n; return writerIndex - n; }
    private int take(int n) {
        if (n > readableBytes()) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        readerIndex += n;
        return readerIndex - n;
    }

    public FriendlyByteBuf writeByte(int b) { buf.put(put(1), (byte) b); return this; }
    public byte readByte() { return buf.get(take(1)); }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) { buf.putInt(put(4), v); return this; }
    public int readInt() { return buf.getInt(take(4)); }
    public FriendlyByteBuf writeLong(long v) { buf.putLong(put(8), v); return this; }
    public long readLong() { return buf.getLong(take(8)); }

    public FriendlyByteBuf writeVarInt(int v) {
        for (; (v & ~0x7F) != 0; v >>>= 7) writeByte(v & 0x7F | 0x80);
        return writeByte(v);
    }
    public int readVarInt() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            v |= (b & 0x7F) << i * 7;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(b.length);
        buf.put(put(b.length), b);
        return this;
    }

    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = new String(buf.array(), take(n), n, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
