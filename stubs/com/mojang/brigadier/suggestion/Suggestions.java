// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) { this.range = range; this.suggestions = suggestions; }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        input.forEach(s -> all.addAll(s.getList()));
        return create(command, all);
    }

    /** One entry per text, sorted ignoring case, with a range covering them all. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        Map<String, Suggestion> unique = new TreeMap<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        StringRange range = null;
        for (Suggestion s : suggestions) {
            // Brigadier first expands each suggestion to the shared range and then drops equal
            // ones. This stub keeps each suggestion's own range and drops any later one with the
            // same text.
            unique.putIfAbsent(s.getText(), s);
            range = range == null ? s.getRange() : StringRange.encompassing(range, s.getRange());
        }
        return range == null ? EMPTY : new Suggestions(range, List.copyOf(unique.values()));
    }
}
