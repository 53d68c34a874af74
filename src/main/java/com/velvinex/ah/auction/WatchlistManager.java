/*
 * Keeps each player's watched item ids, stored lowercased by add, each with a price ceiling, in
 * concurrent maps in memory, and mirrors every change to storage. add, remove and clear edit
 * memory first and then write out, either by queuing a row-level database statement through
 * DatabaseManager.executeAsync or by rewriting the whole JSON file on the calling thread. init
 * empties memory and reloads it from whichever backend DatabaseManager reports as active.
 * notifyNewListing checks a new listing against every watcher's lines and messages the online ones
 * it matches, throttled by a per-player timestamp map that pruneNotifyCooldowns trims.
 */
package com.velvinex.ah.auction;

import com.velvinex.ah.config.AhConfig;
import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.economy.EconomyService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Buyer-side wanted-ads: a player names an item id and the most they will pay,
 * and when a new listing falls inside that bound they get a chat ping.
 *
 * <h3>Storage</h3>
 * A database table when a backend is active, one JSON file otherwise.
 */
public final class WatchlistManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing writes the saved file indented, one entry per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory; saveToJson creates the
     * parent directories when it first writes.
     */
    private static final Path JSON_PATH =
            Paths.get("config/arcadia/ah/watchlist.json");

    /** player -> (itemId -> maxPrice). maxPrice {@code <= 0} means any price. */
    private static final Map<UUID, Map<String, Long>> watches = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last ping sent to each player, keyed by player only, so a ping for
     * one item also holds back pings for every other item until the cooldown passes.
     */
    private static final Map<UUID, Long> lastNotify = new ConcurrentHashMap<>();

    /**
     * Set by init and read through isLoaded; nothing shown resets it.
     */
    private static boolean loaded = false;

    private WatchlistManager() {}

    public static void init(MinecraftServer server) {
        // Clearing first means a second init replaces the in-memory state instead of merging
        // stored rows into it.
        watches.clear();
        if (isDatabaseMode()) loadFromDatabase(); else loadFromJson();
        loaded = true;
        LOGGER.info("[AhWatchlist] Loaded watches for {} player(s) (backend: {})",
                watches.size(), isDatabaseMode() ? "database" : "json");
    }

    public static boolean isLoaded() { return loaded; }

    /**
     * Hands out an immutable snapshot, so callers can't edit the live map; an unknown player gets
     * an empty map.
     */
    public static Map<String, Long> getWatches(UUID playerUuid) {
        Map<String, Long> own = watches.get(playerUuid);
        return own == null ? Map.of() : Map.copyOf(own);
    }

    /**
     * Reads the live map's size without copying it, for cheap checks against the entry cap.
     */
    public static int count(UUID playerUuid) {
        Map<String, Long> own = watches.get(playerUuid);
        return own == null ? 0 : own.size();
    }

    /**
     * DISABLED is also returned for a null or blank item id, not only when the feature is switched
     * off.
     */
    public enum AddResult { ADDED, UPDATED, LIMIT_REACHED, DISABLED }

    /** Add to the watchlist, or update the ceiling on a line already held. */
    public static AddResult add(UUID playerUuid, String itemId, long maxPrice) {
        if (!AhConfig.WATCHLIST_ENABLED) return AddResult.DISABLED;
        if (itemId == null || itemId.isBlank()) return AddResult.DISABLED;

        // Normalized the same way in remove, so "  Minecraft:Diamond " and "minecraft:diamond"
        // name one line.
        String key = itemId.trim().toLowerCase();
        // A negative ceiling becomes 0, which notifyNewListing reads as any price: -5 is stored as
        // 0.
        long ceiling = Math.max(0, maxPrice);

        // Per-player maps are concurrent too, so notifyNewListing can read them while commands
        // edit them.
        Map<String, Long> own = watches.computeIfAbsent(
                playerUuid, k -> new ConcurrentHashMap<>());

        boolean existing = own.containsKey(key);
        // The cap only blocks new keys: with a cap of 10 and 10 lines held, re-adding one of them
        // still succeeds and returns UPDATED.
        if (!existing && own.size() >= AhConfig.WATCHLIST_MAX_ENTRIES) {
            return AddResult.LIMIT_REACHED;
        }

        own.put(key, ceiling);
        persist(playerUuid, key, ceiling, false);
        return existing ? AddResult.UPDATED : AddResult.ADDED;
    }

    /**
     * Returns false, and writes nothing, when the player had no line for that key.
     */
    public static boolean remove(UUID playerUuid, String itemId) {
        if (itemId == null) return false;
        String key = itemId.trim().toLowerCase();
        Map<String, Long> own = watches.get(playerUuid);
        if (own == null || own.remove(key) == null) return false;
        // Dropping an emptied player map keeps watches limited to players with at least one line,
        // which shortens notify scans and the JSON output.
        if (own.isEmpty()) watches.remove(playerUuid);
        // The price argument is ignored on delete.
        persist(playerUuid, key, 0, true);
        return true;
    }

    /**
     * Removes the player's whole map at once and returns how many lines it held; the database gets
     * a single DELETE for every row, while JSON mode rewrites the file without that player.
     */
    public static int clear(UUID playerUuid) {
        Map<String, Long> own = watches.remove(playerUuid);
        if (own == null || own.isEmpty()) return 0;
        int removed = own.size();
        if (isDatabaseMode()) {
            DatabaseManager.executeAsync(() -> deleteAllDb(playerUuid));
        } else {
            saveToJson();
        }
        return removed;
    }

    /**
     * Database mode queues one REPLACE or DELETE for the changed row; JSON mode rewrites the full
     * file synchronously whatever changed.
     */
    private static void persist(UUID playerUuid, String itemId, long maxPrice,
                                boolean delete) {
        if (isDatabaseMode()) {
            DatabaseManager.executeAsync(() -> {
                if (delete) deleteDb(playerUuid, itemId);
                else insertDb(playerUuid, itemId, maxPrice);
            });
        } else {
            saveToJson();
        }
    }

    /**
     * Ping anyone whose line a new listing just fell inside of.
     */
    public static void notifyNewListing(MinecraftServer server, AuctionListing listing) {
        if (!AhConfig.WATCHLIST_ENABLED || server == null || listing == null) return;
        // Lowercased to match the keys add stores.
        String itemId = listing.itemType() == null ? "" : listing.itemType().toLowerCase();
        if (itemId.isEmpty() || watches.isEmpty()) return;

        // One timestamp for the whole pass, so every ping sent by this call records the same time.
        long now = System.currentTimeMillis();

        for (Map.Entry<UUID, Map<String, Long>> e : watches.entrySet()) {
            UUID watcher = e.getKey();
            // Sellers are never pinged about their own listing.
            if (watcher.equals(listing.sellerUuid())) continue;

            // With a ceiling of 500, a listing at 450 passes and one at 600 is skipped; a ceiling
            // of 0 passes any price.
            Long ceiling = e.getValue().get(itemId);
            if (ceiling == null) continue;

            // 0 means the watcher will take it at any price.
            if (ceiling > 0 && listing.price() > ceiling) continue;

            // Offline watchers are skipped before the cooldown is touched, so they keep their
            // chance at the next matching listing.
            ServerPlayer player = server.getPlayerList().getPlayer(watcher);
            if (player == null) continue;

            // With a 60000 ms cooldown and a ping at time t, a match at t+30000 is skipped and one
            // at t+60000 is sent, because the comparison is strictly less-than.
            Long last = lastNotify.get(watcher);
            if (last != null
                    && now - last < AhConfig.WATCHLIST_NOTIFY_COOLDOWN_MS) continue;
            // Recorded before sending, so the cooldown starts with this ping.
            lastNotify.put(watcher, now);

            // Message arguments in order: item display name, formatted price, seller name.
            player.sendSystemMessage(Component.translatable("arcadia_ah.watch.hit",
                    listing.itemDisplayName(),
                    EconomyService.formatPriceComponent(listing.price()),
                    listing.sellerName()));
        }
    }

    /**
     * Keep {@link #lastNotify} from growing without bound as players come and
     * go. A stale cooldown is worthless, so anything past its window is
     * dropped — the memory then scales with recent activity, not with the
     * number of players the server has ever seen.
     */
    public static void pruneNotifyCooldowns() {
        long now = System.currentTimeMillis();
        // The 1000 ms floor keeps the window positive when the cooldown is configured as 0 or
        // less. Because the window is never shorter than the cooldown, an entry pruned here had
        // already stopped blocking pings.
        long window = Math.max(AhConfig.WATCHLIST_NOTIFY_COOLDOWN_MS, 1_000L);
        lastNotify.entrySet().removeIf(e -> now - e.getValue() > window);
    }

    /**
     * Checked on every call, so each write goes to whichever backend is active at that moment.
     */
    private static boolean isDatabaseMode() { return DatabaseManager.isDatabaseActive(); }

    /**
     * Copies every row into memory. A row with an unparseable player_uuid is skipped on its own;
     * any other failure is logged, and rows read before it stay loaded.
     */
    private static void loadFromDatabase() {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT player_uuid, item_id, max_price FROM arcadia_ah_watchlist");
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                try {
                    UUID player = UUID.fromString(rs.getString("player_uuid"));
                    watches.computeIfAbsent(player, k -> new ConcurrentHashMap<>())
                            .put(rs.getString("item_id"), rs.getLong("max_price"));
                } catch (IllegalArgumentException malformed) {
                    LOGGER.warn("[AhWatchlist] Skipping row with malformed player_uuid");
                }
            }
        } catch (Exception e) {
            LOGGER.error("[AhWatchlist] Failed to load from database", e);
        }
    }

    /**
     * Runs on the executeAsync worker; a failure is logged and not retried, so memory keeps the
     * change even when the table does not.
     */
    private static void insertDb(UUID playerUuid, String itemId, long maxPrice) {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "REPLACE INTO arcadia_ah_watchlist "
                             + "(player_uuid, item_id, max_price, created_at) "
                             + "VALUES (?, ?, ?, ?)")) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, itemId);
            ps.setLong(3, maxPrice);
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (Exception e) {
            LOGGER.error("[AhWatchlist] Failed to insert watch", e);
        }
    }

    /**
     * Removes the single row for this player and item id; failures are only logged.
     */
    private static void deleteDb(UUID playerUuid, String itemId) {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM arcadia_ah_watchlist WHERE player_uuid = ? AND item_id = ?")) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, itemId);
            ps.executeUpdate();
        } catch (Exception e) {
            LOGGER.error("[AhWatchlist] Failed to delete watch", e);
        }
    }

    /**
     * Removes every row for the player in one statement; failures are only logged.
     */
    private static void deleteAllDb(UUID playerUuid) {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM arcadia_ah_watchlist WHERE player_uuid = ?")) {
            ps.setString(1, playerUuid.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            LOGGER.error("[AhWatchlist] Failed to clear watches", e);
        }
    }

    /**
     * A missing file leaves the watchlist empty. Gson parses the whole file before any entry is
     * copied, so on a parse error nothing is loaded. Players with null or empty maps and keys that
     * are not UUIDs are skipped one by one.
     */
    private static void loadFromJson() {
        if (!Files.exists(JSON_PATH)) return;
        try (Reader r = Files.newBufferedReader(JSON_PATH)) {
            Map<String, Map<String, Long>> raw = GSON.fromJson(r,
                    new TypeToken<Map<String, Map<String, Long>>>() {}.getType());
            // Gson returns null for an empty file.
            if (raw == null) return;
            raw.forEach((uuid, entries) -> {
                if (entries == null || entries.isEmpty()) return;
                try {
                    watches.put(UUID.fromString(uuid),
                            new ConcurrentHashMap<>(entries));
                } catch (IllegalArgumentException malformed) {
                    LOGGER.warn("[AhWatchlist] Skipping JSON entry with malformed UUID: {}", uuid);
                }
            });
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[AhWatchlist] Failed to load JSON", e);
        }
    }

    /**
     * Snapshots each player's map into a plain HashMap and overwrites the whole file; on an
     * IOException the error is logged and memory is left as it was.
     */
    private static void saveToJson() {
        try {
            Files.createDirectories(JSON_PATH.getParent());
            Map<String, Map<String, Long>> raw = new HashMap<>();
            watches.forEach((uuid, entries) -> raw.put(uuid.toString(), new HashMap<>(entries)));
            try (Writer w = Files.newBufferedWriter(JSON_PATH)) {
                GSON.toJson(raw, w);
            }
        } catch (IOException e) {
            LOGGER.error("[AhWatchlist] Failed to save JSON", e);
        }
    }
}
