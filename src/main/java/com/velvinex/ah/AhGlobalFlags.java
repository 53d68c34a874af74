/*
 * Holds one process-wide volatile flag, on by default, visible across threads.
 */
package com.velvinex.ah;

public final class AhGlobalFlags {
    private AhGlobalFlags() {}
    public static volatile boolean AH_ENABLED = true;
}
