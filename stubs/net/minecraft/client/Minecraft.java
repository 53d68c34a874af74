// Stand-in for Minecraft 1.21.1's client Minecraft class (the game client cannot be had here).
package net.minecraft.client;

import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.LoggerFactory;

/** The one stand-in client: a fixed 427x240 (GUI-scaled) window, no thread of its own. */
public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    public Screen screen;
    public final Font font = new Font();
    private ServerPlayer connectedPlayer;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Calls removed() on the old screen and init(this, 427, 240) on the new one; null leaves no screen. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) old.removed();
        if (newScreen != null) newScreen.init(this, 427, 240);
    }

    @Override public void execute(Runnable task) {
        try { task.run(); } catch (RuntimeException e) { LoggerFactory.getLogger(Minecraft.class).error("Error executing task on Client", e); }
    }

    /** Stub-only: the player this client plays as (set by PacketDistributor.sendToPlayer or the host). */
    public void setConnectedPlayer(ServerPlayer player) { connectedPlayer = player; }
    public ServerPlayer getConnectedPlayer() { return connectedPlayer; }
}
