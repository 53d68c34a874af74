// Stand-in for Minecraft 1.21.1's Entity (the host game cannot be had here).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public abstract class Entity implements CommandSource {
    protected UUID uuid = UUID.randomUUID();

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public abstract Component getName();
    /**
     * Null here; the real one returns its level's server.
     */
    public MinecraftServer getServer() { return null; }
    public boolean hasPermissions(int level) { return level <= 0; }
    @Override public void sendSystemMessage(Component message) {}
}
