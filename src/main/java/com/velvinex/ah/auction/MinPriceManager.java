package com.velvinex.ah.auction;

import com.velvinex.lib.data.DatabaseManager;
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Manages minimum price limits for auction items.
 * 
 * <p>Dual-mode storage:</p>
 * <ul>
 *   <li><b>JSON mode</b> — stored in {@code config/arcadia/ah/min_prices.json}</li>
 *   <li><b>Database mode</b> — stored in {@code arcadia_ah_min_prices} table</li>
 * </ul>
 */
public final class MinPriceManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path JSON_PATH = Paths.get("config", "arcadia", "ah", "min_prices.json");

    /**
     * Reads are served only from this map. In JSON mode each save rewrites the whole file from it.
     */
    private static final Map<String, Long> cache = new ConcurrentHashMap<>();
    /**
     * Set once init has run and never reset. It stays true even if the backend load failed and
     * left the cache empty.
     */
    private static boolean loaded = false;

    private MinPriceManager() {}

    /**
     * Loads minimum prices from the appropriate backend.
     */
    public static void init(MinecraftServer server) {
        // Cleared first so a repeated init drops entries no longer in the backend. A failed load
        // leaves no limits at all.
        cache.clear();
        // The backend is chosen per call, not fixed at init. setMinPrice checks it again on every
        // write.
        if (isDatabaseMode()) {
            loadFromDatabase();
        } else {
            loadFromJson();
        }
        loaded = true;
        LOGGER.info("[AhMinPrice] Loaded {} minimum prices (backend: {})",
                cache.size(), isDatabaseMode() ? "database" : "json");
    }

    /**
     * Gets the minimum price for an item.
     * 
     * @param itemId item registry name (e.g., "minecraft:diamond")
     * @return minimum price, or 0 if no limit
     */
    public static long getMinPrice(String itemId) {
        // Items with no entry report 0, which callers treat as "no limit".
        return cache.getOrDefault(itemId, 0L);
    }

    /**
     * Sets the minimum price for an item.
     * 
     * @param itemId item registry name
     * @param minPrice minimum price (0 = remove limit)
     */
    public static void setMinPrice(String itemId, long minPrice) {
        // Zero and negative values both clear the limit, so this method only ever stores positive
        // limits.
        if (minPrice <= 0) {
            cache.remove(itemId);
            if (isDatabaseMode()) {
                // The cache changes before the async database write, so reads see the new value at
                // once. A database error is only logged, and the table then differs from the cache
                // until the next init.
                DatabaseManager.executeAsync(() -> deleteDb(itemId));
            } else {
                // JSON writes run synchronously on the caller's thread and rewrite every entry,
                // not just this one.
                saveToJson();
            }
        } else {
            cache.put(itemId, minPrice);
            if (isDatabaseMode()) {
                DatabaseManager.executeAsync(() -> insertDb(itemId, minPrice));
            } else {
                saveToJson();
            }
        }
    }

    /**
     * Gets all minimum price settings.
     * 
     * @return immutable map of (itemId → minPrice)
     */
    public static Map<String, Long> getAllMinPrices() {
        // Returns a snapshot. Later changes to the cache do not show in the returned map.
        return Map.copyOf(cache);
    }

    private static boolean isDatabaseMode() {
        return DatabaseManager.isDatabaseActive();
    }

    // ─── Database operations ───────────────────────────────────────────────────

    private static void loadFromDatabase() {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT item_id, min_price FROM arcadia_ah_min_prices");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Adds on top of the cleared cache. A SQL NULL min_price is read by JDBC as 0.
                cache.put(rs.getString("item_id"), rs.getLong("min_price"));
            }
        } catch (Exception e) {
            LOGGER.error("[AhMinPrice] Failed to load from database", e);
        }
    }

    private static void insertDb(String itemId, long minPrice) {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "REPLACE INTO arcadia_ah_min_prices (item_id, min_price) VALUES (?, ?)")) {
            ps.setString(1, itemId);
            ps.setLong(2, minPrice);
            ps.executeUpdate();
        } catch (Exception e) {
            LOGGER.error("[AhMinPrice] Failed to insert min price", e);
        }
    }

    private static void deleteDb(String itemId) {
        try (Connection conn = DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM arcadia_ah_min_prices WHERE item_id = ?")) {
            ps.setString(1, itemId);
            ps.executeUpdate();
        } catch (Exception e) {
            LOGGER.error("[AhMinPrice] Failed to delete min price", e);
        }
    }

    // ─── JSON operations ───────────────────────────────────────────────────────

    private static void loadFromJson() {
        // A missing file means no limits and is not an error.
        if (!Files.exists(JSON_PATH)) return;
        try (Reader r = Files.newBufferedReader(JSON_PATH)) {
            Map<String, Long> loaded = GSON.fromJson(r, new TypeToken<Map<String, Long>>() {}.getType());
            // Gson returns null for an empty file. An item with a null price has no limit.
            if (loaded != null) {
                loaded.forEach((id, price) -> { if (price != null) cache.put(id, price); });
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[AhMinPrice] Failed to load JSON", e);
        }
    }

    private static void saveToJson() {
        try {
            // Creates config/arcadia/ah on the first save.
            Files.createDirectories(JSON_PATH.getParent());
            try (Writer w = Files.newBufferedWriter(JSON_PATH)) {
                // Serialises a plain HashMap copy taken at this moment.
                GSON.toJson(new HashMap<>(cache), w);
            }
        } catch (IOException e) {
            LOGGER.error("[AhMinPrice] Failed to save JSON", e);
        }
    }

    /**
     * Checks if minimum price data has been loaded.
     */
    public static boolean isLoaded() {
        return loaded;
    }
}
