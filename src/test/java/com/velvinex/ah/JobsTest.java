/*
 * Each test drives one auction house job end to end through the shared HOST: chat commands through
 * run, payloads sent to the client, server ticks, and key presses on the client screen. Players
 * come from join or rich with a numbered suffix, so no two tests share an account. Several tests
 * change global state, such as AhConfig fields, the enable flags or JSON config files, and most
 * restore it in finally blocks. Assertions mostly match substrings of chat text with colour codes
 * stripped.
 */
package com.velvinex.ah;

import static com.velvinex.ah.AhTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvinex.ah.auction.*;
import com.velvinex.ah.client.AhBidScreen;
import com.velvinex.ah.config.AhConfig;
import com.velvinex.ah.network.S2COpenAhBid;
import com.velvinex.lib.ArcadiaModRegistry;
import com.velvinex.lib.economy.EconomyService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test a job of the auction house, through the commands, payloads and ticks as the host runs them. */
class JobsTest {

    /**
     * Startup must have loaded the four managers and registered both the short ah root and
     * arcadia_ah with its sell branch.
     */
    @Test
    void startLoadsTheManagersAndRegistersBothCommands() throws Exception {
        assertTrue(BlacklistManager.isLoaded() && MinPriceManager.isLoaded() && WatchlistManager.isLoaded()
                && BidManager.isLoaded());
        var root = HOST.server.getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("ah"));
        assertNotNull(root.getChild("arcadia_ah").getChild("sell"));

