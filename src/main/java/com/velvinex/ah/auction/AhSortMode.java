package com.velvinex.ah.auction;

import java.util.Comparator;

import net.minecraft.network.chat.Component;

/**
 * Sort order for the browse list. Every <b>featured</b> listing is placed
 * before every ordinary one and this mode orders the two blocks
 * independently — see {@link #comparator()}.
 */
public enum AhSortMode {

    /**
     * Newest first, because listedAt is compared in reverse.
     */
    RECENT    ("arcadia_ah.sort.recent",    Comparator.comparingLong(AuctionListing::listedAt).reversed()),
    PRICE_ASC ("arcadia_ah.sort.price_asc", Comparator.comparingLong(AuctionListing::price)),
    PRICE_DESC("arcadia_ah.sort.price_desc",Comparator.comparingLong(AuctionListing::price).reversed()),
    ENDING_SOON("arcadia_ah.sort.ending_soon", Comparator.comparingLong(AuctionListing::expiresAt)),
    /**
     * Lower-cased so that names sort alphabetically regardless of capitalisation.
     */
    NAME      ("arcadia_ah.sort.name",      Comparator.comparing(l ->
            l.itemDisplayName().toLowerCase()));

    private final String translationKey;
    private final Comparator<AuctionListing> withinBlock;

    AhSortMode(String translationKey, Comparator<AuctionListing> withinBlock) {
        this.translationKey = translationKey;
        this.withinBlock = withinBlock;
    }

    public Component label() {
        return Component.translatable(translationKey);
    }

    public AhSortMode next() {
        AhSortMode[] all = values();
        // Wraps from the last constant back to RECENT. The cycle follows declaration order, so
        // reordering the constants changes what the sort chip steps through.
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * Sort comparator: a listing that is <b>featured right now</b> (see
     * {@link AuctionManager#isFeaturedNow}) always sorts before one that is not,
     * so featured listings form their own block at the top of whatever order
     * {@link #withinBlock} produces; remaining ties fall back to the listing id
     * for a stable order.
     */
    public Comparator<AuctionListing> comparator() {
        Comparator<AuctionListing> featuredFirst = (a, b) -> {
            boolean fa = AuctionManager.isFeaturedNow(a);
            boolean fb = AuctionManager.isFeaturedNow(b);
            // Both featured or both not: the tie falls through to withinBlock.
            if (fa == fb) return 0;
            return fa ? -1 : 1;
        };
        // The listing id is the final key, so equal prices or times keep the same relative order
        // between refreshes.
        return featuredFirst.thenComparing(withinBlock)
                .thenComparing(l -> l.listingId().toString());
    }

    public static AhSortMode byName(String raw) {
        if (raw == null || raw.isBlank()) return RECENT;
        for (AhSortMode m : values()) {
            if (m.name().equalsIgnoreCase(raw.trim())) return m;
        }
        return RECENT;
    }

    public static AhSortMode byOrdinal(int ordinal) {
        AhSortMode[] all = values();
        // Any out-of-range ordinal, including a negative one, maps to RECENT. Ordinals follow
        // declaration order, so inserting a constant shifts the meaning of stored values.
        return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : RECENT;
    }
}
