// Stand-in for Minecraft 1.21.1's Commands (the host game cannot be had here).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.LoggerFactory;

/** Starts empty (no vanilla commands) and does not post RegisterCommandsEvent: the host does. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Stub-only constructor. */
    public Commands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /** Errors go to the source in red: syntax errors with their message, anything else as a generic line (and the log). */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (Exception e) {
            LoggerFactory.getLogger(Commands.class).error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Stands in for sending the tree: stores in player.knownCommands() its usage lines as filtered for the player. */
    public void sendCommands(ServerPlayer player) {
        List<String> known = player.knownCommands();
        known.clear();
        known.addAll(List.of(dispatcher.getAllUsage(dispatcher.getRoot(), player.createCommandSourceStack(), true)));
    }
}
