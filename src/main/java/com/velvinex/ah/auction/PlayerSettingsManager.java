package com.velvinex.ah.auction;

import com.velvinex.ah.config.AhConfig;
import com.velvinex.lib.data.DatabaseManager;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Per-player auction preferences.
 *
 * <p>Currently exposes exactly one setting — the broadcast message template
 * a seller wants pushed to the server when their listing sells.  Reads hit a
 * write-through cache so the broadcast path never waits on the database.</p>
 *
 * <p>Templates are <b>plain-text</b> with three placeholders that the
 * renderer substitutes:</p>
 *
 * <ul>
 *   <li>{@code {seller}} — seller's display name</li>
 *   <li>{@code {item}}   — item's display name (already a styled Component)</li>
 *   <li>{@code {price}}  — formatted price</li>
 * </ul>
 *
 * <p>Any other {@code {…}} token is left verbatim.</p>
 */
public final class PlayerSettingsManager {

    private PlayerSettingsManager() {}

    /**
     * Cached templates per player; an empty Optional means no custom template
     * (or a lookup still in flight).
     */
    private static final ConcurrentHashMap<UUID, Optional<String>> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns the cached broadcast template, or {@code null} if the player
     * hasn't set a custom one.  On a cache miss the lookup is scheduled
     * asynchronously and {@code null} is returned, so the default is used
     * until the fetched value arrives in the cache.
     */
    public static String getCachedTemplate(UUID playerUuid) {
        // A null from get means the player was never looked up. Any Optional, even an empty one,
        // is a cached answer.
        Optional<String> cached = CACHE.get(playerUuid);
        if (cached != null) return cached.orElse(null);

        // Miss — schedule fetch and cache the negative result so we don't
        // hammer the DB on every broadcast.
        CACHE.put(playerUuid, Optional.empty());
        // The placeholder is already in the cache, so broadcasts during the fetch use the default
        // and do not queue more lookups. The fetched value only fills that placeholder, so a
        // template set in the meantime is kept.
        DatabaseManager.executeAsync(() -> {
            String t = AuctionDatabase.fetchSellTemplate(playerUuid);
            CACHE.replace(playerUuid, Optional.empty(), Optional.ofNullable(t));
        });
        return null;
    }

    /**
     * Sets (or clears, when {@code template} is null/blank) the player's
     * broadcast template.  Updates the cache first, then writes through to
     * the database asynchronously.
     */
    public static void setTemplate(UUID playerUuid, String template) {
        // Blank input comes back as null, so the cache stores an empty Optional and null is passed
        // to the save.
        String sanitised = sanitize(template);
        // The cache is updated before the async save, so the next broadcast already uses the new
        // template.
        CACHE.put(playerUuid, Optional.ofNullable(sanitised));
        DatabaseManager.executeAsync(() -> AuctionDatabase.saveSellTemplate(playerUuid, sanitised));
    }

    /**
     * Strips §-codes and newlines/control codes, trims whitespace, and
     * clamps the length.  Returns null when the input is empty so the caller
     * can treat it as "unset".
     */
    public static String sanitize(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        // Whitespace-only input counts as "unset", the same as null.
        if (trimmed.isEmpty()) return null;

        StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Drop a §-prefixed pair entirely so users can never embed colour
            // codes.
            if (c == '§') {
                // Skips the § and the character after it, so "a§cb" becomes "ab". A lone trailing
                // § is dropped by itself.
                if (i + 1 < trimmed.length()) i++;
                continue;
            }
            // Drop other control chars (newline, tab, NUL, ESC, etc.).
            if (c < 0x20) continue;
            sb.append(c);
        }
        String clean = sb.toString();
        // The limit is never below 16. A configured 10 still allows 16 characters.
        int max = Math.max(16, AhConfig.BROADCAST_MAX_LENGTH);
        // Length is checked after stripping, so removed codes don't count. Input that was entirely
        // codes, such as "§a", counts as "unset" too.
        if (clean.isEmpty()) return null;
        if (clean.length() > max) clean = clean.substring(0, max);
        return clean;
    }

    /**
     * Renders the seller's custom template, or the default translatable
     * message when none is set.
     *
     * @param sellerName  display name for {@code {seller}}
     * @param itemName    pre-styled item display name for {@code {item}}
     * @param priceFormatted pre-formatted price for {@code {price}}
     * @return the rendered Component, ready to broadcast
     */
    public static MutableComponent renderBroadcast(UUID sellerUuid, String sellerName,
                                                    Component itemName, Component priceFormatted) {
        // A cache miss here starts the async fetch, so a seller's first broadcast uses the default
        // message.
        String template = getCachedTemplate(sellerUuid);
        if (template == null) {
            return Component.translatable("arcadia_ah.broadcast.default",
                    sellerName, itemName, priceFormatted);
        }
        return renderTemplate(template, sellerName, itemName, priceFormatted);
    }

    /**
     * Substitute {@code {seller}}, {@code {item}} and {@code {price}} tokens
     * into the template.  Unknown tokens are emitted verbatim.
     */
    static MutableComponent renderTemplate(String template, String sellerName,
                                            Component itemName, Component priceFormatted) {
        MutableComponent out = Component.empty();
        int i = 0;
        StringBuilder buf = new StringBuilder();
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c == '{') {
                // indexOf returns -1 when no '}' follows, so an unclosed '{' fails this test and
                // is copied literally.
                int end = template.indexOf('}', i + 1);
                if (end > i) {
                    // The token runs to the first '}'. "{a{item}" yields the token "a{item", which
                    // is unknown and kept verbatim.
                    String token = template.substring(i + 1, end);
                    switch (token) {
                        // Pending literal text is flushed before each component so the output
                        // keeps template order.
                        case "seller" -> { flush(out, buf); out.append(sellerName); }
                        case "item"   -> { flush(out, buf); out.append(itemName); }
                        case "price"  -> { flush(out, buf); out.append(priceFormatted); }
                        // Unknown tokens stay in the text buffer rather than becoming components.
                        default -> buf.append('{').append(token).append('}');
                    }
                    i = end + 1;
                    continue;
                }
            }
            buf.append(c);
            i++;
        }
        flush(out, buf);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder buf) {
        if (buf.length() == 0) return;
        out.append(Component.literal(buf.toString()));
        buf.setLength(0);
    }

    /**
     * Drop a player's cache entry so it is reloaded lazily on the next
     * lookup.
     */
    public static void evict(UUID playerUuid) {
        CACHE.remove(playerUuid);
    }
}
