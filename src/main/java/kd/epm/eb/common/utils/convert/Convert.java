/*
 * Parses text into an Integer and turns every failure into null instead of an exception.
 */
package kd.epm.eb.common.utils.convert;

/**
 * Value conversions.
 */
public final class Convert {

    private Convert() {
    }

    /**
     * Parses a decimal integer ("2" gives 2, surrounding blanks are ignored). Null, blank or non-numeric text gives
     * null.
     */
    public static Integer toInt(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            // Integer.valueOf accepts a leading sign ("+2" gives 2) but throws for decimals or for
            // values beyond the int range, such as "2.5" or "3000000000", and those become null
            // below.
            return Integer.valueOf(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
