// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    public static BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptionProvider() { };

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) { this(type, message, null, -1); }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // This always records a stack trace. Brigadier can switch that off with its static
        // ENABLE_COMMAND_STACK_TRACES flag, which this stub lacks.
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return message.getString() + (context == null ? "" : " at position " + cursor + ": " + context);
    }

    /** Up to ten characters read before the error, then "<--[HERE]"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }

    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
