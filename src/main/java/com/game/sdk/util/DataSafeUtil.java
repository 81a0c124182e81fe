/*
 * Holds one shared static value, zero unless other code assigns it.
 */
package com.game.sdk.util;

public class DataSafeUtil {
    /**
     * Sent with each heartbeat as field w.
     */
    public static int code = 0;
}
