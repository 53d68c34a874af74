/*
 * Runs the auction managers and AuctionDatabase against an in-memory H2 database and checks that
 * state survives by restarting the server in between. Each test writes through managers, commands
 * or raw SQL, calls restart() so the managers load again from the tables, and then asserts on what
 * came back. All tests share one database and the HOST server, so they use fresh UUIDs and
 * distinct player names, and any static config they change is put back.
 */
package com.velvinex.ah.auction;

import static com.velvinex.ah.AhTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvinex.ah.config.AhConfig;
import com.velvinex.lib.data.DatabaseManager;
import com.velvinex.lib.economy.EconomyService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data layer against a database (H2 in MySQL mode), restarting the server to read back what it wrote. */
class DatabaseModeTest {

    @BeforeAll
    static void useDatabase() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive until the JVM exits, so
        // rows outlive each connection and are still there when restart() reloads the managers.
        DatabaseManager.configure("jdbc:h2:mem:ah;MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "");
        restart();
    }

    @AfterAll
    static void backToMemory() {
        DatabaseManager.configure("", "", "");
        restart();
    }

    /**
     * settle runs on both sides of the event, so work queued by the test finishes before the
     * reload, and the reload finishes before the caller reads anything back.
     */
    private static void restart() {
        HOST.settle();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(HOST.server));
        HOST.settle();
    }

    @Test
    void blacklistMinPricesAndWatchesSurviveARestart() {
        assertTrue(DatabaseManager.isDatabaseActive());
        UUID watcher = UUID.randomUUID();
        BlacklistManager.add("minecraft:dirt", "mud", "test");
        MinPriceManager.setMinPrice("minecraft:glass", 40);
        WatchlistManager.add(watcher, "minecraft:glass", 10);
        restart();
        assertEquals("mud", BlacklistManager.getReason("minecraft:dirt"));
        assertEquals(40, MinPriceManager.getMinPrice("minecraft:glass"));
        assertEquals(10L, WatchlistManager.getWatches(watcher).get("minecraft:glass"));
        BlacklistManager.remove("minecraft:dirt");
        MinPriceManager.setMinPrice("minecraft:glass", 0);
        WatchlistManager.clear(watcher);
        restart();
        assertFalse(BlacklistManager.isBlacklisted("minecraft:dirt"));
        assertEquals(0, MinPriceManager.getMinPrice("minecraft:glass"));
        assertEquals(0, WatchlistManager.count(watcher));
    }

    @Test
    void expiryCommitsWonAuctionsOnceAndReturnsUnsoldItems() {
        ServerPlayer seller = join("DbSeller", false);
        ServerPlayer buyer = rich("DbBuyer", 1000);
        long duration = AhConfig.LISTING_DURATION_MS;
        // A duration of -1 makes every listing end before it starts, so all three are expired by
        // the next tick; the real value is restored right after the sells and before the bids.
        AhConfig.LISTING_DURATION_MS = -1;
        AuctionListing first = sell(seller, "minecraft:diamond", 2, 100);
        AuctionListing second = sell(seller, "minecraft:emerald", 3, 200);
        sell(seller, "minecraft:coal", 4, 5);
        AhConfig.LISTING_DURATION_MS = duration;
        run(buyer, "/arcadia_ah bid " + first.listingId() + " 100");
        run(buyer, "/arcadia_ah bid " + second.listingId() + " 250");
        assertTrue(AuctionDatabase.listingExists(first.listingId()));

        // The coal had no bid, so expiry returns it unsold. The seller's 350 is exactly the two
        // winning bids, 100 + 250, and the mailbox checks show nothing was left waiting for the
        // online seller.
        HOST.tick(20);
        assertEquals(2, buyer.getInventory().countItem(Items.DIAMOND));
        assertEquals(3, buyer.getInventory().countItem(Items.EMERALD));
        assertEquals(4, seller.getInventory().countItem(Items.COAL));
        assertEquals(350, EconomyService.getBalance(seller));
        assertTrue(AuctionDatabase.fetchMailbox(seller.getUUID()).isEmpty());
        assertTrue(AuctionDatabase.loadListings().stream().noneMatch(l -> l.sellerUuid().equals(seller.getUUID())));
        assertEquals(2, AuctionDatabase.countPlayerHistory(seller.getUUID(), 30));
        List<AuctionDatabase.SalesRecord> page2 = AuctionDatabase.fetchPlayerHistory(seller.getUUID(), 30, 1, 1);
        assertEquals(1, page2.size());
        assertEquals(buyer.getGameProfile().getName(), page2.get(0).buyerName());
        assertEquals(2, PriceHistoryManager.getStats("minecraft:diamond").count() + PriceHistoryManager.getStats("minecraft:emerald").count());
        assertEquals(1, PriceHistoryManager.getTopTraded(5).get("minecraft:emerald"));

        MailboxEntry item = new MailboxEntry(UUID.randomUUID(), buyer.getUUID(), "item", first.itemNbt(), 0, "x", 1);
        MailboxEntry coins = new MailboxEntry(UUID.randomUUID(), seller.getUUID(), "coins", null, 100, "x", 1);
        // Finalizing the already settled diamond listing a second time must return false and add
        // neither mail nor history, so a won auction commits only once.
        assertFalse(AuctionDatabase.finalizeWonAuctionTx(first.listingId(), item, coins, seller.getUUID(),
                "DbSeller", buyer.getUUID(), 100, "minecraft:diamond"));
        assertTrue(AuctionDatabase.fetchMailbox(buyer.getUUID()).isEmpty());
        assertEquals(2, AuctionDatabase.countPlayerHistory(seller.getUUID(), 30));
    }

    @Test
    void orphanBidsAreRefundedAtStartAndCorruptEntriesStay() throws Exception {
        ServerPlayer seller = join("DbOrphan", false);
        ServerPlayer bidder = rich("DbBidder", 100);
        AuctionListing l = sell(seller, "minecraft:stick", 1, 30);
        run(bidder, "/arcadia_ah bid " + l.listingId() + " 40");
        HOST.logout(bidder);
        // Deleting the listing row under the managers leaves the offline bidder's 40 bid with no
        // listing.
        try (Connection c = DatabaseManager.getConnection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM arcadia_ah_listings WHERE listing_id = ?")) {
            ps.setString(1, l.listingId().toString());
            ps.executeUpdate();
        }
        AuctionDatabase.insertMailbox(new MailboxEntry(UUID.randomUUID(), bidder.getUUID(), "coins", null, -5, "x", 1));
        restart();
        assertNull(BidManager.getHighBid(l.listingId()));
        List<MailboxEntry> mail = AuctionDatabase.fetchMailbox(bidder.getUUID());
        // Besides the inserted -5 entry, startup adds one more for the orphaned bid, and only the
        // negative one is reported as corrupt.
        assertEquals(2, mail.size());
        assertEquals(1, AuctionDatabase.fetchCorruptMailbox(bidder.getUUID()).size());

        ServerPlayer back = HOST.login(bidder.getGameProfile().getName(), false);
        // The balance is the full 100 again after login, so the 40 was refunded, while the -5
        // entry stays first in the mailbox.
        assertEquals(100, EconomyService.getBalance(back));
        assertEquals(-5, AuctionDatabase.fetchMailbox(back.getUUID()).get(0).coins());
    }

    @Test
    void sellTemplatesAndAuditRowsAreStored() throws InterruptedException {
        UUID p = UUID.randomUUID();
        AuctionDatabase.saveSellTemplate(p, "{seller} strikes");
        assertEquals("{seller} strikes", AuctionDatabase.fetchSellTemplate(p));
        AuctionDatabase.saveSellTemplate(p, null);
        assertNull(AuctionDatabase.fetchSellTemplate(p));

        int before = AuditLog.count();
        AuditLog.record(HOST.server.createCommandSourceStack(), "blacklist_add", "minecraft:dirt", "first");
        // The pause gives the two audit rows different times, so recent() lists the newer Op first
        // and then Server, the name recorded for the server's own command source.
        Thread.sleep(5);
        AuditLog.record(p, "Op", "blacklist_remove", "minecraft:dirt", "second");
        HOST.settle();
        assertEquals(before + 2, AuditLog.count());
        assertEquals(List.of("Op", "Server"), AuditLog.recent(2, 0).stream().map(AuditLog.Entry::actorName).toList());
    }
}
