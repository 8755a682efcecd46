/*
 * Checks Long ids for null or 0 and reads a Number into a Long; unlike IDUtils.toLong, getLong
 * does not parse text.
 */
package kd.epm.eb.common.utils.base;

/**
 * Null and zero checks for ids.
 */
public final class ObjUtils {

    private ObjUtils() {
    }

    /**
     * @return true when the value is neither null nor 0
     */
    public static boolean notNullOrZero(Long value) {
        return value != null && value != 0L;
    }

    /**
     * @return true when any value is null or 0
     */
    public static boolean nullOrZero(Long... values) {
        // One null or 0 argument is enough to answer true, as with (5L, 0L); a call with no
        // arguments answers false.
        for (Long value : values) {
            if (!notNullOrZero(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a value to a Long: a number by its long value; anything else (null included) gives null.
     */
    public static Long getLong(Object value) {
        // Text such as "5" gives null here, and a fraction such as 2.9 is cut to 2.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
