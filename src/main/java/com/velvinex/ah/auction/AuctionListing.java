/*
 * Immutable auction listing that carries the seller, the serialized item, the price and the
 * listing and expiry timestamps, plus an optional featured flag with its end time. The shorter
 * constructor builds unfeatured listings, isExpired compares the expiry time with the wall clock,
 * and withFeatured returns a marked copy.
 */
package com.velvinex.ah.auction;

import java.util.UUID;

public record AuctionListing(
        UUID listingId,
        String serverId,
        UUID sellerUuid,
        String sellerName,
        String itemNbt,
        String itemDisplayName,
        String itemType,
        String category,
        long price,
        long listedAt,
        long expiresAt,
        boolean featured,
        long featuredUntil
) {
    /** Constructor without the featured state. Defaults featured=false. */
    public AuctionListing(
            UUID listingId,
            String serverId,
            UUID sellerUuid,
            String sellerName,
            String itemNbt,
            String itemDisplayName,
            String itemType,
            String category,
            long price,
            long listedAt,
            long expiresAt) {
        // Unfeatured listings carry featuredUntil 0.
        this(listingId, serverId, sellerUuid, sellerName, itemNbt,
                itemDisplayName, itemType, category, price,
                listedAt, expiresAt, false, 0L);
    }

    public boolean isExpired() {
        // The comparison is strictly greater, so a listing is still live at the exact expiresAt
        // millisecond.
        return System.currentTimeMillis() > expiresAt;
    }

    /** Returns a copy of this record marked as featured until the given time. */
    public AuctionListing withFeatured(long until) {
        // Only featured and featuredUntil change; every other component is carried over unchanged.
        return new AuctionListing(listingId, serverId, sellerUuid, sellerName,
                itemNbt, itemDisplayName, itemType, category, price,
                listedAt, expiresAt, true, until);
    }
}
