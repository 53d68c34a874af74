/*
 * Keeps blocked item ids with optional reasons in a concurrent map, loaded at init from either the
 * database table or the JSON file depending on whether the database is active. Lookups read only
 * the map. add and remove update the map first, then persist the change either asynchronously to
 * the database or synchronously by rewriting the whole JSON file. Before init or an add, lookups
 * find nothing.
 */
package com.velvinex.ah.auction;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Item blacklist with two backends, chosen by whether the database is active:
 *
 *   - DB mode: the {@code arcadia_ah_blacklist} table is the source of truth;
 *     {@link #cache} is its read-cache.
 *   - JSON fallback: {@code config/arcadia/ah/blacklist.json} is the truth
 *     and {@link #cache} is its in-memory mirror, flushed on add/remove.
 *
 * Lookups only consult {@link #cache}, whichever backend is in use.
 *
 * JSON layout: { itemId -> reason }. Reason is stored as an empty string
 * when none was given.
 */
public final class BlacklistManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty-printed output writes the JSON with one entry per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path JSON_PATH = Paths.get("config/arcadia/ah/blacklist.json");
    /**
     * Values are never null, because every path that stores a reason turns null into an empty
     * string, and ConcurrentHashMap rejects null values.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();
    private static boolean loaded = false;

    private BlacklistManager() {}

    public static void init(MinecraftServer server) {
        // Clearing first makes a repeated init replace the entries rather than merge them.
        cache.clear();
        if (isDatabaseMode()) loadFromDatabase();
        else loadFromJson();
        // Set even when the backend load failed and logged an error.
        loaded = true;
        LOGGER.info("[AhBlacklist] Loaded {} blacklisted items (backend: {})",
                cache.size(), isDatabaseMode() ? "database" : "json");
    }

    // ── Public API (identical across backends) ───────────────────────

    public static boolean isBlacklisted(String itemId) {
        // The null check is needed because ConcurrentHashMap.containsKey throws on a null key.
        return itemId != null && cache.containsKey(itemId);
    }

    public static String getReason(String itemId) {
        // Returns an empty string both for an item that is not listed and for one listed without a
        // reason.
        return cache.getOrDefault(itemId, "");
    }

    public static void add(String itemId, String reason, String addedBy) {
        if (itemId == null || itemId.isEmpty()) return;
        // Adding an id that already exists overwrites its reason; the database row is written with
        // REPLACE, or the JSON file is rewritten.
        cache.put(itemId, reason == null ? "" : reason);
        if (isDatabaseMode()) {
            String r = reason == null ? "" : reason;
            // The timestamp and reason are captured now, so the async write records when the add
            // was made rather than when the write runs.
            long now = System.currentTimeMillis();
            com.velvinex.lib.data.DatabaseManager.executeAsync(() ->
                insertDb(itemId, r, addedBy, now));
        } else {
            saveToJson();
        }
    }

    public static boolean remove(String itemId) {
        // Returns false without touching storage when the id was not present.
        if (cache.remove(itemId) == null) return false;
        if (isDatabaseMode()) {
            com.velvinex.lib.data.DatabaseManager.executeAsync(() -> deleteDb(itemId));
        } else {
            saveToJson();
        }
        return true;
    }

    /**
     * Both return copies, so later cache changes don't show in them, and callers can't change the
     * cache through them.
     */
    public static Set<String> getAll() { return Set.copyOf(cache.keySet()); }
    public static Map<String, String> getAllWithReasons() { return Map.copyOf(cache); }
    public static boolean isLoaded() { return loaded; }

    // ── Backend selector ─────────────────────────────────────────────

    private static boolean isDatabaseMode() {
        // Checked afresh on each call, so if the database state changes, later writes go to the
        // other backend.
        return com.velvinex.lib.data.DatabaseManager.isDatabaseActive();
    }

    // ── Database mode ────────────────────────────────────────────────

    private static void loadFromDatabase() {
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT item_id, reason FROM arcadia_ah_blacklist");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A null reason column becomes an empty string.
                cache.put(rs.getString("item_id"),
                          rs.getString("reason") == null ? "" : rs.getString("reason"));
            }
        } catch (Exception e) {
            // On failure the cache keeps whatever rows were read before the error.
            LOGGER.error("[AhBlacklist] Failed to load from database", e);
        }
    }

    private static void insertDb(String itemId, String reason, String addedBy, long addedAt) {
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "REPLACE INTO arcadia_ah_blacklist (item_id, reason, added_by, added_at) VALUES (?, ?, ?, ?)")) {
            ps.setString(1, itemId);
            ps.setString(2, reason);
            ps.setString(3, addedBy);
            ps.setLong(4, addedAt);
            ps.executeUpdate();
        } catch (Exception e) { LOGGER.error("[AhBlacklist] Failed to insert blacklist entry", e); }
    }

    private static void deleteDb(String itemId) {
        try (Connection conn = com.velvinex.lib.data.DatabaseManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "DELETE FROM arcadia_ah_blacklist WHERE item_id = ?")) {
            ps.setString(1, itemId);
            ps.executeUpdate();
        } catch (Exception e) { LOGGER.error("[AhBlacklist] Failed to delete blacklist entry", e); }
    }

    // ── JSON fallback mode ───────────────────────────────────────────

    private static void loadFromJson() {
        // A missing file means an empty blacklist.
        if (!Files.exists(JSON_PATH)) return;
        try (Reader r = Files.newBufferedReader(JSON_PATH)) {
            Map<String, String> loaded = GSON.fromJson(r,
                new TypeToken<Map<String, String>>() {}.getType());
            // Gson returns null for an empty file, hence the guard. A null reason becomes "", as
            // the map cannot hold null values.
            if (loaded != null) loaded.forEach((id, reason) -> cache.put(id, reason == null ? "" : reason));
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[AhBlacklist] Failed to load JSON", e);
        }
    }

    private static void saveToJson() {
        try {
            Files.createDirectories(JSON_PATH.getParent());
            try (Writer w = Files.newBufferedWriter(JSON_PATH)) {
                // The cache is copied into a HashMap and the whole file is rewritten on every add
                // or remove.
                GSON.toJson(new HashMap<>(cache), w);
            }
        } catch (IOException e) {
            // A failed write is only logged; the cache keeps the change.
            LOGGER.error("[AhBlacklist] Failed to save JSON", e);
        }
    }
}
