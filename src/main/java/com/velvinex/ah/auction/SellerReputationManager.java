package com.velvinex.ah.auction;

import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Compact in-memory cache of per-seller sale counts, read from the
 * {@code arcadia_prestige_auction_sales_log} table.
 *
 * <p>The cache is <b>non-blocking by design</b>: {@link #peek} always returns
 * synchronously. On a miss (or a stale entry past TTL) it returns a sentinel
 * ({@code -1}, or the last known count) and schedules an async refresh that
 * populates the cache in the background, so the calling thread never waits
 * on the database.
 *
 * <p>Stale entries are evicted by {@link #prune}.
 */
public final class SellerReputationManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** TTL: 10 minutes. */
    private static final long TTL_MS = 10L * 60L * 1000L;

    /**
     * computedAt is wall-clock milliseconds, compared against TTL_MS.
     */
    private record Entry(int sales, long computedAt) {}

    private static final Map<UUID, Entry> CACHE = new ConcurrentHashMap<>();
    /** Sellers with a refresh already queued — dedups async queries. */
    private static final Set<UUID> INFLIGHT = ConcurrentHashMap.newKeySet();

    private SellerReputationManager() {}

    /**
     * Non-blocking read. Never touches the database on the calling thread.
     * Returns the cached count when fresh; on a miss or a stale entry it
     * schedules an async refresh and returns the last known count, or
     * {@code -1} when the seller is not cached at all.
     */
    public static int peek(UUID sellerUuid) {
        if (sellerUuid == null) return -1;
        Entry cached = CACHE.get(sellerUuid);
        long now = System.currentTimeMillis();
        // Strictly below TTL_MS counts as fresh; prune uses >= so the two agree on an entry
        // exactly TTL_MS old.
        if (cached != null && now - cached.computedAt() < TTL_MS) {
            return cached.sales();
        }
        queueRefresh(sellerUuid);
        // While the refresh runs, a stale entry keeps serving its old count.
        return cached != null ? cached.sales() : -1;
    }

    /**
     * Schedules a background COUNT(*) for the seller and stores the result.
     * Deduped via {@link #INFLIGHT}: at most one query per seller is queued
     * at a time.
     */
    private static void queueRefresh(UUID sellerUuid) {
        // add() returns false when a refresh for this seller is already queued.
        if (!INFLIGHT.add(sellerUuid)) return;
        try {
            DatabaseManager.executeAsync(() -> {
                try {
                    int count = querySalesCount(sellerUuid);
                    // A failed query (-1) stores nothing, so the last known count stays.
                    if (count >= 0) CACHE.put(sellerUuid, new Entry(count, System.currentTimeMillis()));
                } finally {
                    // In finally so that an exception in the query cannot leave the seller blocked
                    // from future refreshes.
                    INFLIGHT.remove(sellerUuid);
                }
            });
        } catch (Throwable submissionRejected) {
            // Submission rejected (e.g. pool closing) — skip this refresh.
            INFLIGHT.remove(sellerUuid);
        }
    }

    /** Drop a seller's cached count so the next read re-queries. */
    public static void invalidate(UUID sellerUuid) {
        if (sellerUuid != null) CACHE.remove(sellerUuid);
    }

    /** Drop entries older than the TTL. */
    public static void prune() {
        long now = System.currentTimeMillis();
        // A pruned seller reads as -1 on the next peek instead of returning the last count.
        CACHE.entrySet().removeIf(e -> now - e.getValue().computedAt() >= TTL_MS);
    }

    private static int querySalesCount(UUID sellerUuid) {
        if (!DatabaseManager.isDatabaseActive()) {
            // Without a database, counts come from the in-memory sales data.
            return AuctionDatabase.countDebugSalesBySeller(sellerUuid);
        }
        try (Connection conn = DatabaseManager.getConnection();
             java.sql.PreparedStatement ps = conn.prepareStatement(
                     "SELECT COUNT(*) FROM arcadia_prestige_auction_sales_log WHERE seller_uuid = ?")) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (Exception e) {
            LOGGER.error("[AhReputation] Sale count query failed for {}", sellerUuid, e);
            return -1;
        }
        return 0;
    }
}
