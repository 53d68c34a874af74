// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.*;

public class Dynamic2CommandExceptionType implements CommandExceptionType {
    private final Function function;

    public Dynamic2CommandExceptionType(Function function) { this.function = function; }

    public CommandSyntaxException create(Object a, Object b) { return new CommandSyntaxException(this, function.apply(a, b)); }
    public CommandSyntaxException createWithContext(ImmutableStringReader r, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), r.getString(), r.getCursor());
    }

    public interface Function { Message apply(Object a, Object b); }
}
