/*
 * Stores and reads auction data in one of two interchangeable modes chosen on every call: MariaDB
 * tables through JDBC, or synchronized in-memory collections when no database is active. Listings,
 * mailbox entries, sell templates and the sales log each have insert, read and delete operations
 * written for both modes. Closing an auction (returning an expired item, or paying out a won sale)
 * is done as one transaction, so the listing leaves the store together with its mailbox entries.
 * init must run first, because it sets the registries that item SNBT is parsed against and creates
 * the tables.
 */
package com.velvinex.ah.auction;

import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Couche de données de l'Hôtel des Ventes : enchères, boîte aux lettres,
 * réglages des joueurs et journal des ventes.
 *
 * <p>Deux modes, choisis comme pour les autres managers par
 * {@link DatabaseManager#isDatabaseActive()} : les tables MariaDB quand une
 * base est configurée, sinon des magasins en mémoire (les données "debug")
 * au comportement identique.</p>
 */
public final class AuctionDatabase {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Une ligne du journal des ventes, vue par le vendeur. */
    public record SalesRecord(long soldAt, String buyerName, String itemType, long amount) {}

    /** Une vente complète du journal, pour le classement des vendeurs. */
    public record SaleRow(UUID sellerUuid, String sellerName, UUID buyerUuid, String buyerName,
                          String itemType, long amount, long soldAt) {}

    /**
     * Run in order by init on every start. IF NOT EXISTS makes re-running them harmless. Besides
     * the four tables this class fills, it also creates the bid, blacklist, minimum-price,
     * watchlist and audit tables.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS arcadia_ah_listings (listing_id VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "server_id VARCHAR(64) NOT NULL, seller_uuid VARCHAR(36) NOT NULL, seller_name VARCHAR(32) NOT NULL, "
            + "item_nbt TEXT NOT NULL, item_display_name VARCHAR(256) NOT NULL, item_type VARCHAR(128) NOT NULL, "
            + "category VARCHAR(32) NOT NULL, price BIGINT NOT NULL, listed_at BIGINT NOT NULL, "
            + "expires_at BIGINT NOT NULL, featured BOOLEAN NOT NULL DEFAULT FALSE, featured_until BIGINT NOT NULL DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_mailbox (entry_id VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "recipient_uuid VARCHAR(36) NOT NULL, type VARCHAR(16) NOT NULL, item_nbt TEXT, "
            + "coins BIGINT NOT NULL DEFAULT 0, reason VARCHAR(512), created_at BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_player_settings (player_uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "sell_template VARCHAR(256))",
        "CREATE TABLE IF NOT EXISTS arcadia_prestige_auction_sales_log (sale_id VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "seller_uuid VARCHAR(36) NOT NULL, seller_name VARCHAR(32) NOT NULL, buyer_uuid VARCHAR(36) NOT NULL, "
            + "buyer_name VARCHAR(32) NOT NULL, item_type VARCHAR(128) NOT NULL, amount BIGINT NOT NULL, "
            + "sold_at BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_bids (listing_id VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "bidder_uuid VARCHAR(36) NOT NULL, bidder_name VARCHAR(32) NOT NULL, amount BIGINT NOT NULL, "
            + "placed_at BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_blacklist (item_id VARCHAR(128) NOT NULL PRIMARY KEY, "
            + "reason VARCHAR(256), added_by VARCHAR(64), added_at BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_min_prices (item_id VARCHAR(128) NOT NULL PRIMARY KEY, "
            + "min_price BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_watchlist (player_uuid VARCHAR(36) NOT NULL, "
            + "item_id VARCHAR(128) NOT NULL, max_price BIGINT NOT NULL, created_at BIGINT NOT NULL, "
            + "PRIMARY KEY (player_uuid, item_id))",
        "CREATE TABLE IF NOT EXISTS arcadia_ah_audit (audit_id VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "actor_uuid VARCHAR(36) NOT NULL, actor_name VARCHAR(32) NOT NULL, action VARCHAR(32) NOT NULL, "
            + "target VARCHAR(128) NOT NULL, details VARCHAR(256) NOT NULL, at BIGINT NOT NULL)"
    };

    // ── Magasins en mémoire (mode sans base) ; verrou : la classe ─────────────
    private static final Map<UUID, AuctionListing> MEM_LISTINGS = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so the in-memory mailbox is read back in the order
     * entries were added.
     */
    private static final Map<UUID, MailboxEntry> MEM_MAILBOX = new LinkedHashMap<>();
    /**
     * Sell templates by player; a missing key means no template.
     */
    private static final Map<UUID, String> MEM_TEMPLATES = new LinkedHashMap<>();
    /**
     * Sales appended in completion order. memHistory reverses this order to return the newest
     * first.
     */
    private static final List<SaleRow> MEM_SALES = new ArrayList<>();

    /** Registres du serveur, pour relire les objets stockés en SNBT. */
    private static HolderLookup.Provider registries = RegistryAccess.EMPTY;

    /**
     * Only static helpers, so no instances.
     */
    private AuctionDatabase() {}

    /** Crée les tables au démarrage du serveur (mode base uniquement). */
    public static void init(MinecraftServer server) {
        // Set before the mode check so that parseItem works in memory mode too. Until then it is
        // RegistryAccess.EMPTY.
        registries = server.registryAccess();
        if (!DatabaseManager.isDatabaseActive()) {
            LOGGER.info("[AhDatabase] No database active — auction data kept in memory");
            return;
        }
        // Try-with-resources closes the statement and connection. A failure is only logged, so
        // later SQL calls fail one by one and log their own errors.
        try (Connection conn = DatabaseManager.getConnection(); Statement st = conn.createStatement()) {
            for (String ddl : SCHEMA) st.execute(ddl);
            LOGGER.info("[AhDatabase] Tables ready");
        } catch (SQLException e) {
            LOGGER.error("[AhDatabase] Failed to create tables", e);
        }
    }

    // ── Enchères ──────────────────────────────────────────────────────────────

    public static boolean insertListing(AuctionListing l) {
        // put overwrites a listing with the same id. The memory path always reports success.
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) { MEM_LISTINGS.put(l.listingId(), l); }
            return true;
        }
        // update returns true when at least one row was written. An SQL failure gives false, which
        // makes listItem refuse the sale.
        return update("INSERT INTO arcadia_ah_listings (listing_id, server_id, seller_uuid, seller_name, item_nbt, "
                + "item_display_name, item_type, category, price, listed_at, expires_at, featured, featured_until) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                l.listingId().toString(), l.serverId(), l.sellerUuid().toString(), l.sellerName(), l.itemNbt(),
                l.itemDisplayName(), l.itemType(), l.category(), l.price(), l.listedAt(), l.expiresAt(),
                l.featured(), l.featuredUntil());
    }

    /** Toutes les enchères encore en magasin (les expirées attendent le balayage). */
    public static List<AuctionListing> loadListings() {
        if (!DatabaseManager.isDatabaseActive()) {
            // Returns a copy made under the class lock, so callers can iterate it without holding
            // the lock.
            synchronized (AuctionDatabase.class) { return new ArrayList<>(MEM_LISTINGS.values()); }
        }
        // A row with a malformed UUID makes UUID.fromString throw. query catches that and returns
        // only the rows mapped before it.
        return query("SELECT * FROM arcadia_ah_listings", rs -> new AuctionListing(
                UUID.fromString(rs.getString("listing_id")), rs.getString("server_id"),
                UUID.fromString(rs.getString("seller_uuid")), rs.getString("seller_name"),
                rs.getString("item_nbt"), rs.getString("item_display_name"), rs.getString("item_type"),
                rs.getString("category"), rs.getLong("price"), rs.getLong("listed_at"),
                rs.getLong("expires_at"), rs.getBoolean("featured"), rs.getLong("featured_until")));
    }

    public static boolean updateFeatured(AuctionListing l) {
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) {
                // Replaces the whole stored record, and gives false when the listing is gone. The
                // SQL branch changes only the two featured columns, and update gives false if no
                // row matched.
                return MEM_LISTINGS.computeIfPresent(l.listingId(), (id, old) -> l) != null;
            }
        }
        return update("UPDATE arcadia_ah_listings SET featured = ?, featured_until = ? WHERE listing_id = ?",
                l.featured(), l.featuredUntil(), l.listingId().toString());
    }

    public static boolean listingExists(UUID listingId) {
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) { return MEM_LISTINGS.containsKey(listingId); }
        }
        // A failed query also yields an empty list, so errors read as "does not exist".
        return !query("SELECT listing_id FROM arcadia_ah_listings WHERE listing_id = ?",
                rs -> rs.getString(1), listingId.toString()).isEmpty();
    }

    /**
     * Rend une enchère expirée sans offre : l'objet part dans la boîte aux lettres
     * du vendeur et l'enchère quitte le magasin, en une seule transaction.
     */
    public static boolean returnExpiredTx(UUID listingId, MailboxEntry itemReturn) {
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) {
                // A listing already removed by another path returns false before the mailbox is
                // touched, so the item is never returned twice.
                if (MEM_LISTINGS.remove(listingId) == null) return false;
                MEM_MAILBOX.put(itemReturn.entryId(), itemReturn);
                return true;
            }
        }
        // && short-circuits. If no listing row was deleted, the mailbox insert is skipped and
        // transaction rolls back.
        return transaction(conn -> deleteListing(conn, listingId) && insertMailbox(conn, itemReturn));
    }

    /**
     * Clôt une enchère gagnée en une transaction : suppression de l'enchère et de
     * son offre, objet au gagnant, pièces au vendeur, ligne au journal des ventes.
     * Renvoie false, sans rien écrire, si une étape échoue.
     */
    public static boolean finalizeWonAuctionTx(UUID listingId, MailboxEntry itemDelivery, MailboxEntry sellerPay,
                                               UUID sellerUuid, String sellerName, UUID buyerUuid,
                                               long amount, String itemType) {
        // The buyer's name comes from the current high bid only when that bid belongs to
        // buyerUuid; otherwise the log stores "?".
        BidManager.Bid bid = BidManager.getHighBid(listingId);
        String buyerName = bid != null && bid.bidderUuid().equals(buyerUuid) ? bid.bidderName() : "?";
        // One timestamp, used both for the memory row and for sold_at in the SQL row.
        SaleRow sale = new SaleRow(sellerUuid, sellerName, buyerUuid, buyerName, itemType, amount,
                System.currentTimeMillis());
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) {
                // If the listing is already gone, nothing is delivered, paid or logged.
                if (MEM_LISTINGS.remove(listingId) == null) return false;
                MEM_MAILBOX.put(itemDelivery.entryId(), itemDelivery);
                MEM_MAILBOX.put(sellerPay.entryId(), sellerPay);
                MEM_SALES.add(sale);
                return true;
            }
        }
        return transaction(conn -> {
            // Deleting the listing first guards against a second close: if another call already
            // removed it, this returns false and everything rolls back.
            if (!deleteListing(conn, listingId)) return false;
            // Its row count is not checked, so a missing bid row does not stop the close.
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM arcadia_ah_bids WHERE listing_id = ?")) {
                bind(ps, listingId.toString());
                ps.executeUpdate();
            }
            // Both the item delivery and the seller payment must insert one row each, or the whole
            // close is undone.
            if (!insertMailbox(conn, itemDelivery) || !insertMailbox(conn, sellerPay)) return false;
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO arcadia_prestige_auction_sales_log "
                    + "(sale_id, seller_uuid, seller_name, buyer_uuid, buyer_name, item_type, amount, sold_at) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                // Each sale row gets a fresh random id. sold_at reuses the timestamp of the memory
                // SaleRow.
                bind(ps, UUID.randomUUID().toString(), sellerUuid.toString(), sellerName, buyerUuid.toString(),
                        buyerName, itemType, amount, sale.soldAt());
                // Commit happens only when exactly one log row was written.
                return ps.executeUpdate() == 1;
            }
        });
    }

    // ── Boîte aux lettres ─────────────────────────────────────────────────────

    public static boolean insertMailbox(MailboxEntry e) {
        if (!DatabaseManager.isDatabaseActive()) {
            // The memory insert always succeeds and replaces any entry with the same id.
            synchronized (AuctionDatabase.class) { MEM_MAILBOX.put(e.entryId(), e); }
            return true;
        }
        // Even a single insert goes through transaction, so a failure rolls back and returns
        // false.
        return transaction(conn -> insertMailbox(conn, e));
    }

    /** Toutes les entrées d'un destinataire, des plus anciennes aux plus récentes. */
    public static List<MailboxEntry> fetchMailbox(UUID recipient) {
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) {
                // toList builds the result while the lock is held, so later mailbox changes do not
                // affect it.
                return MEM_MAILBOX.values().stream().filter(e -> e.recipientUuid().equals(recipient)).toList();
            }
        }
        // Ordered by created_at, oldest first. Rows that fail mapping cut the list short, as query
        // describes.
        return query("SELECT * FROM arcadia_ah_mailbox WHERE recipient_uuid = ? ORDER BY created_at", rs ->
                new MailboxEntry(UUID.fromString(rs.getString("entry_id")), UUID.fromString(rs.getString("recipient_uuid")),
                        rs.getString("type"), rs.getString("item_nbt"), rs.getLong("coins"),
                        rs.getString("reason"), rs.getLong("created_at")), recipient.toString());
    }

    /** Les entrées que la distribution ne peut pas remettre (voir {@link #isDeliverable}). */
    public static List<MailboxEntry> fetchCorruptMailbox(UUID recipient) {
        // Reads the full mailbox and keeps the entries that isDeliverable rejects, for admin
        // inspection.
        return fetchMailbox(recipient).stream().filter(e -> !isDeliverable(e)).toList();
    }

    /** Le test commun à la distribution et à {@code admin mailbox}. */
    public static boolean isDeliverable(MailboxEntry e) {
        // A coins entry counts only with a positive amount; for example, type "coins" with 0 coins
        // is corrupt. An item entry counts only if its SNBT parses to a non-empty stack. Any other
        // type is never deliverable.
        if ("coins".equals(e.type())) return e.coins() > 0;
        return "item".equals(e.type()) && parseItem(e.itemNbt()).isPresent();
    }

    /** Relit un objet stocké en SNBT ; vide s'il ne se relit pas en pile. */
    public static Optional<ItemStack> parseItem(String itemNbt) {
        // A null or blank SNBT string is treated as unreadable without calling the parser.
        if (itemNbt == null || itemNbt.isBlank()) return Optional.empty();
        try {
            // Parser exceptions become empty, and an empty stack is filtered out, so a present
            // value is always a real item.
            return ItemStack.parse(registries, TagParser.parseTag(itemNbt)).filter(s -> !s.isEmpty());
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static boolean deleteMailboxEntry(UUID entryId) {
        if (!DatabaseManager.isDatabaseActive()) {
            // True only when this call removed the entry. deliverMailbox relies on this so that
            // each entry is handed out at most once.
            synchronized (AuctionDatabase.class) { return MEM_MAILBOX.remove(entryId) != null; }
        }
        // false when no row matched, for example when the entry was already delivered by another
        // call.
        return update("DELETE FROM arcadia_ah_mailbox WHERE entry_id = ?", entryId.toString());
    }

    // ── Réglages des joueurs ──────────────────────────────────────────────────

    public static String fetchSellTemplate(UUID player) {
        if (!DatabaseManager.isDatabaseActive()) {
            // null when the player has no template.
            synchronized (AuctionDatabase.class) { return MEM_TEMPLATES.get(player); }
        }
        List<String> rows = query("SELECT sell_template FROM arcadia_ah_player_settings WHERE player_uuid = ?",
                rs -> rs.getString(1), player.toString());
        // No row and a failed query both give null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Enregistre le modèle du joueur ; {@code null} l'efface. */
    public static void saveSellTemplate(UUID player, String template) {
        if (!DatabaseManager.isDatabaseActive()) {
            synchronized (AuctionDatabase.class) {
                // Removing on null keeps "no template" as a missing key rather than a stored null.
                if (template == null) MEM_TEMPLATES.remove(player);
                else MEM_TEMPLATES.put(player, template);
            }
        } else if (template == null) {
            update("DELETE FROM arcadia_ah_player_settings WHERE player_uuid = ?", player.toString());
        } else {
            // REPLACE INTO deletes any row with the same primary key before inserting, so this
            // works as an upsert.
            update("REPLACE INTO arcadia_ah_player_settings (player_uuid, sell_template) VALUES (?, ?)",
                    player.toString(), template);
        }
    }

    // ── Journal des ventes ────────────────────────────────────────────────────

    public static int countPlayerHistory(UUID seller, int maxDays) {
        // The int maxDays is widened to long by the multiplication; for example, 7 days gives now
        // minus 604,800,000 ms. Only sales strictly after that moment count.
        long since = System.currentTimeMillis() - maxDays * 86_400_000L;
        // The memory branch builds the filtered list just to count it.
        if (!DatabaseManager.isDatabaseActive()) return memHistory(seller, since).size();
        List<Integer> rows = query("SELECT COUNT(*) FROM arcadia_prestige_auction_sales_log "
                + "WHERE seller_uuid = ? AND sold_at > ?", rs -> rs.getInt(1), seller.toString(), since);
        // A failed count query reads as 0.
        return rows.isEmpty() ? 0 : rows.get(0);
    }

    /** Les ventes du joueur (vendeur) des {@code maxDays} derniers jours, les plus récentes d'abord. */
    public static List<SalesRecord> fetchPlayerHistory(UUID seller, int maxDays, int limit, int offset) {
        long since = System.currentTimeMillis() - maxDays * 86_400_000L;
        if (!DatabaseManager.isDatabaseActive()) {
            List<SaleRow> rows = memHistory(seller, since);
            // Clamps both ends to the list size. With 25 rows, offset 20 and limit 10 gives
            // subList(20, 25); an offset past the end gives an empty page.
            return rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())).stream()
                    .map(r -> new SalesRecord(r.soldAt(), r.buyerName(), r.itemType(), r.amount())).toList();
        }
        // LIMIT and OFFSET are bound as parameters, in that order after seller and since.
        return query("SELECT sold_at, buyer_name, item_type, amount FROM arcadia_prestige_auction_sales_log "
                + "WHERE seller_uuid = ? AND sold_at > ? ORDER BY sold_at DESC LIMIT ? OFFSET ?",
                rs -> new SalesRecord(rs.getLong("sold_at"), rs.getString("buyer_name"),
                        rs.getString("item_type"), rs.getLong("amount")),
                seller.toString(), since, limit, offset);
    }

    /**
     * A synchronized static method locks the class, the same monitor as the synchronized blocks
     * above. The filter keeps append order, and reversing it gives newest first.
     */
    private static synchronized List<SaleRow> memHistory(UUID seller, long since) {
        List<SaleRow> rows = new ArrayList<>(MEM_SALES.stream()
                .filter(r -> r.sellerUuid().equals(seller) && r.soldAt() > since).toList());
        java.util.Collections.reverse(rows);
        return rows;
    }

    /** Nombre de ventes du vendeur dans les données en mémoire. */
    public static synchronized int countDebugSalesBySeller(UUID seller) {
        // Reads only the memory log, whatever the active mode, and has no day window.
        return (int) MEM_SALES.stream().filter(r -> r.sellerUuid().equals(seller)).count();
    }

    /** Tout le journal des ventes, pour le classement. */
    public static List<SaleRow> fetchAllSales() {
        if (!DatabaseManager.isDatabaseActive()) {
            // Copy taken under the lock, so the ranking can sort or iterate it freely.
            synchronized (AuctionDatabase.class) { return new ArrayList<>(MEM_SALES); }
        }
        return query("SELECT * FROM arcadia_prestige_auction_sales_log", rs -> new SaleRow(
                UUID.fromString(rs.getString("seller_uuid")), rs.getString("seller_name"),
                UUID.fromString(rs.getString("buyer_uuid")), rs.getString("buyer_name"),
                rs.getString("item_type"), rs.getLong("amount"), rs.getLong("sold_at")));
    }

    // ── Outils JDBC ───────────────────────────────────────────────────────────

    private interface RowMapper<T> { T map(ResultSet rs) throws SQLException; }

    /**
     * Returning false asks transaction to roll back without an exception.
     */
    private interface TxBody { boolean run(Connection conn) throws SQLException; }

    /**
     * True only when exactly one listing row was deleted; 0 means it was already closed.
     */
    private static boolean deleteListing(Connection conn, UUID listingId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM arcadia_ah_listings WHERE listing_id = ?")) {
            bind(ps, listingId.toString());
            return ps.executeUpdate() == 1;
        }
    }

    /**
     * A null column value, such as item_nbt or reason, is passed through bind as is.
     */
    private static boolean insertMailbox(Connection conn, MailboxEntry e) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO arcadia_ah_mailbox "
                + "(entry_id, recipient_uuid, type, item_nbt, coins, reason, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            bind(ps, e.entryId().toString(), e.recipientUuid().toString(), e.type(), e.itemNbt(), e.coins(),
                    e.reason(), e.createdAt());
            return ps.executeUpdate() == 1;
        }
    }

    /** Exécute {@code body} en une transaction ; annule tout si elle renvoie false ou échoue. */
    private static boolean transaction(TxBody body) {
        // The connection is closed on every path. Auto-commit is switched off so that all
        // statements in the body commit or roll back together.
        try (Connection conn = DatabaseManager.getConnection()) {
            conn.setAutoCommit(false);
            try {
                // Commit only on an explicit true from the body.
                if (body.run(conn)) {
                    conn.commit();
                    return true;
                }
                // A false return undoes any partial writes.
                conn.rollback();
            } catch (SQLException e) {
                // If rollback itself throws, the outer catch logs it as a failed transaction.
                conn.rollback();
                LOGGER.error("[AhDatabase] Transaction rolled back", e);
            }
        } catch (SQLException e) {
            LOGGER.error("[AhDatabase] Transaction failed", e);
        }
        // Every path that did not commit returns false.
        return false;
    }

    private static boolean update(String sql, Object... params) {
        try (Connection conn = DatabaseManager.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            // Zero affected rows counts as failure, just like an SQLException.
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            LOGGER.error("[AhDatabase] Update failed: {}", sql, e);
            return false;
        }
    }

    private static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        // The result is never null; on error it holds the rows mapped before the failure.
        List<T> out = new ArrayList<>();
        try (Connection conn = DatabaseManager.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(mapper.map(rs));
            }
        } catch (SQLException | IllegalArgumentException e) {
            LOGGER.error("[AhDatabase] Query failed: {}", sql, e);
        }
        return out;
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        // JDBC parameters are 1-based, and setObject lets the driver choose the SQL type for
        // String, Long, Integer and Boolean values.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
    }
}
