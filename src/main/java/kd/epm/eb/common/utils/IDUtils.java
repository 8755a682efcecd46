/*
 * Treats null and 0 alike as no id. toLong reads numbers and numeric text into a long, and the
 * four checks are aliases of one test.
 */
package kd.epm.eb.common.utils;

/**
 * Id helpers: null and 0 both mean "no id".
 */
public final class IDUtils {

    private IDUtils() {
    }

    /**
     * @return the value as a long; 0 for null or for text that is no number
     */
    public static long toLong(Object value) {
        if (value instanceof Number) {
            // Fractions are cut off by longValue, so 2.9 gives 2.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Trimming lets " 42 " parse to 42; text with a decimal point, or beyond the long
                // range, throws here and becomes 0, which reads the same as no id.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /** @return true for null or 0 */
    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    /** @return true for a non-null id other than 0 */
    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    /** @return true for null or 0 */
    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    /** @return true for a non-null id other than 0 */
    public static boolean isNotEmptyLong(Long id) {
        return !isNull(id);
    }
}
