package com.velvinex.ah.auction;

import com.velvinex.ah.config.AhConfig;
import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.economy.EconomyService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Renders a player's recent completed-sale history into chat.
 *
 * <p>Callers pass a 1-based page index and we compute
 * {@code offset = (page - 1) * page_size}.  DB work runs on
 * {@link DatabaseManager#executeAsync}, then chat output is shipped back to
 * the player on the server thread.</p>
 */
public final class SalesHistoryManager {

    private SalesHistoryManager() {}

    /**
     * Pages are formatted with this date pattern.  Kept per thread because
     * {@link SimpleDateFormat} is not thread-safe.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FMT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm"));

    /**
     * Fire-and-forget: the DB work is dispatched asynchronously and the chat
     * output is emitted on the server thread when the rows come back.
     *
     * @param requester   the player requesting the history
     * @param pageOneIndexed 1-based page number; clamps to [1, ...] so callers
     *                      can pass {@code 1} for the latest sales.
     */
    public static void sendHistory(ServerPlayer requester, int pageOneIndexed) {
        // Both config values are floored at 1, so totalPages never divides by zero and the day
        // window is never empty.
        final int pageSize = Math.max(1, AhConfig.HISTORY_PAGE_SIZE);
        final int maxDays  = Math.max(1, AhConfig.HISTORY_MAX_DAYS);
        final int page     = Math.max(1, pageOneIndexed);
        // Page 3 with page size 10 gives offset 20.
        final int offset   = (page - 1) * pageSize;
        final UUID uuid    = requester.getUUID();
        final MinecraftServer server = requester.getServer();
        // Without a server there is no thread to send chat on, so nothing is sent.
        if (server == null) return;

        DatabaseManager.executeAsync(() -> {
            // The count and the page rows are separate queries, so they can disagree if sales
            // change between them.
            int total = AuctionDatabase.countPlayerHistory(uuid, maxDays);
            List<AuctionDatabase.SalesRecord> rows =
                    AuctionDatabase.fetchPlayerHistory(uuid, maxDays, pageSize, offset);

            // 25 rows with page size 10 gives 3 pages. A total of 0 still reports 1 page.
            int totalPages = total == 0 ? 1 : (int) Math.ceil((double) total / pageSize);

            server.execute(() -> {
                if (total == 0) {
                    requester.sendSystemMessage(Component.translatable(
                            "arcadia_ah.history.empty", maxDays));
                    return;
                }
                requester.sendSystemMessage(Component.translatable(
                        "arcadia_ah.history.header", total, maxDays, page, totalPages));
                // A page past the last one returns no rows while total is still above 0.
                if (rows.isEmpty()) {
                    requester.sendSystemMessage(Component.translatable(
                            "arcadia_ah.history.page_empty", page));
                    return;
                }
                for (AuctionDatabase.SalesRecord r : rows) {
                    requester.sendSystemMessage(Component.translatable(
                            "arcadia_ah.history.row",
                            DATE_FMT.get().format(new Date(r.soldAt())),
                            r.buyerName(),
                            r.itemType() == null || r.itemType().isEmpty() ? "?" : r.itemType(),
                            EconomyService.formatPriceComponent(r.amount())));
                }
                requester.sendSystemMessage(Component.translatable(
                        "arcadia_ah.history.footer", page, totalPages));
            });
        });
    }
}
