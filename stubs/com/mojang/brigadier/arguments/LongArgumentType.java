// Stand-in for Mojang's Brigadier, which cannot be had here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

public class LongArgumentType implements ArgumentType<Long> {
    /**
     * Unlike Brigadier, which exposes these bounds through getMinimum and getMaximum and compares
     * them in equals, this stub keeps them private with no getters.
     */
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE); }
    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }
    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, long.class); }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        BuiltInExceptionProvider ex = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        if (result >= minimum && result <= maximum) return result;
        reader.setCursor(start);
        throw result < minimum ? ex.longTooLow().createWithContext(reader, result, minimum) : ex.longTooHigh().createWithContext(reader, result, maximum);
    }
}
