// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.*;
import java.util.function.Function;

public class DynamicCommandExceptionType implements CommandExceptionType {
    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(Function<Object, Message> function) { this.function = function; }

    public CommandSyntaxException create(Object arg) { return new CommandSyntaxException(this, function.apply(arg)); }
    public CommandSyntaxException createWithContext(ImmutableStringReader r, Object arg) {
        return new CommandSyntaxException(this, function.apply(arg), r.getString(), r.getCursor());
    }
}
