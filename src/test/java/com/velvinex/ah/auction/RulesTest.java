/*
 * Checks the auction rules that need no database: query parsing and matching, categories, sort
 * order, the dynamic price floor, top-traded ranking, broadcast templates and leaderboard
 * building. Listings come from l() and queries from q(). Tests that change shared static state,
 * such as minimum prices, DynamicPriceEngine.ENABLED or the broadcast length, put it back in
 * finally blocks.
 */
package com.velvinex.ah.auction;

import static com.velvinex.ah.auction.AuctionCategory.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvinex.ah.config.AhConfig;
import com.velvinex.ah.server.AhLeaderboardMenu;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class RulesTest {

    /**
     * The small id sits in the low bits of both UUIDs, which the sort test reads back. The listing
     * ends 1000 ms after listedAt and is featured exactly when featuredUntil is non-zero.
     */
    private static AuctionListing l(int id, String name, String seller, String type, long price, long listedAt, long featuredUntil) {
        return new AuctionListing(new UUID(0, id), "main", new UUID(1, id), seller, "{}", name, type, "misc",
                price, listedAt, listedAt + 1000, featuredUntil != 0, featuredUntil);
    }

    private static ListingQuery q(String raw) {
        return ListingQuery.parse(raw, ALL, AhSortMode.RECENT);
    }

    @Test
    void queryParsesTokensAndMatches() {
        AuctionListing sword = l(1, "Sharp Blade", "Alice", "minecraft:diamond_sword", 500, 0, 0);
        AuctionListing dia = l(2, "Shiny", "Bob", "minecraft:diamond", 2000, 0, 0);
        AuctionListing bread = l(3, "Loaf", "Carol", "minecraft:bread", 499, 0, 0);

        // Words are lower-cased and runs of spaces collapse to one. Each word must match
        // somewhere: sharp in the name, alice in the seller, diamond_sword in the type. In "blade
        // bob", blade is in the name but bob is not, so the sword fails.
        ListingQuery t = q("  SHARP   alice diamond_sword ");
        assertEquals("sharp alice diamond_sword", t.text());
        assertTrue(t.matches(sword));
        assertFalse(t.matches(dia));
        assertFalse(q("blade bob").matches(sword));

        ListingQuery s = q("seller:BO type:diamond");
        assertEquals("bo", s.seller());
        assertEquals("diamond", s.itemType());
        assertEquals("", s.text());
        assertTrue(s.matches(dia));
        assertFalse(s.matches(sword));

        // A cat: token overrides the default category. An unknown one leaves the default FOOD in
        // place and is dropped from the text.
        ListingQuery c = ListingQuery.parse("cat:weapons", FOOD, AhSortMode.RECENT);
        assertEquals(WEAPONS, c.category());
        assertTrue(c.matches(sword));
        assertFalse(c.matches(dia));
        ListingQuery kept = ListingQuery.parse("cat:bogus", FOOD, AhSortMode.NAME);
        assertEquals(FOOD, kept.category());
        assertEquals("", kept.text());
        assertTrue(kept.matches(bread));
        assertFalse(kept.matches(sword));

        assertEquals(AhSortMode.PRICE_ASC, ListingQuery.parse("sort:price_asc", ALL, AhSortMode.NAME).sort());
        assertEquals(AhSortMode.RECENT, ListingQuery.parse("sort:bogus", ALL, AhSortMode.NAME).sort());
        assertEquals(AhSortMode.NAME, ListingQuery.parse("x", ALL, AhSortMode.NAME).sort());

        // The > and < bounds work in either order and both are inclusive: 500 and 2000 match, 499
        // does not, and k multiplies by 1000.
        for (String raw : List.of(">500 <2k", "<500 >2k")) {
            ListingQuery p = q(raw);
            assertEquals(500, p.minPrice(), raw);
            assertEquals(2000, p.maxPrice(), raw);
            assertTrue(p.matches(sword) && p.matches(dia), raw);
            assertFalse(p.matches(bread), raw);
        }
        // Underscores and commas are ignored, and m and b scale by a million and a billion, so
        // 1,500b is 1.5 trillion. 10000000000b exceeds a long and is clamped to Long.MAX_VALUE. An
        // unparsable bound gives 0 and is dropped from the text.
        assertEquals(1000, q(">1_000 <2m").minPrice());
        assertEquals(2_000_000, q(">1_000 <2m").maxPrice());
        assertEquals(1_500_000_000_000L, q("<1,500b").maxPrice());
        assertEquals(Long.MAX_VALUE, q(">10000000000b").minPrice());
        assertEquals(0, q(">abc").minPrice());
        assertEquals("", q(">abc").text());

        ListingQuery bare = q("seller:");
        assertEquals("", bare.seller());
        assertEquals("seller:", bare.text());

        // Only a sort: token still counts as unfiltered. A blank query with FOOD is filtered by
        // its category.
        assertTrue(q("sort:name").isUnfiltered());
        assertFalse(ListingQuery.parse(" ", FOOD, AhSortMode.RECENT).isUnfiltered());
        assertFalse(q(">5").isUnfiltered());
        assertFalse(q("type:x").isUnfiltered());
    }

    @Test
    void categoriesClassifyResolveAndCycle() {
        Map<String, AuctionCategory> expected = Map.of("diamond_sword", WEAPONS, "iron_pickaxe", TOOLS,
                "iron_helmet", ARMOR, "potion", POTIONS, "bread", FOOD, "repeater", REDSTONE,
                "diamond", RESOURCES, "stone", BLOCKS, "name_tag", MISC);
        expected.forEach((id, cat) -> assertEquals(cat, fromItemId("minecraft:" + id), id));
        for (String bad : Arrays.asList("minecraft:no_such_item", "", "  ", null, "Bad Id!", "minecraft:air")) {
            assertEquals(ALL, fromItemId(bad), bad);
        }

        // A stored category wins unless it is misc or blank; then the item id decides, and misc
        // stays when the id cannot be classified.
        assertEquals(WEAPONS, resolve("weapons", "minecraft:bread"));
        assertEquals(RESOURCES, resolve("misc", "minecraft:diamond"));
        assertEquals(FOOD, resolve("", "minecraft:bread"));
        assertEquals(MISC, resolve("misc", "Bad Id!"));

        assertEquals(PETS, byId("pets"));
        assertEquals(PETS, byId("pet"));
        assertEquals(WEAPONS, byId(" Weapons "));
        assertEquals(ALL, byId("all"));

        Set<AuctionCategory> seen = EnumSet.noneOf(AuctionCategory.class);
        AuctionCategory c = ALL;
        for (int i = 0; i < values().length; i++) {
            seen.add(c);
            c = c.next();
        }
        assertEquals(ALL, c);
        assertEquals(values().length, seen.size());

        ItemStack tag = new ItemStack(Items.NAME_TAG);
        assertEquals(MISC, fromStack(tag));
        // fromStack reads components, so adding food properties turns a name tag into FOOD. An
        // empty stack gives MISC, while the air id gives ALL.
        tag.set(DataComponents.FOOD, new FoodProperties(1, 1f, false));
        assertEquals(FOOD, fromStack(tag));
        assertEquals(MISC, fromStack(ItemStack.EMPTY));
    }

    @Test
    void sortPutsLiveFeaturedFirstThenModeThenId() {
        long now = System.currentTimeMillis();
        AuctionListing a = l(1, "b-name", "s", "t", 300, 100, 0);
        AuctionListing b = l(2, "A-name", "s", "t", 100, 300, 0);
        AuctionListing c = l(3, "c", "s", "t", 200, 200, 0);
        AuctionListing f = l(4, "z", "s", "t", 999, 0, now + 60_000);
        AuctionListing x = l(5, "a-name", "s", "t", 50, 50, now - 1);
        // The live featured f comes first in every mode, while x, whose featuredUntil has passed,
        // sorts as normal. PRICE_ASC then runs 50, 100, 200, 300, and RECENT runs by listedAt 300,
        // 200, 100, 50. NAME ignores case, so A-name and a-name tie and id 2 goes before id 5.
        Map<AhSortMode, List<Long>> expected = Map.of(
                AhSortMode.PRICE_ASC, List.of(4L, 5L, 2L, 3L, 1L),
                AhSortMode.RECENT, List.of(4L, 2L, 3L, 1L, 5L),
                AhSortMode.NAME, List.of(4L, 2L, 5L, 1L, 3L));
        expected.forEach((mode, ids) -> assertEquals(ids, List.of(x, a, c, b, f).stream()
                .sorted(mode.comparator()).map(l -> l.listingId().getLeastSignificantBits()).toList(), mode.name()));

        assertEquals(AhSortMode.PRICE_DESC, AhSortMode.byName(" Price_Desc "));
        assertEquals(AhSortMode.RECENT, AhSortMode.byName("nope"));
        assertEquals(AhSortMode.RECENT, AhSortMode.byName(null));
        assertEquals(AhSortMode.ENDING_SOON, AhSortMode.byOrdinal(3));
        assertEquals(AhSortMode.RECENT, AhSortMode.byOrdinal(-1));
        assertEquals(AhSortMode.RECENT, AhSortMode.byOrdinal(AhSortMode.values().length));
        assertEquals(AhSortMode.PRICE_ASC, AhSortMode.RECENT.next());
        assertEquals(AhSortMode.RECENT, AhSortMode.NAME.next());
    }

    @Test
    void dynamicFloorScalesWithVelocity() {
        // At 5 the multiplier is 0.85; at 6, 27 and 50 it is 1 + 0.30 × (n − 5) / 45, so 27 gives
        // about 1.147 and 50 reaches 1.30.
        assertEquals(0.85, DynamicPriceEngine.velocityMultiplier(5), 1e-9);
        assertEquals(1 + 0.30 / 45, DynamicPriceEngine.velocityMultiplier(6), 1e-9);
        assertEquals(1 + 0.30 * 22 / 45, DynamicPriceEngine.velocityMultiplier(27), 1e-9);
        assertEquals(1.30, DynamicPriceEngine.velocityMultiplier(50), 1e-9);

        String id = "minecraft:oak_planks";
        try {
            MinPriceManager.setMinPrice(id, 999);
            assertEquals(999, DynamicPriceEngine.getEffectiveFloor(id));
            for (long p : new long[] {100, 200, 301}) PriceHistoryManager.recordSale(id, p);
            // After the three sales the floor is 999 × 0.85 = 849.15, cut to 849. The suggestion
            // is also 849, since the 170 that the sales give lies below that floor.
            assertEquals(849, DynamicPriceEngine.getEffectiveFloor(id));
            assertEquals(849, DynamicPriceEngine.suggestPrice(id));
            DynamicPriceEngine.ENABLED = false;
            assertEquals(999, DynamicPriceEngine.getEffectiveFloor(id));
            DynamicPriceEngine.ENABLED = true;
            // With the minimum back at 0 the floor is 0, and the suggestion comes from the sales
            // alone: (100 + 200 + 301) / 3 = 200 in integer division.
            MinPriceManager.setMinPrice(id, 0);
            assertEquals(0, DynamicPriceEngine.getEffectiveFloor(id));
            assertEquals(170, DynamicPriceEngine.suggestPrice(id)); // avg 200 * 0.85
            assertEquals(0, DynamicPriceEngine.suggestPrice("rulestest:never_sold"));
        } finally {
            DynamicPriceEngine.ENABLED = true;
            MinPriceManager.setMinPrice(id, 0);
        }
    }

    @Test
    void topTradedRanksInMemorySalesUpToTheLimit() {
        for (int i = 0; i < 64; i++) PriceHistoryManager.recordSale("rulestest:first", 10);
        for (int i = 0; i < 63; i++) PriceHistoryManager.recordSale("rulestest:second", 10);
        PriceHistoryManager.recordSale("rulestest:third", 10);
        assertEquals(List.of("rulestest:first", "rulestest:second"),
                List.copyOf(PriceHistoryManager.getTopTraded(2).keySet()));
    }

    @Test
    void broadcastTemplateSanitizedAndRendered() {
        // Section-sign codes are removed along with the character after them, and a trailing lone
        // § is dropped. Tabs and newlines vanish rather than turning into spaces, and the ends are
        // trimmed. Input that ends up empty, and null, both give null.
        assertEquals("hello world", PlayerSettingsManager.sanitize("  §ahello§r wor\tld\n "));
        assertEquals("ab", PlayerSettingsManager.sanitize("a§cb§"));
        assertNull(PlayerSettingsManager.sanitize("§a"));
        assertNull(PlayerSettingsManager.sanitize(" \t "));
        assertNull(PlayerSettingsManager.sanitize(null));
        int saved = AhConfig.BROADCAST_MAX_LENGTH;
        try {
            // With the setting at 10 the result still keeps 16 characters, while at 20 it cuts to
            // 20, so the length applied here is not below 16.
            AhConfig.BROADCAST_MAX_LENGTH = 10;
            assertEquals("x".repeat(16), PlayerSettingsManager.sanitize("§a" + "x".repeat(40)));
            AhConfig.BROADCAST_MAX_LENGTH = 20;
            assertEquals("x".repeat(20), PlayerSettingsManager.sanitize("x".repeat(40)));
        } finally {
            AhConfig.BROADCAST_MAX_LENGTH = saved;
        }

        Component item = Component.literal("Diamond"), price = Component.literal("5k");
        assertEquals("Bob sold Diamond for 5k!",
                PlayerSettingsManager.renderTemplate("{seller} sold {item} for {price}!", "Bob", item, price).getString());
        assertEquals("5k Diamond Bob",
                PlayerSettingsManager.renderTemplate("{price} {item} {seller}", "Bob", item, price).getString());
        // Only exact {seller}, {item} and {price} are replaced: {foo} stays, {a{item} is kept
        // whole with its inner {item} untouched, and the unclosed {price stays as typed.
        assertEquals("{foo} {a{item} x{price",
                PlayerSettingsManager.renderTemplate("{foo} {a{item} x{price", "Bob", item, price).getString());
    }

    @Test
    void leaderboardAggregatesAndRanks() {
        UUID a = new UUID(2, 1), b = new UUID(2, 2), c = new UUID(2, 3);
        UUID x = new UUID(3, 1), y = new UUID(3, 2), z = new UUID(3, 3);
        List<AuctionDatabase.SaleRow> sales = List.of(
                sale(b, "B", x, 10), sale(a, "A", x, 100), sale(c, "C", x, 1000), sale(a, "A", y, 30),
                sale(b, "B", y, 25), sale(a, "A", x, 50), sale(c, "C", y, 1000), sale(a, "A", z, 200));
        // Rows for one seller are combined wherever they fall in the list. C's total of 2000 beats
        // A's 380, so ranking is not by total alone: A leads on both count fields, 3 and 4, and C
        // goes before B where those tie.
        assertEquals(List.of(
                new AhLeaderboardEntry("A", 3, 4, 150, 380),
                new AhLeaderboardEntry("C", 2, 2, 1000, 2000),
                new AhLeaderboardEntry("B", 2, 2, 17, 35)), AhLeaderboardMenu.build(sales));
    }

    private static AuctionDatabase.SaleRow sale(UUID seller, String name, UUID buyer, long amount) {
        return new AuctionDatabase.SaleRow(seller, name, buyer, "buyer", "minecraft:stone", amount, 0);
    }
}
