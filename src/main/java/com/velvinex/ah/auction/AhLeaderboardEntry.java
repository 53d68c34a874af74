package com.velvinex.ah.auction;

/**
 * One aggregated seller row.
 */
public record AhLeaderboardEntry(
        String sellerName,
        int uniqueBuyers,
        int totalSales,
        long medianAmountPerBuyer,
        long totalRevenue
) {}
