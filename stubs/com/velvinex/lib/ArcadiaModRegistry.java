// Stand-in for ArcadiaLib's ArcadiaModRegistry, the common portal (the library mod is not here): no screen,
// the player is told which tab opened.
package com.velvinex.lib;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ArcadiaModRegistry {

    private static final Map<UUID, Integer> OPEN_TAB = new ConcurrentHashMap<>();

    private ArcadiaModRegistry() {}

    public static void openTab(ServerPlayer player, int tab) {
        OPEN_TAB.put(player.getUUID(), tab);
        player.sendSystemMessage(Component.literal("[Arcadia portal] tab " + tab + " opened"));
    }

    /** The tab the player's portal shows, or -1. */
    public static int openTabOf(ServerPlayer player) {
        return OPEN_TAB.getOrDefault(player.getUUID(), -1);
    }
}
