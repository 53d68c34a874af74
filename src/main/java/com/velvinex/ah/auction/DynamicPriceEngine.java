package com.velvinex.ah.auction;

public final class DynamicPriceEngine {

    /**
     * Master toggle. When true, the sales-velocity multiplier scales the
     * manual min price in {@link #getEffectiveFloor}. When false, the manual
     * value from {@link MinPriceManager} is returned as is.
     */
    public static volatile boolean ENABLED = true;

    private static final int LOW_VELOCITY_THRESHOLD = 5;
    private static final int HIGH_VELOCITY_THRESHOLD = 50;
    private static final double MAX_MULTIPLIER = 1.30;
    private static final double LOW_VELOCITY_DISCOUNT = 0.85;

    private DynamicPriceEngine() {}

    public static long getEffectiveFloor(String itemId) {
        long manualFloor = MinPriceManager.getMinPrice(itemId);
        // A floor of 0 or less means no floor. It is returned unscaled, as is any floor when the
        // engine is disabled.
        if (!ENABLED || manualFloor <= 0L) return manualFloor;

        PriceHistoryManager.PriceStats stats = PriceHistoryManager.getStats(itemId);
        // With no sales history the floor is used unchanged.
        double mult = stats.isEmpty() ? 1.0 : velocityMultiplier(stats.count());
        // The cast truncates: 999 × 0.85 = 849.15 becomes 849.
        return (long) (manualFloor * mult);
    }

    /**
     * At 5 sales or fewer the result is 0.85, and at 50 or more it is 1.30. In between it rises
     * linearly from 1.0, so 27 sales give 1 + 0.30 × 22/45 ≈ 1.147. It jumps from 0.85 at 5 sales
     * to about 1.007 at 6.
     */
    public static double velocityMultiplier(int salesCount) {
        if (salesCount <= LOW_VELOCITY_THRESHOLD) return LOW_VELOCITY_DISCOUNT;
        if (salesCount >= HIGH_VELOCITY_THRESHOLD) return MAX_MULTIPLIER;
        double progress = (double) (salesCount - LOW_VELOCITY_THRESHOLD)
                / (HIGH_VELOCITY_THRESHOLD - LOW_VELOCITY_THRESHOLD);
        return 1.0 + (MAX_MULTIPLIER - 1.0) * progress;
    }

    public static long suggestPrice(String itemId) {
        long manualFloor = MinPriceManager.getMinPrice(itemId);
        PriceHistoryManager.PriceStats stats = PriceHistoryManager.getStats(itemId);
        if (manualFloor > 0) {
            double mult = stats.isEmpty() ? 1.0 : velocityMultiplier(stats.count());
            return (long) (manualFloor * mult);
        }
        // With no floor and no history there is no basis for a suggestion, so it returns 0.
        if (stats.isEmpty()) return 0;
        // No manual floor: fall back to the historical average sale price,
        // still scaled by the velocity multiplier.
        return (long) (stats.avg() * velocityMultiplier(stats.count()));
    }
}
