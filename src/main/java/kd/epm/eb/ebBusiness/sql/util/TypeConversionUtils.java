/*
 * Turns the date kinds that Variant.isDate accepts into java.util.Date. Anything else gives null,
 * so callers test for null instead of catching an exception.
 */
package kd.epm.eb.ebBusiness.sql.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import kd.epm.eb.ebSpread.common.variant.Variant;

/**
 * Type conversions of cell and query values.
 */
public final class TypeConversionUtils {

    private TypeConversionUtils() {
    }

    /**
     * Converts a date value (as {@link Variant#isDate()} tells one) to a Date. A {@link Variant} is unwrapped; a
     * Date is returned as is; LocalDate and LocalDateTime are read in the system time zone.
     *
     * @return the date, or null for a value that is not a date
     */
    public static Date objToDate(Object obj) {
        // Only one level of Variant is unwrapped; a value that is neither a Variant nor a date,
        // such as a date written as text, falls through every test to null.
        Object value = obj instanceof Variant ? ((Variant) obj).getValue() : obj;
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDate) {
            // A LocalDate becomes midnight at the start of that day in the JVM's default zone, so
            // the same LocalDate maps to different instants on servers set to different zones.
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof ZonedDateTime || value instanceof OffsetDateTime || value instanceof Instant) {
            // These three types carry their own instant, so no zone is applied.
            return Date.from(Instant.from((TemporalAccessor) value));
        }
        return null;
    }
}
