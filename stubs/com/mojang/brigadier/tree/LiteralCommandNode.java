// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    @Override public String getUsageText() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor(), end = start + literal.length();
        if (!reader.getString().startsWith(literal, start) || end < reader.getTotalLength() && reader.getString().charAt(end) != ' ') {
            // Brigadier raises its literalIncorrect error on a mismatch. This stub, whose provider
            // lacks that error, raises dispatcherUnknownArgument instead.
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        reader.setCursor(end);
        contextBuilder.withNode(this, StringRange.between(start, end));
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        boolean fits = literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase());
        return fits ? builder.suggest(literal).buildFuture() : Suggestions.empty();
    }
}
