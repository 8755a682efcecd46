/*
 * Hands out long ids from one static counter that is seeded by the clock and guarded by the class
 * lock, so callers on different threads never get the same value.
 */
package kd.epm.eb.common.utils;

/**
 * Generates new primary keys that are unique within the running process and increase over time.
 */
public final class GlobalIdUtil {

    /** Low bits left free for ids made within the same millisecond. */
    private static final int SEQUENCE_BITS = 12;

    private static long lastId = 0L;

    private GlobalIdUtil() {
    }

    /**
     * Returns a new id: the current time in milliseconds shifted left by 12 bits, bumped past the last id given out.
     */
    public static synchronized long genGlobalLongId() {
        long candidate = System.currentTimeMillis() << SEQUENCE_BITS;
        // Taking the larger of the last id plus one and the clock value keeps ids strictly
        // increasing when two calls fall in the same millisecond or the clock steps back:
        // candidate C twice gives C, then C+1.
        lastId = Math.max(lastId + 1, candidate);
        return lastId;
    }
}
