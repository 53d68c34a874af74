/*
 * Builds a seller leaderboard from every recorded sale and shows it in a six-row chest that cannot
 * be edited. openFor reads the sales and aggregates them on the database executor, then hands the
 * finished rows to the server thread to open the menu. build groups sales by seller and computes
 * unique buyers, sale count, median spend per buyer and revenue, then sorts the sellers. open
 * turns up to 54 entries into named icons with lore, and ReadOnlyMenu ignores every click and
 * shift-click.
 */
package com.velvinex.ah.server;

import com.velvinex.ah.auction.AhLeaderboardEntry;
import com.velvinex.ah.auction.AuctionDatabase;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.economy.EconomyService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * {@code /arcadia_ah top} : classement des vendeurs, tiré du journal des ventes,
 * affiché dans un coffre en lecture seule (un objet par vendeur).
 */
public final class AhLeaderboardMenu {

    private static final int ROWS = 6;

    private AhLeaderboardMenu() {}

    public static void openFor(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // The fetch and aggregation run off the server thread; only the menu opening is posted
        // back with server.execute, because opening a menu touches player and world state.
        DatabaseManager.executeAsync(() -> {
            List<AhLeaderboardEntry> rows = build(AuctionDatabase.fetchAllSales());
            server.execute(() -> open(player, rows));
        });
    }

    /** Agrège les ventes par vendeur, classées par acheteurs uniques puis par chiffre d'affaires. */
    public static List<AhLeaderboardEntry> build(List<AuctionDatabase.SaleRow> sales) {
        // LinkedHashMap keeps sellers in the order of their first sale; List.sort is stable, so
        // sellers tied on both sort keys keep that order.
        Map<UUID, List<AuctionDatabase.SaleRow>> bySeller = new LinkedHashMap<>();
        for (AuctionDatabase.SaleRow s : sales) bySeller.computeIfAbsent(s.sellerUuid(), k -> new ArrayList<>()).add(s);
        List<AhLeaderboardEntry> out = new ArrayList<>();
        bySeller.forEach((seller, rows) -> {
            // Maps each buyer to the total they spent with this seller; its size is the seller's
            // count of unique buyers.
            Map<UUID, Long> spent = new HashMap<>();
            long revenue = 0;
            for (AuctionDatabase.SaleRow r : rows) {
                spent.merge(r.buyerUuid(), r.amount(), Long::sum);
                revenue += r.amount();
            }
            // The displayed name comes from the seller's last row in fetch order, so if rows carry
            // different names for one UUID, that row's name wins.
            out.add(new AhLeaderboardEntry(rows.get(rows.size() - 1).sellerName(), spent.size(), rows.size(),
                    median(new ArrayList<>(spent.values())), revenue));
        });
        // reversed() applies to the whole chain, so both keys sort descending: a seller with (3
        // buyers, 100 revenue) ranks above (2, 900), and (2, 900) ranks above (2, 50).
        out.sort(Comparator.comparingInt(AhLeaderboardEntry::uniqueBuyers)
                .thenComparingLong(AhLeaderboardEntry::totalRevenue).reversed());
        return out;
    }

    /**
     * The median is taken over per-buyer totals, not single sales. For example, buyer A paying 10
     * and 30 and buyer B paying 5 gives [5, 40] and a median of (5 + 40) / 2 = 22, rounded down by
     * integer division. The list is never empty, because each seller has at least one sale and
     * therefore at least one buyer.
     */
    private static long median(List<Long> values) {
        // A null comparator sorts by natural Long order, in place on the copy passed in.
        values.sort(null);
        int n = values.size();
        return n % 2 == 1 ? values.get(n / 2) : (values.get(n / 2 - 1) + values.get(n / 2)) / 2;
    }

    private static void open(ServerPlayer player, List<AhLeaderboardEntry> rows) {
        // With no sales, the player gets a message instead of an empty chest.
        if (rows.isEmpty()) {
            player.sendSystemMessage(ArcadiaMessages.error(Component.translatable("arcadia_ah.top.empty")));
            return;
        }
        // 6 × 9 = 54 slots; sellers ranked below 54th are not shown.
        SimpleContainer container = new SimpleContainer(ROWS * 9);
        for (int i = 0; i < Math.min(rows.size(), container.getContainerSize()); i++) {
            AhLeaderboardEntry e = rows.get(i);
            // Rank 1 gets a diamond, ranks 2–3 a gold ingot and the rest an iron ingot.
            ItemStack icon = new ItemStack(i == 0 ? Items.DIAMOND : i < 3 ? Items.GOLD_INGOT : Items.IRON_INGOT);
            // i + 1 turns the zero-based index into a one-based rank.
            icon.set(DataComponents.CUSTOM_NAME, Component.translatable("arcadia_ah.top.entry", i + 1, e.sellerName()));
            icon.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.translatable("arcadia_ah.top.unique_buyers", e.uniqueBuyers()),
                    Component.translatable("arcadia_ah.top.total_sales", e.totalSales()),
                    Component.translatable("arcadia_ah.top.median",
                            EconomyService.formatPriceComponent(e.medianAmountPerBuyer())),
                    Component.translatable("arcadia_ah.top.revenue",
                            EconomyService.formatPriceComponent(e.totalRevenue())))));
            container.setItem(i, icon);
        }
        // The provider builds the read-only menu around the container filled above.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ReadOnlyMenu(id, inv, container),
                Component.translatable("arcadia_ah.top.title")));
    }

    /** Coffre d'affichage : aucun clic ne déplace d'objet. */
    private static final class ReadOnlyMenu extends ChestMenu {
        /**
         * GENERIC_9x6 must agree with ROWS = 6; changing ROWS needs a matching menu type.
         */
        ReadOnlyMenu(int id, Inventory inv, Container container) {
            super(MenuType.GENERIC_9x6, id, inv, container, ROWS);
        }

        /**
         * Because super is not called, no slot changes, including the player's own inventory slots
         * shown below the chest.
         */
        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // Clic refusé : on renvoie l'état réel au client pour annuler sa prédiction.
            sendAllDataToRemote();
        }

        /**
         * Returning EMPTY ends shift-click handling without moving anything.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