        // Hand-edited JSON files: a null reason and a syntax error do not stop the start.
        Path dir = Files.createDirectories(Path.of("config/arcadia/ah"));
        // A null blacklist reason is expected to read back as an empty string while the item still
        // counts as blacklisted.
        Files.writeString(dir.resolve("blacklist.json"), "{\"minecraft:dirt\": null}");
        // The trailing comma makes this JSON invalid; the file must be skipped without stopping
        // the start, leaving coal with no minimum (0).
        Files.writeString(dir.resolve("min_prices.json"), "{\"minecraft:coal\": 5,");
        try {
            // Posting ServerStartingEvent again re-runs the startup handlers that read these
            // files.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(HOST.server));
            assertEquals("", BlacklistManager.getReason("minecraft:dirt"));
            assertTrue(BlacklistManager.isBlacklisted("minecraft:dirt"));
            assertEquals(0, MinPriceManager.getMinPrice("minecraft:coal"));
        } finally {
            // Deleting the files and posting the event again reloads the managers without these
            // entries for the tests that follow.
            Files.delete(dir.resolve("blacklist.json"));
            Files.delete(dir.resolve("min_prices.json"));
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(HOST.server));
        }
    }

    @Test
    void dashboardOpensTheAhTabAndDisableBlocksOnlyNonOperators() {
        ServerPlayer p = join("Dash", false);
        ServerPlayer op = join("Op", true);
        // The bare /ah command opens dashboard tab 3, as recorded by ArcadiaModRegistry.
        run(p, "/ah");
        assertEquals(3, ArcadiaModRegistry.openTabOf(p));
        // A non-operator gets "Incorrect argument", meaning the disable branch is not available to
        // them.
        assertTrue(run(p, "/arcadia_ah disable").contains("Incorrect argument"));
        assertTrue(run(op, "/arcadia_ah disable").contains("now disabled"));
        try {
            // While the house is disabled, a non-operator is refused the menu, top and sell.
            assertTrue(run(p, "/arcadia_ah").contains("currently disabled"));
            assertTrue(run(p, "/arcadia_ah top").contains("currently disabled"));
            give(p, "minecraft:diamond", 3);
            assertTrue(run(p, "/arcadia_ah sell 10").contains("currently disabled"));
            // The refused sell leaves all three diamonds in hand.
            assertEquals(3, p.getMainHandItem().getCount());
            // Operators bypass the switch: the menu still opens tab 3 and selling still works.
            assertTrue(run(op, "/arcadia_ah").contains("tab 3"));
            give(op, "minecraft:diamond", 1);
            assertTrue(run(op, "/arcadia_ah sell 10").contains("Listed"));
        } finally {
            // Re-enabling in finally keeps a failed assertion from leaving the house disabled for
            // other tests.
            run(op, "/arcadia_ah enable");
        }
        assertTrue(AhGlobalFlags.AH_ENABLED);
    }

    @Test
    void sellListsPartOfTheHandAndFeatureOnlyOwnListings() {
        ServerPlayer seller = join("Seller", false);
        give(seller, "minecraft:diamond", 10);
        // Arguments are price 20, quantity 4 and the featured flag, so 10 − 4 = 6 diamonds stay in
        // hand.
        assertTrue(run(seller, "/arcadia_ah sell 20 4 featured").contains("Listed 4 × Diamond for 20 coins, featured"));
        assertEquals(6, seller.getMainHandItem().getCount());
        run(seller, "/arcadia_ah sell 30 64");
        assertTrue(seller.getMainHandItem().isEmpty());
        assertTrue(run(seller, "/arcadia_ah sell 30").contains("Hold the item"));
        give(seller, "minecraft:diamond", 2);
        // One coin over MAX_LISTING_PRICE is refused and the two held diamonds stay in hand.
        assertTrue(run(seller, "/arcadia_ah sell " + (AhConfig.MAX_LISTING_PRICE + 1)).contains("cannot exceed"));
        assertEquals(2, seller.getMainHandItem().getCount());

        // The non-featured listing is the one made by the "sell 30 64" command.
        AuctionListing plain = AuctionManager.getByPlayer(seller.getUUID()).stream()
                .filter(l -> !l.featured()).findFirst().orElseThrow();
        assertTrue(AuctionDatabase.parseItem(plain.itemNbt()).orElseThrow().getCount() == 6);
        ServerPlayer other = join("Other", false);
        // Someone else's listing is reported as "no active listing", while text that is not a UUID
        // gets a separate error.
        assertTrue(run(other, "/arcadia_ah feature " + plain.listingId()).contains("no active listing"));
        assertTrue(run(other, "/arcadia_ah feature nope").contains("not a valid listing id"));
        assertTrue(run(seller, "/arcadia_ah feature " + plain.listingId()).contains("now featured"));
        assertTrue(AuctionManager.isFeaturedNow(AuctionManager.find(plain.listingId()).orElseThrow()));
    }

    @Test
    void bidTakesEscrowAndRefundsTheOutbidBidderOnlineOrByMailbox() {
        ServerPlayer seller = join("BidSeller", false);
        AuctionListing l = sell(seller, "minecraft:gold_ingot", 1, 20);
        ServerPlayer a = rich("BidA", 100);
        ServerPlayer b = rich("BidB", 100);
        // On a listing with no bids, the listing price 20 is the minimum, so 19 is refused.
        assertTrue(run(a, "/arcadia_ah bid " + l.listingId() + " 19").contains("at least 20 coins"));
        assertTrue(run(a, "/arcadia_ah bid " + l.listingId() + " 25").contains("You bid 25 coins on Gold Ingot"));
        // The bid is taken from the balance at once as escrow: 100 − 25 = 75.
        assertEquals(75, EconomyService.getBalance(a));
        // A new bid must beat the high bid by at least one coin, so 26 is the minimum after a bid
        // of 25.
        assertTrue(run(b, "/arcadia_ah bid " + l.listingId() + " 25").contains("at least 26"));
        run(b, "/arcadia_ah bid " + l.listingId() + " 30");
        // When b outbids with 30, a's 25 goes back (75 + 25 = 100) and b is left with 70.
        assertEquals(100, EconomyService.getBalance(a));
        assertEquals(70, EconomyService.getBalance(b));
        // The seller cannot bid on their own listing, an unknown id is not found, and 500 is more
        // than a's 100 coins.
        assertTrue(run(seller, "/arcadia_ah bid " + l.listingId() + " 40").contains("could not be placed"));
        assertTrue(run(a, "/arcadia_ah bid " + UUID.randomUUID() + " 40").contains("No active listing"));
        assertTrue(run(a, "/arcadia_ah bid " + l.listingId() + " 500").contains("could not be placed"));

        // b is offline when outbid, so the 30-coin refund waits in the mailbox and is paid on the
        // next login: 70 + 30 = 100.
        HOST.logout(b);
        run(a, "/arcadia_ah bid " + l.listingId() + " 40");
        ServerPlayer back = HOST.login(b.getGameProfile().getName(), false);
        assertTrue(chat(back).contains("Mailbox: 30 coins (outbid on Gold Ingot)"));
        assertEquals(100, EconomyService.getBalance(back));
    }

    @Test
    void expiryAwardsTheWinnerOrReturnsTheItemAndFeedsHistoryPricesAndTop() {
        ServerPlayer seller = join("Exp", false);
        ServerPlayer buyer = rich("Win", 500);
        ServerPlayer watcher = join("See", false);
        run(seller, "/arcadia_ah sellmessage set {seller} sold {item} for {price}!");
        // A duration of −1 makes the two listings created next expire at once; the real value is
        // restored right after.
        long duration = AhConfig.LISTING_DURATION_MS;
        AhConfig.LISTING_DURATION_MS = -1;
        AuctionListing sword = sell(seller, "minecraft:iron_sword", 1, 50);
        AuctionListing stone = sell(seller, "minecraft:cobblestone", 5, 10);
        AhConfig.LISTING_DURATION_MS = duration;
        // Only the sword receives a bid; the cobblestone has none.
        run(buyer, "/arcadia_ah bid " + sword.listingId() + " 60");

        // Running 20 ticks lets expiry happen: the sword goes to the high bidder and the
        // cobblestone goes back to the seller.
        HOST.tick(20);
        // The watcher sees the seller's custom template with {seller}, {item} and {price} filled
        // in.
        assertTrue(chat(watcher).contains(seller.getGameProfile().getName() + " sold Iron Sword for 60 coins!"));
        assertTrue(buyer.getInventory().countItem(Items.IRON_SWORD) == 1);
        // The seller joined with no coins, so the balance of 60 is exactly the winning bid.
        assertEquals(60, EconomyService.getBalance(seller));
        assertEquals(5, seller.getInventory().countItem(Items.COBBLESTONE));
        // The unsold listing is deleted once its items are returned.
        assertFalse(AuctionDatabase.listingExists(stone.listingId()));
        // The first peek's result is ignored; after HOST.settle finishes pending work, the single
        // sale must show as a count of 1.
        SellerReputationManager.peek(seller.getUUID());
        HOST.settle();
        assertEquals(1, SellerReputationManager.peek(seller.getUUID()));

        // History lists only the sword sale within the 30-day window, on one page, so page 2 is
        // empty.
        String history = run(seller, "/arcadia_ah history");
        assertTrue(history.contains("1 sales in the last 30 days — page 1/1"), history);
        assertTrue(history.contains(buyer.getGameProfile().getName() + " bought minecraft:iron_sword for 60 coins"));
        assertTrue(run(seller, "/arcadia_ah history 2").contains("Page 2 is empty"));
        assertTrue(run(buyer, "/arcadia_ah pricehistory minecraft:iron_sword").contains("Lowest: 60 coins"));

        // The leaderboard's first slot holds rank #1 with the four lore lines AhLeaderboardMenu
        // writes.
        run(watcher, "/arcadia_ah top");
        var item = watcher.containerMenu.getSlot(0).getItem();
        assertTrue(item.getHoverName().getString().startsWith("#1 "));
        assertEquals(4, item.get(DataComponents.LORE).lines().size());
        // After a pickup click the cursor stays empty and the item stays in its slot, because the
        // menu is read-only.
        watcher.containerMenu.clicked(0, 0, net.minecraft.world.inventory.ClickType.PICKUP, watcher);
        assertTrue(watcher.containerMenu.getCarried().isEmpty() && !watcher.containerMenu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void debugExpireMineExpiresOnlyTheCallersListings() {
        ServerPlayer op = join("DbgOp", true);
        ServerPlayer other = join("DbgOther", false);
        // Both players list 3 paper, but expire_mine expires only the caller's listing: the op
        // gets the 3 paper back and the other listing remains.
        sell(op, "minecraft:paper", 3, 5);
        AuctionListing kept = sell(other, "minecraft:paper", 3, 5);
        assertTrue(run(op, "/arcadia_ah debug expire_mine").contains("Expired 1 of your listings"));
        assertEquals(3, op.getInventory().countItem(Items.PAPER));
        assertTrue(AuctionManager.find(kept.listingId()).isPresent());
    }

    @Test
    void adminMailboxListsAndPurgesOnlyUndeliverableEntries() {
        ServerPlayer op = join("MailOp", true);
        ServerPlayer p = join("Mail", false);
        UUID id = p.getUUID();
        // The player logs out first, so all three rows are waiting in the mailbox at the next
        // login.
        HOST.logout(p);
        // An item entry with an unknown item id and a zero-coin entry are the two the test expects
        // to remain undeliverable.
        AuctionDatabase.insertMailbox(new MailboxEntry(UUID.randomUUID(), id, "item", "{id:\"minecraft:nope\"}", 0, "x", 1));
        AuctionDatabase.insertMailbox(new MailboxEntry(UUID.randomUUID(), id, "coins", null, 0, "x", 2));
        // The reason has the form translation key, pipe, argument, and is rendered as "auction
        // sold to Zed".
        AuctionDatabase.insertMailbox(new MailboxEntry(UUID.randomUUID(), id, "coins", null, 7,
                "arcadia_ah.reason.auction_sold_to|Zed", 3));
        p = HOST.login(p.getGameProfile().getName(), false);
        assertTrue(chat(p).contains("Mailbox: 7 coins (auction sold to Zed)"));
        String name = p.getGameProfile().getName();
        // Listing finds the 2 leftover entries, purge removes both, and a second list finds none;
        // a name with no known player is refused.
        assertTrue(run(op, "/arcadia_ah admin mailbox list " + name).contains("2 undeliverable mailbox entries"));
        assertTrue(run(op, "/arcadia_ah admin mailbox purge " + name).contains("Purged 2"));
        assertTrue(run(op, "/arcadia_ah admin mailbox list " + name).contains("no undeliverable"));
        assertTrue(run(op, "/arcadia_ah admin mailbox list Nobody").contains("Only a player"));
    }

    @Test
    void sellMessageSetShowClear() {
        ServerPlayer p = join("Msg", false);
        // The §c colour code and the tab are removed, but the {item} placeholder is kept.
        assertTrue(run(p, "/arcadia_ah sellmessage set §cBig {item}\tsale").contains("Sale message set: Big {item}sale"));
        assertTrue(run(p, "/arcadia_ah sellmessage show").contains("Your sale message: Big {item}sale"));
        run(p, "/arcadia_ah sellmessage clear");
        assertTrue(run(p, "/arcadia_ah sellmessage show").contains("no custom sale message"));
    }

    @Test
    void minPriceDynamicAndBlacklistCommandsGateSelling() {
        ServerPlayer op = join("Rules", true);
        ServerPlayer p = join("Vendor", false);
        // An unregistered item id is rejected before any price is stored.
        assertTrue(run(op, "/arcadia_ah minprice set minecraft:nope 5").contains("Unknown item"));
        run(op, "/arcadia_ah minprice set minecraft:coal 100");
        // Re-running init after the set checks that the 100-coin minimum is still there once the
        // manager reloads.
        MinPriceManager.init(HOST.server);
        assertTrue(run(op, "/arcadia_ah minprice list").contains("minecraft:coal → 100 coins"));
        give(p, "minecraft:coal", 1);
        // 99 is below the 100-coin minimum, so the sale is refused.
        assertTrue(run(p, "/arcadia_ah sell 99").contains("at least 100 coins"));
        // The dynamic command writes DynamicPriceEngine.ENABLED directly, and the test turns it
        // back on.
        run(op, "/arcadia_ah dynamic false");
        assertFalse(DynamicPriceEngine.ENABLED);
        run(op, "/arcadia_ah dynamic true");
        run(op, "/arcadia_ah minprice clear minecraft:coal");
        // With the minimum cleared, the same 99-coin sale goes through.
        assertTrue(run(p, "/arcadia_ah sell 99").contains("Listed"));

        // The reason "spoils" is stored with the entry and shown both in the list and in the sell
        // refusal.
        run(op, "/arcadia_ah blacklist add minecraft:bread spoils");
        BlacklistManager.init(HOST.server);
        assertTrue(run(op, "/arcadia_ah blacklist list").contains("minecraft:bread (spoils)"));
        give(p, "minecraft:bread", 1);
        assertTrue(run(p, "/arcadia_ah sell 5").contains("cannot be sold at the auction house: spoils"));
        // A non-operator cannot reach blacklist list.
        assertTrue(run(p, "/arcadia_ah blacklist list").contains("Incorrect argument"));
        assertTrue(run(op, "/arcadia_ah blacklist remove minecraft:bread").contains("no longer blacklisted"));
        // Removing the same item a second time reports that it is not blacklisted.
        assertTrue(run(op, "/arcadia_ah blacklist remove minecraft:bread").contains("is not blacklisted"));
    }

    @Test
    void emeraldWalletDepositsAndWithdrawsOnlyWhileEnabled() {
        ServerPlayer op = join("Bank", true);
        ServerPlayer p = join("Saver", false);
        // balance is unknown until the emerald economy is turned on.
        assertTrue(run(p, "/arcadia_ah balance").contains("Incorrect argument"));
        assertTrue(run(op, "/arcadia_ah economy emerald enable").contains("now enabled"));
        try {
            assertTrue(p.knownCommands().stream().anyMatch(c -> c.contains("balance")));
            give(p, "minecraft:emerald", 20);
            // One emerald counts as one coin. With 20 held, 30 fails, 15 gives 15, and all
            // deposits the other 5 for 20; then withdrawing 25 fails and withdrawing 8 leaves 12
            // coins and 8 emeralds.
            assertTrue(run(p, "/arcadia_ah deposit 30").contains("Could not deposit 30"));
            assertTrue(run(p, "/arcadia_ah deposit 15").contains("Balance: 15 coins"));
            assertTrue(run(p, "/arcadia_ah deposit all").contains("Deposited 5 emeralds. Balance: 20 coins"));
            assertTrue(run(p, "/arcadia_ah deposit all").contains("no emeralds"));
            assertTrue(run(p, "/arcadia_ah withdraw 25").contains("Could not withdraw"));
            assertTrue(run(p, "/arcadia_ah withdraw 8").contains("Balance: 12 coins"));
            assertEquals(8, p.getInventory().countItem(Items.EMERALD));
        } finally {
            run(op, "/arcadia_ah economy emerald disable");
        }
        assertFalse(p.knownCommands().stream().anyMatch(c -> c.contains("balance")));
    }

    @Test
    void tabCompletionOffersItemIdsListingIdsAndOwnListingIds() {
        ServerPlayer a = join("TabA", false);
        ServerPlayer b = join("TabB", false);
        AuctionListing mine = sell(a, "minecraft:stick", 1, 3);
        AuctionListing theirs = sell(b, "minecraft:stick", 1, 3);
        // Completion suggests item ids by prefix for pricehistory, every listing id for bid, and
        // only the caller's own listings for feature.
        assertTrue(HOST.complete(a, "/arcadia_ah pricehistory diam").containsAll(
                java.util.List.of("minecraft:diamond", "minecraft:diamond_sword")));
        assertTrue(HOST.complete(a, "/arcadia_ah bid ").containsAll(
                java.util.List.of(mine.listingId().toString(), theirs.listingId().toString())));
        var own = HOST.complete(a, "/arcadia_ah feature ");
        assertTrue(own.contains(mine.listingId().toString()) && !own.contains(theirs.listingId().toString()));
    }

    @Test
    void bidDialogConfirmSendsTheBidAndCancelReturnsToThePortal() {
        ServerPlayer seller = join("DlgSeller", false);
        AuctionListing l = sell(seller, "minecraft:diamond", 1, 20);
        ServerPlayer p = rich("Dlg", 1000);
        // Sending this payload opens AhBidScreen on the host's client with a minimum of 20.
        PacketDistributor.sendToPlayer(p, new S2COpenAhBid(l.listingId().toString(), "Diamond", 20, 0, "", 20));
        Minecraft mc = Minecraft.getInstance();
        assertInstanceOf(AhBidScreen.class, mc.screen);
        // The field starts as "20", so backspace and 'x' give "2x", which Enter rejects; the
        // screen stays open and shows the error.
        mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        mc.screen.charTyped('x', 0);
        mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0);
        assertTrue(g.drawnText().containsAll(java.util.List.of("Minimum bid: 20 coins", "Enter a valid amount.")),
                g.drawnText().toString());
        mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        "55".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        // One more backspace gives "2", and typing "55" makes "255", which matches the high bid
        // checked below.
        mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        // settle lets the server handle the bid packet; the screen closes and the bid is recorded.
        HOST.settle();
        assertNull(mc.screen);
        assertEquals(255, BidManager.getHighBid(l.listingId()).amount());
        assertTrue(chat(p).contains("You bid 255 coins on Diamond"));

        // The dialog reopens with Dlg as high bidder; Escape closes it and sends the player back
        // to the portal tab 3.
        PacketDistributor.sendToPlayer(p, new S2COpenAhBid(l.listingId().toString(), "Diamond", 20, 255, "Dlg", 256));
        mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        HOST.settle();
        assertNull(mc.screen);
        assertTrue(chat(p).contains("tab 3"));
    }

    @Test
    void watchlistPingsWatchersUnderTheirCeilingOncePerCooldown() {
        ServerPlayer seller = join("WSeller", false);
        ServerPlayer w = join("Watch", false);
        // "Minecraft:Book " with mixed case and a trailing space must match minecraft:book, with a
        // ceiling of 100.
        assertEquals(WatchlistManager.AddResult.ADDED, WatchlistManager.add(w.getUUID(), "Minecraft:Book ", 100));
        WatchlistManager.add(seller.getUUID(), "minecraft:book", 0);
        // 150 is above the ceiling, so no ping is sent; 80 is under it and pings the watcher but
        // never the seller.
        sell(seller, "minecraft:book", 1, 150);
        assertFalse(chat(w).contains("Watchlist"));
        sell(seller, "minecraft:book", 1, 80);
        assertTrue(chat(w).contains("Watchlist: Book is listed for 80 coins by " + seller.getGameProfile().getName()));
        assertFalse(chat(seller).contains("Watchlist"));
        // The 70-coin listing comes within the 60-second cooldown, so no second ping is sent.
        sell(seller, "minecraft:book", 1, 70);
        assertFalse(chat(w).contains("Watchlist"));

        int max = AhConfig.WATCHLIST_MAX_ENTRIES;
        // With a limit of 1, a new item is refused but the existing book entry is still updated;
        // the limit is restored in finally.
        AhConfig.WATCHLIST_MAX_ENTRIES = 1;
        try {
            assertEquals(WatchlistManager.AddResult.LIMIT_REACHED, WatchlistManager.add(w.getUUID(), "minecraft:stick", 5));
            assertEquals(WatchlistManager.AddResult.UPDATED, WatchlistManager.add(w.getUUID(), "minecraft:book", 5));
        } finally {
            AhConfig.WATCHLIST_MAX_ENTRIES = max;
        }
        // Removal ignores case, and the player is left with no entries.
        assertTrue(WatchlistManager.remove(w.getUUID(), "MINECRAFT:BOOK"));
        assertEquals(0, WatchlistManager.count(w.getUUID()));
    }
}
