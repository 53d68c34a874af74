// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }

    /** A child named like an existing one is merged into it (command and children move over). */
    public void addChild(CommandNode<S> node) {
        // Brigadier throws UnsupportedOperationException when a RootCommandNode is added as a
        // child. This stub has no such check and stores it under the empty name.
        CommandNode<S> existing = children.putIfAbsent(node.getName(), node);
        if (existing == null) return;
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
    }

    /** The literal child naming the next word, alone; otherwise the argument children in order. */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        String rest = input.getRemaining();
        CommandNode<S> literal = children.get(rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' ')));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }

    public abstract String getName();
    public abstract String getUsageText();
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;
    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;
}
