// Stand-in for Minecraft 1.21.1's MinecraftServer (the host game cannot be had here).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.LoggerFactory;

/** No thread of its own: the host drives it with tickServer / runAllTasks. */
public class MinecraftServer implements CommandSource, Executor {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleLog = new ArrayList<>();
    private int tickCount;

    /** Stub-only constructor. */
    public MinecraftServer() {}

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.EMPTY; }

    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Stub-only: runs queued tasks, including those queued meanwhile, and returns how many ran; a failing task is logged, as real. */
    public int runAllTasks() {
        int n = 0;
        for (Runnable r; (r = tasks.poll()) != null; n++) {
            try { r.run(); } catch (Exception e) { LoggerFactory.getLogger(MinecraftServer.class).error("Error executing task on Server", e); }
        }
        return n;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", Component.literal("Server"), this, null);
    }

    /** Stub-only: every message sent to the console, in order (live list). */
    public List<Component> consoleLog() { return consoleLog; }
    @Override public void sendSystemMessage(Component message) { consoleLog.add(message); }
}
