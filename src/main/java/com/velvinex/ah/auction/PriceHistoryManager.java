package com.velvinex.ah.auction;

import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Weekly moving-window price tracking for auction items.
 *
 * Uses a hybrid approach:
 *   - Database aggregation when the database is active
 *   - In-memory ring buffer per item otherwise
 *
 * The public API (getStats / getTopTraded) is DB-first with in-memory fallback.
 */
public final class PriceHistoryManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 7 days in milliseconds. */
    private static final long WINDOW_MS = 7L * 24 * 60 * 60 * 1000;
    /** Max in-memory ring-buffer entries per item. */
    private static final int MAX_SAMPLES_PER_ITEM = 64;

    /** In-memory ring buffer: itemType → store. */
    private static final Map<String, long[]> IN_MEM_SAMPLES = new ConcurrentHashMap<>();
    /** In-memory write index (cursor) per item. */
    private static final Map<String, Integer> IN_MEM_CURSORS = new ConcurrentHashMap<>();

    // ── public API ──────────────────────────────────────────────────────

    private PriceHistoryManager() {}

    /**
     * Record a completed sale into the in-memory ring buffer.
     * Ignored while the database is active.
     */
    public static void recordSale(String itemType, long paidPrice) {
        // Non-positive prices are rejected. This is why a 0 slot can mean "empty" in the buffer.
        if (itemType == null || paidPrice <= 0) return;
        // Nothing is kept in memory while the database is active, so in-memory samples cover only
        // inactive periods.
        if (DatabaseManager.isDatabaseActive()) return; // let DB handle it

        // Holds 64 slots per item. The 65th sale overwrites slot 0.
        long[] buf = IN_MEM_SAMPLES.computeIfAbsent(itemType, k -> new long[MAX_SAMPLES_PER_ITEM]);
        int cur = IN_MEM_CURSORS.getOrDefault(itemType, 0);
        // Samples never expire by time. The 7-day window applies only to the database path.
        buf[cur % MAX_SAMPLES_PER_ITEM] = paidPrice;
        // Keeps the cursor in 0..63.
        IN_MEM_CURSORS.put(itemType, (cur + 1) % MAX_SAMPLES_PER_ITEM);
    }

    /**
     * Get price statistics for an item over the last 7 days.
     * Uses database when active, falls back to in-memory ring buffer.
     */
    public static PriceStats getStats(String itemType) {
        if (DatabaseManager.isDatabaseActive()) {
            return getStatsFromDb(itemType);
        }
        // In-memory fallback
        long[] buf = IN_MEM_SAMPLES.get(itemType);
        if (buf == null) return PriceStats.empty();
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        int count = 0;
        for (long v : buf) {
            if (v > 0) {
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                count++;
            }
        }
        if (count == 0) return PriceStats.empty();
        // The average uses integer division. Samples 10 and 11 give avg 10.
        return new PriceStats(min, max, sum / count, count);
    }

    /**
     * Get the top N most traded item types by transaction count.
     * Uses database when active, falls back to in-memory counts.
     */
    public static Map<String, Integer> getTopTraded(int limit) {
        // Insertion order preserves the query's descending count order.
        Map<String, Integer> result = new LinkedHashMap<>();
        if (!DatabaseManager.isDatabaseActive()) {
            // In-memory fallback: count non-zero samples
            Map<String, Integer> counts = new HashMap<>();
            IN_MEM_SAMPLES.forEach((id, buf) -> {
                int c = 0;
                for (long v : buf) if (v > 0) c++;
                // Counts are capped at 64 per item; they are then ranked like the query's rows.
                if (c > 0) counts.put(id, c);
            });
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(limit).forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
            return result;
        }
        // sold_at is compared against epoch milliseconds.
        long windowStart = System.currentTimeMillis() - WINDOW_MS;
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                "SELECT item_type, COUNT(*) as cnt FROM arcadia_prestige_auction_sales_log " +
                "WHERE sold_at > ? GROUP BY item_type ORDER BY cnt DESC LIMIT ?")) {
            ps.setLong(1, windowStart);
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.put(rs.getString("item_type"), rs.getInt("cnt"));
                }
            }
        } catch (Exception e) {
            // On failure the caller gets whatever rows were read before the error, possibly none.
            LOGGER.error("[PriceHistory] getTopTraded failed", e);
        }
        return result;
    }

    // ── internals ───────────────────────────────────────────────────────

    private static PriceStats getStatsFromDb(String itemType) {
        long windowStart = System.currentTimeMillis() - WINDOW_MS;
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                "SELECT MIN(amount) as mn, MAX(amount) as mx, AVG(amount) as av, COUNT(*) as cnt " +
                "FROM arcadia_prestige_auction_sales_log " +
                "WHERE item_type = ? AND sold_at > ?")) {
            ps.setString(1, itemType);
            ps.setLong(2, windowStart);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt("cnt");
                    // COUNT(*) always returns a row. With no matches MIN, MAX and AVG are NULL, so
                    // count is checked first.
                    if (count == 0) return PriceStats.empty();
                    return new PriceStats(
                            rs.getLong("mn"),
                            rs.getLong("mx"),
                            (long) rs.getDouble("av"),
                            count);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[PriceHistory] Query failed for " + itemType, e);
        }
        return PriceStats.empty();
    }

    /** Statistics from recent sales. */
    public record PriceStats(long min, long max, long avg, int count) {
        /**
         * An all-zero record with count 0 is what isEmpty detects.
         */
        public static PriceStats empty() {
            return new PriceStats(0, 0, 0, 0);
        }

        public boolean isEmpty() {
            return count == 0;
        }
    }
}
