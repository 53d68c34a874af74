/*
 * Tracks the current highest bid for each auction listing in a concurrent in-memory map, mirrored
 * to the arcadia_ah_bids table when the database is active. placeBid checks a bid and takes the
 * bidder's coins as escrow, then returns the previous high bidder's coins directly if that bidder
 * is online or by mailbox if not. finalizeBidOnExpiry passes the winning bid to a won-auction
 * transaction and drops the bid only after that commits. init loads the persisted bids, and
 * reconcileOrphanBids refunds escrow held for listings that no longer exist.
 */
package com.velvinex.ah.auction;

import com.velvinex.lib.economy.EconomyService;
import com.mojang.logging.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class BidManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    public record Bid(UUID listingId, UUID bidderUuid, String bidderName, long amount, long placedAt) {}

    /**
     * Keyed by listing id, this map holds at most one bid per listing, the current high one, and
     * its amount has already been deducted from the bidder.
     */
    private static final Map<UUID, Bid> HIGH_BIDS = new ConcurrentHashMap<>();
    /**
     * Becomes true once init finishes, even if the database load failed and logged an error.
     */
    private static boolean loaded = false;

    private BidManager() {}

    public static void init() {
        // Clearing first means a repeated init leaves no stale bids; without an active database
        // the map stays empty.
        HIGH_BIDS.clear();
        if (com.velvinex.lib.data.DatabaseManager.isDatabaseActive()) {
            loadFromDatabase();
        }
        loaded = true;
        LOGGER.info("[AhBidding] Loaded {} active high bids", HIGH_BIDS.size());
    }

    /**
     * Refunds the escrow of every high bid whose listing no longer exists:
     * the coins are mailed back to the bidder, then the bid is removed from
     * memory and from {@code arcadia_ah_bids}. Bids whose refund insert
     * fails are kept and logged.
     */
    public static void reconcileOrphanBids(MinecraftServer server) {
        if (HIGH_BIDS.isEmpty()) return;
        // The whole scan runs on the database executor, so this method returns before any refund
        // is made.
        com.velvinex.lib.data.DatabaseManager.executeAsync(() -> {
            int refunded = 0;
            // Iterates a snapshot of the values taken at this point, so bids placed later are not
            // examined in this pass.
            for (Bid bid : new ArrayList<>(HIGH_BIDS.values())) {
                if (AuctionDatabase.listingExists(bid.listingId())) continue;
                // Orphan bid: re-mail escrow to bidder.
                MailboxEntry refund = new MailboxEntry(
                        UUID.randomUUID(), bid.bidderUuid(),
                        "coins", null, bid.amount(),
                        "arcadia_ah.reason.outbid_refund|?",
                        System.currentTimeMillis());
                // The mail is inserted before the bid is removed, so a failed insert keeps both
                // the bid and its escrow record.
                boolean ok = AuctionDatabase.insertMailbox(refund);
                if (ok) {
                    HIGH_BIDS.remove(bid.listingId());
                    if (com.velvinex.lib.data.DatabaseManager.isDatabaseActive()) {
                        deleteBidDb(bid.listingId());
                    }
                    refunded++;
                } else {
                    LOGGER.error("[AhBidding] Orphan-bid refund insert FAILED — bidder {} not refunded ({} coins, listing {}).",
                            bid.bidderUuid(), bid.amount(), bid.listingId());
                }
            }
            if (refunded > 0) {
                LOGGER.warn("[AhBidding] Reconciled {} orphan bid(s) — escrow re-mailed to bidders.", refunded);
            }
        });
    }

    public static Bid getHighBid(UUID listingId) { return HIGH_BIDS.get(listingId); }

    /**
     * Removes the high bid of a listing from memory and, in database mode,
     * from the bids table.
     */
    public static void dropHighBid(UUID listingId) {
        HIGH_BIDS.remove(listingId);
        if (com.velvinex.lib.data.DatabaseManager.isDatabaseActive()) {
            com.velvinex.lib.data.DatabaseManager.executeAsync(() -> deleteBidDb(listingId));
        }
    }

    public static boolean placeBid(ServerPlayer bidder, AuctionListing listing, long amount, MinecraftServer server) {
        if (listing.sellerUuid().equals(bidder.getUUID())) return false;

        // Players blocked from trading can't place bids.
        if (AuctionManager.tradingBlocked(bidder)) return false;

        // Every rejection up to the deduct call returns false before any coins move.
        Bid current = HIGH_BIDS.get(listing.listingId());
        // The first bid must be at least the listing price, and each later bid must beat the
        // current high bid by at least one coin; for example, a high bid of 100 requires 101.
        long minRequired = current != null ? current.amount + 1L : listing.price();
        if (amount < minRequired) return false;
        if (amount > com.velvinex.ah.config.AhConfig.MAX_LISTING_PRICE) return false;

        // The bidder's coins are taken now and held as escrow until that bidder is outbid or the
        // auction is settled.
        if (!EconomyService.deduct(bidder, amount)) return false;

        // The displaced bid's escrow goes back straight to the balance if that bidder is online,
        // and otherwise as a coins mailbox entry written asynchronously.
        if (current != null) {
            ServerPlayer prev = server.getPlayerList().getPlayer(current.bidderUuid());
            if (prev != null) EconomyService.add(prev, current.amount());
            else {
                MailboxEntry refund = new MailboxEntry(UUID.randomUUID(), current.bidderUuid(),
                    "coins", null, current.amount(), "arcadia_ah.reason.outbid_refund|" + listing.itemDisplayName(),
                    System.currentTimeMillis());
                com.velvinex.lib.data.DatabaseManager.executeAsync(() -> {
                    // A failed insert is only logged; the new bid below is stored regardless.
                    if (!AuctionDatabase.insertMailbox(refund)) {
                        LOGGER.error("[AhBidding] Outbid refund mailbox insert FAILED — bidder {} not refunded ({} coins).",
                                current.bidderUuid(), current.amount());
                    }
                });
            }
        }

        Bid newBid = new Bid(listing.listingId(), bidder.getUUID(), bidder.getGameProfile().getName(),
                amount, System.currentTimeMillis());
        // Memory is updated at once, and the database row follows asynchronously through saveDb.
        HIGH_BIDS.put(listing.listingId(), newBid);
        if (com.velvinex.lib.data.DatabaseManager.isDatabaseActive()) {
            com.velvinex.lib.data.DatabaseManager.executeAsync(() -> saveDb(newBid));
        }
        return true;
    }

    public static boolean finalizeBidOnExpiry(AuctionListing listing, MinecraftServer server) {
        Bid bid = HIGH_BIDS.get(listing.listingId());
        // False covers both no bid and a transaction that did not commit; only the second case
        // leaves a bid in the map.
        if (bid == null) return false;
        // The seller receives the full bid amount; no fee is taken here.
        long sellerPayout = bid.amount();
        // Build both mailbox entries here and hand them to the won-auction
        // transaction, so the bid is only dropped once everything committed.
        MailboxEntry itemDelivery = new MailboxEntry(UUID.randomUUID(), bid.bidderUuid(),
            "item", listing.itemNbt(), 0L, "arcadia_ah.reason.won_auction|" + listing.itemDisplayName(),
            System.currentTimeMillis());
        MailboxEntry sellerPay = new MailboxEntry(UUID.randomUUID(), listing.sellerUuid(),
            "coins", null, sellerPayout, "arcadia_ah.reason.auction_sold_to|" + bid.bidderName(),
            System.currentTimeMillis());
        boolean committed = AuctionDatabase.finalizeWonAuctionTx(
            listing.listingId(),
            itemDelivery, sellerPay,
            listing.sellerUuid(), listing.sellerName(),
            bid.bidderUuid(), bid.amount(), listing.itemType());
        if (committed) {
            // Only the in-memory entry is removed here; this method issues no delete of the bid
            // row itself.
            HIGH_BIDS.remove(listing.listingId());
            return true;
        }
        return false;
    }

    private static void loadFromDatabase() {
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT listing_id, bidder_uuid, bidder_name, amount, placed_at FROM arcadia_ah_bids");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A malformed UUID throws, is caught below, and ends loading while keeping the
                // rows read so far.
                UUID listingId = UUID.fromString(rs.getString("listing_id"));
                UUID bidder = UUID.fromString(rs.getString("bidder_uuid"));
                HIGH_BIDS.put(listingId, new Bid(listingId, bidder, rs.getString("bidder_name"),
                        rs.getLong("amount"), rs.getLong("placed_at")));
            }
        } catch (Exception e) {
            // Errors are logged rather than rethrown, so init still completes.
            LOGGER.error("[AhBidding] Failed to load bids", e);
        }
    }

    private static void saveDb(Bid bid) {
        // Runs on the executor after placeBid; a failure is only logged and the in-memory bid
        // stays in place.
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("REPLACE INTO arcadia_ah_bids (listing_id, bidder_uuid, bidder_name, amount, placed_at) VALUES (?, ?, ?, ?, ?)")) {
            ps.setString(1, bid.listingId().toString());
            ps.setString(2, bid.bidderUuid().toString());
            ps.setString(3, bid.bidderName());
            ps.setLong(4, bid.amount());
            ps.setLong(5, bid.placedAt());
            ps.executeUpdate();
        } catch (Exception e) { LOGGER.error("[AhBidding] Failed to save bid", e); }
    }

    private static void deleteBidDb(UUID listingId) {
        // Failures are only logged, which leaves the row to be loaded again at the next init.
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM arcadia_ah_bids WHERE listing_id = ?")) {
            ps.setString(1, listingId.toString());
            ps.executeUpdate();
        } catch (Exception e) { LOGGER.error("[AhBidding] Failed to delete bid", e); }
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
