// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** Only the errors this stand-in raises; the two "unknown" ones in a Minecraft server's wording. */
public interface BuiltInExceptionProvider {
    /**
     * Brigadier declares these methods abstract and fills them in through its BuiltInExceptions
     * class; here each is a default, so the empty anonymous provider in CommandSyntaxException is
     * enough to raise them.
     */
    default Dynamic2CommandExceptionType integerTooLow() { return E.INT_LOW; }
    default Dynamic2CommandExceptionType integerTooHigh() { return E.INT_HIGH; }
    default Dynamic2CommandExceptionType longTooLow() { return E.LONG_LOW; }
    default Dynamic2CommandExceptionType longTooHigh() { return E.LONG_HIGH; }
    default SimpleCommandExceptionType readerExpectedStartOfQuote() { return E.START_QUOTE; }
    default SimpleCommandExceptionType readerExpectedEndOfQuote() { return E.END_QUOTE; }
    default DynamicCommandExceptionType readerInvalidEscape() { return E.ESCAPE; }
    default DynamicCommandExceptionType readerInvalidBool() { return E.BAD_BOOL; }
    default DynamicCommandExceptionType readerInvalidInt() { return E.BAD_INT; }
    default SimpleCommandExceptionType readerExpectedInt() { return E.INT; }
    default DynamicCommandExceptionType readerInvalidLong() { return E.BAD_LONG; }
    default SimpleCommandExceptionType readerExpectedLong() { return E.LONG; }
    default SimpleCommandExceptionType readerExpectedBool() { return E.BOOL; }
    default DynamicCommandExceptionType readerExpectedSymbol() { return E.SYMBOL; }
    default SimpleCommandExceptionType dispatcherUnknownCommand() { return E.UNKNOWN_COMMAND; }
    default SimpleCommandExceptionType dispatcherUnknownArgument() { return E.UNKNOWN_ARGUMENT; }
    default SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return E.SEPARATOR; }

    final class E {
        private static SimpleCommandExceptionType s(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
        private static DynamicCommandExceptionType d(String a, String b) { return new DynamicCommandExceptionType(x -> new LiteralMessage(a + x + b)); }
        private static Dynamic2CommandExceptionType bound(String kind, String way) {
            return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(kind + " must not be " + way + " than " + limit + ", found " + found));
        }
        static final Dynamic2CommandExceptionType INT_LOW = bound("Integer", "less"), INT_HIGH = bound("Integer", "more"),
            LONG_LOW = bound("Long", "less"), LONG_HIGH = bound("Long", "more");
        static final DynamicCommandExceptionType ESCAPE = d("Invalid escape sequence '", "' in quoted string"),
            BAD_BOOL = d("Invalid bool, expected true or false but found '", "'"), BAD_INT = d("Invalid integer '", "'"),
            BAD_LONG = d("Invalid long '", "'"), SYMBOL = d("Expected '", "'");
        static final SimpleCommandExceptionType START_QUOTE = s("Expected quote to start a string"), END_QUOTE = s("Unclosed quoted string"),
            INT = s("Expected integer"), LONG = s("Expected long"), BOOL = s("Expected bool"),
            UNKNOWN_COMMAND = s("Unknown or incomplete command, see below for error"), UNKNOWN_ARGUMENT = s("Incorrect argument for command"),
            SEPARATOR = s("Expected whitespace to end one argument, but found trailing data");
    }
}
