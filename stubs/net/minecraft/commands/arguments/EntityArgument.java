// Stand-in for Minecraft 1.21.1's EntityArgument, player() only (the host game cannot be had here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Reads a player name (no @ selectors); the parsed value is the name. */
public class EntityArgument implements ArgumentType<String> {
    /**
     * Literal English texts here; Minecraft builds both errors from translation keys.
     */
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Finds the player by name only; Minecraft's EntityArgument also finds a player by UUID.
        ServerPlayer p = ctx.getSource().getServer().getPlayerList().getPlayerByName(ctx.getArgument(name, String.class));
        if (p == null) throw NO_PLAYERS_FOUND.create();
        return p;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        String s = reader.readString();
        if (s.isEmpty()) throw ERROR_INVALID.createWithContext(reader);
        return s;
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        if (ctx.getSource() instanceof CommandSourceStack src) {
            String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
            for (ServerPlayer p : src.getServer().getPlayerList().getPlayers()) {
                String n = p.getGameProfile().getName();
                if (n.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(n);
            }
        }
        return builder.buildFuture();
    }
}
