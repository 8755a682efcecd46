package kd.epm.eb.ebBusiness.sql.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import kd.epm.eb.ebSpread.common.variant.Variant;

/**
 * Type conversions of cell and query values.
 */
public final class TypeConversionUtils {

    /** Text forms accepted for dates, tried in this order. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};

    private TypeConversionUtils() {
    }

    /**
     * Converts a value to a date. A {@link Variant} is unwrapped; a Date is returned as is; java.time values are
     * read in the system time zone; a number is taken as epoch milliseconds; text is parsed with the patterns
     * yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm, yyyy-MM-dd, yyyy/MM/dd HH:mm:ss, yyyy/MM/dd, yyyyMMdd.
     *
     * @return the date, or null for null or a value that is not a date
     */
    public static Date objToDate(Object obj) {
        Object value = obj instanceof Variant ? ((Variant) obj).getValue() : obj;
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        ZoneId zone = ZoneId.systemDefault();
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(zone).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(zone).toInstant());
        }
        if (value instanceof ZonedDateTime) {
            return Date.from(((ZonedDateTime) value).toInstant());
        }
        if (value instanceof OffsetDateTime) {
            return Date.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof Instant) {
            return Date.from((Instant) value);
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be read.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
