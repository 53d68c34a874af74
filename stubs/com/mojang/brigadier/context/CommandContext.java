// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        // Brigadier also throws IllegalArgumentException in both of these cases, but its two
        // messages are worded differently.
        if (argument == null) throw new IllegalArgumentException("No argument named '" + name + "' in this command");
        Object result = argument.result();
        if ((clazz.isPrimitive() ? MethodType.methodType(clazz).wrap().returnType() : clazz).isInstance(result)) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' holds a " + result.getClass().getSimpleName() + ", not a " + clazz.getSimpleName());
    }
}
