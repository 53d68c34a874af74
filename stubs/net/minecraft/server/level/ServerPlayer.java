// Stand-in for Minecraft 1.21.1's ServerPlayer (the host game cannot be had here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel, containerCounter;
    private final List<Component> chatLog = new ArrayList<>();
    private final List<String> knownCommands = new ArrayList<>();

    /** Stub-only constructor. */
    public ServerPlayer(MinecraftServer server, GameProfile profile) { super(profile); this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    /** Stub-only: the op level (default 0). */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override public void sendSystemMessage(Component message) { chatLog.add(message); }
    /**
     * The overlay flag is ignored, so action-bar text joins the chat log.
     */
    public void sendSystemMessage(Component message, boolean overlay) { chatLog.add(message); }
    /** Stub-only: every Component sent to this player, in order (live list). */
    public List<Component> chatLog() { return chatLog; }
    /** Stub-only: the command usage lines last sent by Commands.sendCommands (live list). */
    public List<String> knownCommands() { return knownCommands; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, getGameProfile().getName(), getName(), server, this);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // Unlike the real method, no open-screen packet is sent and no PlayerContainerEvent.Open
        // is posted.
        menu.sendAllDataToRemote();
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        // Unlike the real method, no close packet is sent and no PlayerContainerEvent.Close is
        // posted.
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
