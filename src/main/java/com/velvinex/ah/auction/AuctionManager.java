/*
 * Keeps an in-memory cache of active listings and runs each listing from sale to close, writing to
 * AuctionDatabase before changing the cache. Selling and featuring check rules, store the listing,
 * then update the cache. Expiry takes a listing out of the cache on the calling thread, then does
 * the database work on the async executor. Results go back to the server thread for announcements
 * and mailbox delivery. A listing that fails to expire is put back into the cache for the next
 * sweep.
 */
package com.velvinex.ah.auction;

import com.velvinex.ah.AhGlobalFlags;
import com.velvinex.ah.config.AhConfig;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.economy.EconomyService;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Cache des enchères actives et cycle de vie d'une enchère : mise en vente,
 * mise en avant, expiration (rendue au vendeur ou adjugée au meilleur
 * enchérisseur) et distribution de la boîte aux lettres.
 */
public final class AuctionManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A concurrent map, because the server thread and the async expiry task both change it.
     */
    private static final Map<UUID, AuctionListing> CACHE = new ConcurrentHashMap<>();
    /** Enchères sorties du cache dont l'expiration est en cours sur l'exécuteur. */
    private static final Set<UUID> EXPIRING = ConcurrentHashMap.newKeySet();

    private AuctionManager() {}

    // ── Cache ─────────────────────────────────────────────────────────────────

    public static void refreshCache() {
        // Drops cached listings that are no longer stored, then adds or replaces the stored ones.
        // Listings being expired are skipped so a refresh cannot bring them back. Stored listings
        // already past expiry are cached again and expired by the next sweep.
        List<AuctionListing> stored = AuctionDatabase.loadListings();
        CACHE.keySet().retainAll(stored.stream().map(AuctionListing::listingId).collect(Collectors.toSet()));
        for (AuctionListing l : stored) {
            if (!EXPIRING.contains(l.listingId())) CACHE.put(l.listingId(), l);
        }
    }

    public static List<AuctionListing> getCache() {
        // An immutable snapshot, unaffected by later cache changes.
        return List.copyOf(CACHE.values());
    }

    public static List<AuctionListing> getByPlayer(UUID playerUuid) {
        // Filters the live cache into a list, so the result reflects the cache at call time.
        return CACHE.values().stream().filter(l -> l.sellerUuid().equals(playerUuid)).toList();
    }

    public static Optional<AuctionListing> find(UUID listingId) {
        return Optional.ofNullable(CACHE.get(listingId));
    }

    public static boolean isFeaturedNow(AuctionListing listing) {
        // Both the flag and an end time still in the future are needed; an expired featuring reads
        // as not featured.
        return listing.featured() && listing.featuredUntil() > System.currentTimeMillis();
    }

    /** Même règle que {@code checkEnabled} : AH désactivé et joueur non OP. */
    public static boolean tradingBlocked(ServerPlayer player) {
        // Permission level 2 is the operator level that bypasses a disabled auction house.
        return !AhGlobalFlags.AH_ENABLED && !player.hasPermissions(2);
    }

    // ── Mise en vente ─────────────────────────────────────────────────────────

    public static boolean listItem(ServerPlayer player, ItemStack stack, long price,
                                   MinecraftServer server, boolean featured) {
        // Checks run in this order: disabled, blacklist, price floor, price ceiling, then the
        // write. Only the first failing check sends its message.
        if (tradingBlocked(player)) {
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.cmd.disabled_msg")));
            return false;
        }
        // The registry key in namespace:path form; it is also stored as the item type.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (BlacklistManager.isBlacklisted(itemId)) {
            String reason = BlacklistManager.getReason(itemId);
            player.sendSystemMessage(ArcadiaMessages.error(reason.isEmpty()
                    ? Component.translatable("arcadia_ah.sell.blacklisted", itemId)
                    : Component.translatable("arcadia_ah.sell.blacklisted_reason", itemId, reason)));
            return false;
        }
        long floor = DynamicPriceEngine.getEffectiveFloor(itemId);
        // For example, a floor of 100 rejects a price of 99 with below_min, which shows the floor.
        if (price < floor) {
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.sell.below_min",
                    EconomyService.formatPriceComponent(floor))));
            return false;
        }
        if (price > AhConfig.MAX_LISTING_PRICE) {
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.sell.too_high",
                    EconomyService.formatPriceComponent(AhConfig.MAX_LISTING_PRICE))));
            return false;
        }
        // One timestamp sets listed_at, expires_at = now + LISTING_DURATION_MS, and featured_until
        // when featured. featured_until is 0 otherwise.
        long now = System.currentTimeMillis();
        AuctionListing listing = new AuctionListing(UUID.randomUUID(), AhConfig.SERVER_ID, player.getUUID(),
                player.getGameProfile().getName(), stack.save(server.registryAccess()).toString(),
                stack.getHoverName().getString(), itemId, AuctionCategory.fromStack(stack).id(), price,
                now, now + AhConfig.LISTING_DURATION_MS, featured,
                featured ? now + AhConfig.FEATURED_DURATION_MS : 0L);
        // Écriture synchrone : la main du vendeur ne diminue que si l'enchère est bien stockée.
        if (!AuctionDatabase.insertListing(listing)) {
            // A failed insert returns false before the cache or watchlist is touched.
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.sell.failed")));
            return false;
        }
        // The cache is updated only after the store succeeds, and watchlist players are notified
        // after that.
        CACHE.put(listing.listingId(), listing);
        WatchlistManager.notifyNewListing(server, listing);
        player.sendSystemMessage(ArcadiaMessages.success(Component.translatable(
                featured ? "arcadia_ah.sell.listed_featured" : "arcadia_ah.sell.listed",
                stack.getCount(), listing.itemDisplayName(), EconomyService.formatPriceComponent(price))));
        return true;
    }

    public static boolean featureListing(ServerPlayer seller, UUID listingId) {
        AuctionListing listing = CACHE.get(listingId);
        // A missing listing, another seller's listing and an expired one all get the same
        // not_found message.
        if (listing == null || !listing.sellerUuid().equals(seller.getUUID()) || listing.isExpired()) {
            seller.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.feature.not_found")));
            return false;
        }
        // The new end time counts from now, not from any earlier end; featuring again restarts the
        // full duration.
        AuctionListing featured = listing.withFeatured(System.currentTimeMillis() + AhConfig.FEATURED_DURATION_MS);
        if (!AuctionDatabase.updateFeatured(featured)) {
            seller.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.feature.failed")));
            return false;
        }
        // replace only writes if the key is still there, so a listing removed by expiry in the
        // meantime is not re-added.
        CACHE.replace(listingId, featured);
        seller.sendSystemMessage(ArcadiaMessages.success(
                Component.translatable("arcadia_ah.feature.done", listing.itemDisplayName())));
        return true;
    }

    // ── Expiration ────────────────────────────────────────────────────────────

    /** Balayage lancé depuis le tick serveur : expire toutes les enchères échues. */
    public static void expireDue(MinecraftServer server) {
        // Iterating a ConcurrentHashMap tolerates the removals that expire makes during the loop.
        for (AuctionListing l : CACHE.values()) {
            if (l.isExpired()) expire(l, server);
        }
    }

    /** Expire tout de suite les enchères du joueur, par le même chemin que le balayage. */
    public static int forceExpireMyListings(ServerPlayer player) {
        List<AuctionListing> own = getByPlayer(player.getUUID());
        // Uses the same claim in expire as the sweep, so a listing the sweep already took is
        // skipped.
        own.forEach(l -> expire(l, player.getServer()));
        // Counts the listings found, including any that expire then skipped.
        return own.size();
    }

    private static void expire(AuctionListing listing, MinecraftServer server) {
        // Removing the listing from the cache claims it; only the caller whose remove succeeds
        // goes on, so the sweep and a forced expiry never process one listing twice.
        if (CACHE.remove(listing.listingId()) == null) return;
        // Marked before the async task starts, so a refreshCache in the meantime leaves it out.
        EXPIRING.add(listing.listingId());
        DatabaseManager.executeAsync(() -> {
            // The current high bid decides the outcome: sell to the bidder, or return the item to
            // the seller.
            BidManager.Bid bid = BidManager.getHighBid(listing.listingId());
            boolean done;
            if (bid != null) {
                done = BidManager.finalizeBidOnExpiry(listing, server);
                // Announcement and delivery touch players, so they are queued on the server
                // thread.
                if (done) server.execute(() -> announceSale(listing, bid, server));
            } else {
                // The reason uses the key|argument form that reasonOf splits, with the item's
                // display name as the argument.
                MailboxEntry back = new MailboxEntry(UUID.randomUUID(), listing.sellerUuid(), "item",
                        listing.itemNbt(), 0L, "arcadia_ah.reason.expired|" + listing.itemDisplayName(),
                        System.currentTimeMillis());
                done = AuctionDatabase.returnExpiredTx(listing.listingId(), back);
                // The seller gets the returned item at once if online; otherwise it waits for
                // login.
                if (done) server.execute(() -> deliverIfOnline(server, listing.sellerUuid()));
            }
            // Cleared before a failed listing goes back into the cache, so refreshCache treats it
            // normally again.
            EXPIRING.remove(listing.listingId());
            // Échec : l'enchère revient au cache et le prochain balayage réessaie.
            if (!done) {
                LOGGER.error("[AhAuction] Expiry of listing {} failed — retried on the next sweep", listing.listingId());
                // Goes back unchanged; since it is still past expiry, the next sweep picks it up.
                CACHE.put(listing.listingId(), listing);
            }
        });
    }

    private static void announceSale(AuctionListing listing, BidManager.Bid bid, MinecraftServer server) {
        // Records the price and invalidates the seller's reputation before the broadcast and
        // deliveries.
        PriceHistoryManager.recordSale(listing.itemType(), bid.amount());
        SellerReputationManager.invalidate(listing.sellerUuid());
        server.getPlayerList().broadcastSystemMessage(PlayerSettingsManager.renderBroadcast(
                listing.sellerUuid(), listing.sellerName(), Component.literal(listing.itemDisplayName()),
                EconomyService.formatPriceComponent(bid.amount())), false);
        // Buyer and seller each get their mailbox now if online: the item for the buyer, the coins
        // for the seller.
        deliverIfOnline(server, bid.bidderUuid());
        deliverIfOnline(server, listing.sellerUuid());
    }

    private static void deliverIfOnline(MinecraftServer server, UUID playerUuid) {
        // null for offline players, whose entries stay stored until login.
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player != null) deliverMailbox(player);
    }

    // ── Boîte aux lettres ─────────────────────────────────────────────────────

    /**
     * Remet au joueur ses entrées : pièces créditées, objets donnés. Les entrées
     * corrompues restent pour {@code admin mailbox}.
     */
    public static void deliverMailbox(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Fetching and deleting run on the async executor. Giving coins and items happens back on
        // the server thread.
        DatabaseManager.executeAsync(() -> {
            List<MailboxEntry> ready = new ArrayList<>();
            for (MailboxEntry e : AuctionDatabase.fetchMailbox(player.getUUID())) {
                // Supprimée avant d'être remise : un échec de suppression ne paie jamais deux fois.
                if (AuctionDatabase.isDeliverable(e) && AuctionDatabase.deleteMailboxEntry(e.entryId())) ready.add(e);
            }
            // Nothing is queued when no entry was claimed.
            if (!ready.isEmpty()) server.execute(() -> ready.forEach(e -> hand(player, e)));
        });
    }

    private static void hand(ServerPlayer player, MailboxEntry e) {
        // Built once and used for whichever message is sent.
        Component reason = reasonOf(e.reason());
        if ("coins".equals(e.type())) {
            // Coin entries are credited in full and end here.
            EconomyService.add(player, e.coins());
            player.sendSystemMessage(ArcadiaMessages.success(Component.translatable("arcadia_ah.mailbox.coins",
                    EconomyService.formatPriceComponent(e.coins()), reason)));
            return;
        }
        // Only entries that passed isDeliverable are handed out, so parsing yields a stack here.
        ItemStack stack = AuctionDatabase.parseItem(e.itemNbt()).orElseThrow();
        // Count and name are read before add, because add shrinks the stack by what fit. For
        // example, 64 items with room for 40 leaves 24 and reports 40.
        int count = stack.getCount();
        Component name = stack.getHoverName();
        player.getInventory().add(stack);
        // No message is sent when nothing fit.
        if (stack.getCount() < count) {
            player.sendSystemMessage(ArcadiaMessages.success(Component.translatable("arcadia_ah.mailbox.item",
                    count - stack.getCount(), name, reason)));
        }
        // The remainder becomes a new entry with a fresh id, keeping the original reason and
        // creation time.
        if (!stack.isEmpty()) {
            // Inventaire plein : le reste attend la prochaine connexion.
            MailboxEntry rest = new MailboxEntry(UUID.randomUUID(), e.recipientUuid(), "item",
                    stack.save(player.getServer().registryAccess()).toString(), 0L, e.reason(), e.createdAt());
            // Written asynchronously, and the player is told their inventory was full.
            DatabaseManager.executeAsync(() -> AuctionDatabase.insertMailbox(rest));
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.mailbox.inventory_full")));
        }
    }

    /** Raison stockée sous la forme {@code clé|argument}. */
    private static Component reasonOf(String raw) {
        // No stored reason gives an empty component.
        if (raw == null) return Component.empty();
        int bar = raw.indexOf('|');
        // Splits at the first bar. For example, "arcadia_ah.reason.expired|Diamond Sword" becomes
        // key arcadia_ah.reason.expired with argument "Diamond Sword", and any later bars stay in
        // the argument.
        return bar < 0 ? Component.translatable(raw)
                : Component.translatable(raw.substring(0, bar), raw.substring(bar + 1));
    }
}
