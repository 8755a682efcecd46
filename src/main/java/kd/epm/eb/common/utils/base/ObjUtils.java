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
     * @return true when no value is given or any value is null or 0
     */
    public static boolean nullOrZero(Long... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (Long value : values) {
            if (!notNullOrZero(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a value to a Long: a number by its long value, text by parsing it. Null, blank or non-numeric
     * text gives null.
     */
    public static Long getLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
