/*
 * Wires the auction house into the server lifecycle by registering one client-bound and one
 * server-bound packet, then reacting to server start, each server tick, and player login and
 * logout. On start it prepares storage and managers before loading the listing cache. Ticks drive
 * a one-second expiry sweep and a five-minute cache prune. Logging in delivers a player's mailbox,
 * and logging out drops their cached settings.
 */
package com.velvinex.ah;

import com.velvinex.ah.auction.AuctionDatabase;
import com.velvinex.ah.auction.AuctionManager;
import com.velvinex.ah.auction.BidManager;
import com.velvinex.ah.auction.BlacklistManager;
import com.velvinex.ah.auction.MinPriceManager;
import com.velvinex.ah.auction.PlayerSettingsManager;
import com.velvinex.ah.auction.SellerReputationManager;
import com.velvinex.ah.auction.WatchlistManager;
import com.velvinex.ah.network.C2SAhBid;
import com.velvinex.ah.network.S2COpenAhBid;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/** Point d'entrée du mod ArcadiaAH (Hôtel des Ventes). Les commandes s'enregistrent via {@link AhCommands}. */
@Mod(ArcadiaAH.MODID)
public final class ArcadiaAH {

    public static final String MODID = "arcadia_ah";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Balayage des expirations chaque seconde, purge des caches toutes les cinq minutes. */
    private static final int SWEEP_TICKS = 20;
    /**
     * 6000 ticks. Every multiple of it is also a multiple of SWEEP_TICKS, so on those ticks the
     * sweep and the prune both run.
     */
    private static final int PRUNE_TICKS = 20 * 60 * 5;

    public ArcadiaAH(IEventBus modEventBus) {
        // Packet registration is a mod-bus event, while the gameplay events below go on the global
        // NeoForge bus.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, ArcadiaAH::registerPayloads);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, ArcadiaAH::onServerStarting);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, ArcadiaAH::onServerTick);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, ArcadiaAH::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, ArcadiaAH::onPlayerLogout);
        LOGGER.info("[ArcadiaAH] Mod constructed");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the version string of this mod's payload channel, and both sides compare it when
        // a connection is made.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-to-client packet that opens the bid screen; the client handles it.
        registrar.playToClient(S2COpenAhBid.TYPE, S2COpenAhBid.STREAM_CODEC, S2COpenAhBid::handle);
        // Client-to-server bid packet, which the server handles.
        registrar.playToServer(C2SAhBid.TYPE, C2SAhBid.STREAM_CODEC, C2SAhBid::handle);
    }

    private static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // Runs first because it stores the server registries used to read item SNBT and creates
        // the tables the other managers use.
        AuctionDatabase.init(server);
        BlacklistManager.init(server);
        MinPriceManager.init(server);
        WatchlistManager.init(server);
        BidManager.init();
        // Loads the listing cache only once storage and the bid manager are ready. Orphan bids are
        // reconciled after this, against the filled cache.
        AuctionManager.refreshCache();
        BidManager.reconcileOrphanBids(server);
        LOGGER.info("[ArcadiaAH] Auction house ready with {} active listing(s)", AuctionManager.getCache().size());
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        // With 20 ticks per second, this expires due listings about once a second.
        if (tick % SWEEP_TICKS == 0) AuctionManager.expireDue(server);
        if (tick % PRUNE_TICKS == 0) {
            SellerReputationManager.prune();
            WatchlistManager.pruneNotifyCooldowns();
        }
    }

    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Mailbox delivery needs a ServerPlayer, so other entity types are ignored.
        if (event.getEntity() instanceof ServerPlayer player) AuctionManager.deliverMailbox(player);
    }

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Frees the leaving player's settings entry; it is rebuilt on demand.
        PlayerSettingsManager.evict(event.getEntity().getUUID());
    }
}
