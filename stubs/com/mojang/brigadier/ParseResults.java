// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/**
 * Unlike Brigadier's plain class, this record compares results by value.
 */
public record ParseResults<S>(CommandContextBuilder<S> context, ImmutableStringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
    public CommandContextBuilder<S> getContext() { return context; }
    public ImmutableStringReader getReader() { return reader; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
}
