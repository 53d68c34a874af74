package com.velvinex.ah.auction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Structured view of the auction search box and chip state.
 *
 * <p>The search field doubles as a filter language:
 * <ul>
 *     <li>free text — everything that is not a token below; terms are
 *         AND-ed and matched case-insensitively against the display name,
 *         seller name and raw item id, so {@code diam} finds the stored
 *         <i>minecraft:diamond_block</i>;</li>
 *     <li>{@code seller:<name>} — sub-match against the seller name;</li>
 *     <li>{@code type:<id>} — sub-match against the item id
 *         ({@code type:diamond_block});</li>
 *     <li>{@code cat:<id>} — category, by {@link AuctionCategory#id()} or
 *         {@code .name()} ({@code cat:weapons});</li>
 *     <li>{@code sort:<mode>} — {@link AhSortMode} by name
 *         ({@code sort:price_asc});</li>
 *     <li>{@code >price} / {@code <price} — lower / upper price bounds
 *         ({@code >500}, {@code <2k}); the two may combine into a band,
 *         which is swapped when given inverted.</li>
 * </ul>
 */
public record ListingQuery(
        String text,
        AuctionCategory category,
        long minPrice,
        long maxPrice,
        String seller,
        String itemType,
        AhSortMode sort
) {

    /**
     * A price bound of 0 means unbounded.
     */
    public static final ListingQuery EMPTY =
            new ListingQuery("", AuctionCategory.ALL, 0L, 0L, "", "", AhSortMode.RECENT);

    /**
     * {@code true} when this query filters nothing — no text, no price bounds,
     * no seller/type token and no category chip. The sort mode is not considered.
     */
    public boolean isUnfiltered() {
        return text.isEmpty() && category == AuctionCategory.ALL
                && minPrice <= 0L && maxPrice <= 0L
                && seller.isEmpty() && itemType.isEmpty();
    }

    /** Same query with a different category chip state (search text untouched). */
    public ListingQuery withCategory(AuctionCategory c) {
        return new ListingQuery(text, c == null ? AuctionCategory.ALL : c,
                minPrice, maxPrice, seller, itemType, sort);
    }

    /** Same query with a different sort chip state (search text untouched). */
    public ListingQuery withSort(AhSortMode s) {
        return new ListingQuery(text, category, minPrice, maxPrice, seller, itemType,
                s == null ? AhSortMode.RECENT : s);
    }

    /**
     * Parses {@code raw} field text on top of the current chip state. Category and
     * sort default to the given values; the category only changes when a {@code cat:}
     * token names a known one, while any {@code sort:} token replaces the sort
     * (unknown names fall back to {@link AhSortMode#RECENT}).
     */
    public static ListingQuery parse(String raw, AuctionCategory currentCategory, AhSortMode currentSort) {
        AuctionCategory category = currentCategory == null ? AuctionCategory.ALL : currentCategory;
        AhSortMode sort = currentSort == null ? AhSortMode.RECENT : currentSort;
        if (raw == null || raw.isBlank()) {
            return new ListingQuery("", category, 0L, 0L, "", "", sort);
        }

        long min = 0L;
        long max = 0L;
        String seller = "";
        String itemType = "";
        List<String> freeText = new ArrayList<>();
        // Tokens are lower-cased, so seller and type values compare against lower-cased listing
        // fields in matches().
        for (String token : raw.trim().split("\\s+")) {
            if (token.isEmpty()) continue;
            String lower = token.toLowerCase(Locale.ROOT);
            // The length guard sends a bare "seller:" to free text instead of setting an empty
            // filter. The same guard applies to the other prefixes.
            if (lower.startsWith("seller:") && lower.length() > "seller:".length()) {
                // A repeated token overwrites the earlier one: "seller:a seller:b" keeps "b".
                seller = lower.substring("seller:".length());
            } else if (lower.startsWith("type:") && lower.length() > "type:".length()) {
                itemType = lower.substring("type:".length());
            } else if (lower.startsWith("cat:") && lower.length() > "cat:".length()) {
                AuctionCategory parsed = AuctionCategory.byId(lower.substring("cat:".length()));
                // ALL here only means the id did not match — keep the current chip instead of resetting it.
                if (parsed != AuctionCategory.ALL) category = parsed;
            } else if (lower.startsWith("sort:") && lower.length() > "sort:".length()) {
                // Unlike cat:, an unknown name here resets the sort to RECENT rather than keeping
                // the current one.
                sort = AhSortMode.byName(lower.substring("sort:".length()));
            } else if (lower.startsWith(">") && lower.length() > 1) {
                long v = parseAmount(lower.substring(1));
                // An unparsable or non-positive operand is still consumed as a token but leaves
                // the earlier bound unchanged.
                if (v > 0L) min = v;
            } else if (lower.startsWith("<") && lower.length() > 1) {
                long v = parseAmount(lower.substring(1));
                if (v > 0L) max = v;
            } else {
                freeText.add(lower);
            }
        }
        // Inverted bounds ("<100 >500") swap rather than producing an empty band.
        if (min > 0L && max > 0L && min > max) {
            long tmp = min;
            min = max;
            max = tmp;
        }
        // Free-text terms are rejoined with single spaces; matches() splits them again.
        return new ListingQuery(String.join(" ", freeText), category, min, max, seller, itemType, sort);
    }

    /**
     * Parses a price operand with an optional magnitude suffix: plain integers,
     * {@code k}/{@code m}/{@code b} (×1e3/1e6/1e9) and underscore/comma digit
     * separators ({@code 1_000_000}, {@code 1,000}). Overflow saturates instead
     * of wrapping so huge operands can never produce a negative bound. Anything
     * unparsable or non-positive yields 0 (= unbounded).
     */
    private static long parseAmount(String raw) {
        // Separators are removed before the suffix is read, so "1,5k" becomes "15k", which is
        // 15000.
        String s = raw.replace("_", "").replace(",", "").trim();
        if (s.isEmpty()) return 0L;
        long multiplier = 1L;
        char last = s.charAt(s.length() - 1);
        // Only lower-case suffixes match; "2K" still works because the token is already
        // lower-cased.
        if (last == 'k' || last == 'm' || last == 'b') {
            multiplier = switch (last) {
                case 'k' -> 1_000L;
                case 'm' -> 1_000_000L;
                default -> 1_000_000_000L;
            };
            s = s.substring(0, s.length() - 1);
        }
        long value;
        try {
            // A bare suffix such as "k" leaves "", which throws here and yields 0.
            value = Long.parseLong(s);
            if (value <= 0L) return 0L;
            // Checked before multiplying so the result saturates instead of wrapping:
            // "10000000000b" gives Long.MAX_VALUE.
            if (value > Long.MAX_VALUE / multiplier) return Long.MAX_VALUE;
        } catch (NumberFormatException ignored) {
            return 0L;
        }
        return value * multiplier;
    }

    /** Pure predicate over one listing. */
    public boolean matches(AuctionListing listing) {
        if (listing == null) return false;
        if (category != AuctionCategory.ALL
                && AuctionCategory.resolve(listing.category(), listing.itemType()) != category) {
            return false;
        }
        // Both bounds are inclusive: ">500" keeps a listing priced exactly 500.
        if (minPrice > 0L && listing.price() < minPrice) return false;
        if (maxPrice > 0L && listing.price() > maxPrice) return false;
        if (!seller.isEmpty()
                && !listing.sellerName().toLowerCase(Locale.ROOT).contains(seller)) return false;
        if (!itemType.isEmpty()
                && !listing.itemType().toLowerCase(Locale.ROOT).contains(itemType)) return false;
        if (!text.isEmpty()) {
            String name = listing.itemDisplayName().toLowerCase(Locale.ROOT);
            String sellerName = listing.sellerName().toLowerCase(Locale.ROOT);
            String type = listing.itemType().toLowerCase(Locale.ROOT);
            // Every term has to appear in at least one of the three fields.
            for (String term : text.split("\\s+")) {
                if (term.isEmpty()) continue;
                if (!name.contains(term) && !sellerName.contains(term) && !type.contains(term)) return false;
            }
        }
        return true;
    }
}
