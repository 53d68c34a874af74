// Stand-in for the host that loads this mod (a NeoForge server and its players' clients cannot be had here):
// starts the server stand-in and loads every mod on the class path the way NeoForge does.
package host;

import com.velvinex.lib.data.DatabaseManager;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Host {

    public final MinecraftServer server = new MinecraftServer();
    public final IEventBus modBus = BusBuilder.builder().build();

    /**
     * Constructs each {@code @Mod} class with the mod bus, registers each {@code @EventBusSubscriber}
     * class on its bus, then fires payload registration, command registration and server starting.
     */
    public Host() {
        List<Class<?>> classes = scanClassPath();
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(Mod.class)) continue;
            try {
                c.getConstructor(IEventBus.class).newInstance(modBus);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + c.getName(), e);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null) (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        settle();
    }

    /** Logs a player in under the offline-mode UUID of the name; operators get permission level 4. */
    public ServerPlayer login(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name));
        player.setPermissionLevel(op ? 4 : 0);
        server.getPlayerList().placeNewPlayer(player);
        settle();
        return player;
    }

    public void logout(ServerPlayer player) {
        server.getPlayerList().remove(player);
        settle();
    }

    /** Runs a command as the player, or as the console when {@code player} is null. */
    public void command(ServerPlayer player, String command) {
        CommandSourceStack source = player == null ? server.createCommandSourceStack() : player.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, command);
        settle();
    }

    /** The completion suggestions for a partly typed command (leading '/' allowed). */
    public List<String> complete(ServerPlayer player, String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        ParseResults<CommandSourceStack> parse =
                server.getCommands().getDispatcher().parse(input, player.createCommandSourceStack());
        return server.getCommands().getDispatcher().getCompletionSuggestions(parse).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            settle();
        }
    }

    /** Waits for the database executor and the queued server tasks until neither has work left. */
    public void settle() {
        do {
            DatabaseManager.awaitIdle();
        } while (server.runAllTasks() > 0);
    }

    private static List<Class<?>> scanClassPath() {
        List<Class<?>> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$")).forEach(p -> {
                    String name = root.relativize(p).toString().replace(java.io.File.separatorChar, '.');
                    try {
                        found.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                        // not loadable here: not a mod class
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        return found;
    }
}
