// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.*;
import java.util.function.Function;

/**
 * Brigadier's StringReader also offers readFloat, readDouble, peek(int), getRead and
 * getRemainingLength, which this stub lacks.
 */
public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }
    public StringReader(String string) { this.string = string; }

    @Override public String getString() { return string; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    @Override public int getTotalLength() { return string.length(); }
    @Override public int getCursor() { return cursor; }
    @Override public String getRemaining() { return string.substring(cursor); }
    @Override public boolean canRead(int length) { return cursor + length <= string.length(); }
    @Override public boolean canRead() { return canRead(1); }
    @Override public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static BuiltInExceptionProvider ex() { return CommandSyntaxException.BUILT_IN_EXCEPTIONS; }

    private <T> T readNumber(Function<String, T> parser, SimpleCommandExceptionType expected, DynamicCommandExceptionType invalid)
            throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw expected.createWithContext(this);
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw invalid.createWithContext(this, number);
        }
    }

    public int readInt() throws CommandSyntaxException { return readNumber(Integer::parseInt, ex().readerExpectedInt(), ex().readerInvalidInt()); }
    public long readLong() throws CommandSyntaxException { return readNumber(Long::parseLong, ex().readerExpectedLong(), ex().readerInvalidLong()); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        if (!isQuotedStringStart(peek())) throw ex().readerExpectedStartOfQuote().createWithContext(this);
        return readStringUntil(read());
    }

    /** Reads up to the terminator (consumed); backslash escapes the terminator or itself. */
    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == terminator) return out.toString();
            if (c == '\\') {
                if (!canRead()) break;
                c = read();
                if (c != terminator && c != '\\') {
                    cursor--;
                    throw ex().readerInvalidEscape().createWithContext(this, String.valueOf(c));
                }
            }
            out.append(c);
        }
        throw ex().readerExpectedEndOfQuote().createWithContext(this);
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuotedStringStart(peek())) return readStringUntil(read());
        return readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw ex().readerExpectedBool().createWithContext(this);
        if (value.equals("true") || value.equals("false")) return value.equals("true");
        cursor = start;
        throw ex().readerInvalidBool().createWithContext(this, value);
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw ex().readerExpectedSymbol().createWithContext(this, String.valueOf(c));
        skip();
    }
}
