// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.suggestion.*;
import com.mojang.brigadier.tree.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }
    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal under the root; returns the node now in the tree (the old one when merged). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Brigadier's own register returns the freshly built node even when addChild merged it
        // into one already present.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        BuiltInExceptionProvider ex = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getRange().isEmpty() ? ex.dispatcherUnknownCommand() : ex.dispatcherUnknownArgument()).createWithContext(reader);
        }
        // Runs only this one context's command. Brigadier's dispatcher also follows redirects and
        // forks and reports to a result consumer, none of which this stub does.
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) throw ex.dispatcherUnknownCommand().createWithContext(reader);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(this, source, root, command.getCursor()));
    }

    /** Tries the usable relevant children; best outcome: all input read, then no errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader r = new StringReader(reader);
            try {
                child.parse(r, context);
                if (r.canRead() && r.peek() != ' ') throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(r);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            // Brigadier checks the child's redirect here and continues parsing at the redirect
            // target; this stub ignores redirects.
            if (r.canRead(2)) {
                r.skip();
                result = parseNodes(child, r, context);
            } else {
                result = new ParseResults<>(context, r, Map.of());
            }
            if (best == null || rank(result) < rank(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(contextSoFar, reader, errors);
    }

    private static int rank(ParseResults<?> results) {
        return (results.getReader().canRead() ? 2 : 0) + (results.getExceptions().isEmpty() ? 0 : 1);
    }

    /** One line per runnable path below node, e.g. "sell <price> featured". */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> result = new ArrayList<>();
        usage(node, source, result, "", restricted);
        return result.toArray(new String[0]);
    }

    private void usage(CommandNode<S> node, S source, List<String> result, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) return;
        if (node.getCommand() != null) result.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            usage(child, source, result, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(), restricted);
        }
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Completes the word at the cursor from the usable children of the last node parsed before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> builder = parse.getContext();
        CommandNode<S> parent = builder.getRootNode();
        int start = builder.getRange().getStart();
        for (ParsedCommandNode<S> parsed : builder.getNodes()) {
            if (parsed.getRange().getEnd() >= cursor) {
                start = parsed.getRange().getStart();
                break;
            }
            parent = parsed.getNode();
            start = parsed.getRange().getEnd() + 1;
        }
        String input = parse.getReader().getString().substring(0, cursor);
        CommandContext<S> context = builder.build(input);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(builder.getSource())) continue;
            try {
                // Brigadier catches only CommandSyntaxException here and combines the futures
                // without blocking, whereas this stub joins each future in turn and also swallows
                // runtime exceptions.
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, cursor))).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }
}
