package com.velvinex.ah;

/**
 * Empty holder; this class exports nothing.
 */
public final class AhModItems {
    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private AhModItems() {}
}
