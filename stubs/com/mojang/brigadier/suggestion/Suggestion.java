// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String text) {
    public StringRange getRange() { return range; }
    public String getText() { return text; }
}
