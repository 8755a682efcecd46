/*
 * Wraps one cell value immutably and defines how cell values sort, test equal and print. compareTo
 * puts encrypted values after plain ones and compares java.util.Dates by time, while equals and
 * hashCode compare the raw value and the flag. The shared encryptVariant marks masked cells, and
 * the copying constructor keeps its flag.
 */
package kd.epm.eb.ebSpread.common.variant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Objects;

/**
 * The value of a cell: a number, a text, a date, another object or nothing.
 * <p>
 * Numbers compare numerically (1.0 equals 1.00), everything else by its text. An empty value (null or "") sorts
 * before any other value and equals another empty value. {@link #toString()} gives the display text ("" when
 * empty; numbers without exponent).
 */
public class Variant implements Serializable, Comparable<Variant> {

    private static final long serialVersionUID = 1L;

    /** Text shown for an encrypted (masked) value. */
    private static final String ENCRYPT_TEXT = "******";

    /** Marker for an encrypted (masked) value; cells keep this instance as it is. */
    public static final Variant encryptVariant = new Variant(ENCRYPT_TEXT, true);

    private final Object value;

    private final boolean encrypted;

    /**
     * @param value the value; a Variant passed in is unwrapped, so its value is taken
     */
    public Variant(Object value) {
        // Copying a Variant keeps its encrypted flag, so new Variant(encryptVariant) is still
        // masked; any other argument makes a plain value.
        if (value instanceof Variant) {
            Variant other = (Variant) value;
            this.value = other.value;
            this.encrypted = other.encrypted;
        } else {
            this.value = value;
            this.encrypted = false;
        }
    }

    private Variant(Object value, boolean encrypted) {
        this.value = value;
        this.encrypted = encrypted;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return true when there is no value
     */
    public boolean isNull() {
        return value == null;
    }

    /**
     * @return true when there is no value or the value is the empty text
     */
    public boolean isEmpty() {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    /**
     * @return true for a java.util.Date or a LocalDate, LocalDateTime, ZonedDateTime, OffsetDateTime or Instant
     */
    public boolean isDate() {
        return value instanceof Date || value instanceof LocalDate || value instanceof LocalDateTime
                || value instanceof ZonedDateTime || value instanceof OffsetDateTime || value instanceof Instant;
    }

    @Override
    public int compareTo(Variant other) {
        boolean thisEmpty = isEmpty();
        boolean otherEmpty = other == null || other.isEmpty();
        if (thisEmpty || otherEmpty) {
            // Two empty values give 0; otherwise the empty side is smaller, so null and "" tie,
            // and both come before 0 or "a".
            return thisEmpty == otherEmpty ? 0 : (thisEmpty ? -1 : 1);
        }
        // Once past the empty check, a masked value sorts after every plain value that is not
        // empty; two masked values fall through to the text comparison.
        if (encrypted != other.encrypted) {
            return encrypted ? 1 : -1;
        }
        if (isNumber() && other.isNumber()) {
            // Mixed numeric types compare by value, so Integer 2 and Double 2.0 give 0.
            return toBigDecimal((Number) value).compareTo(toBigDecimal((Number) other.value));
        }
        // Only pairs of java.util.Date compare by time; java.time values and mixed pairs fall
        // through to text.
        if (value instanceof Date && other.value instanceof Date) {
            return ((Date) value).compareTo((Date) other.value);
        }
        // Text order is lexicographic, so "10" sorts before "9" when either side is text, and a
        // number compared with text is judged by its display text.
        return toString().compareTo(other.toString());
    }

    private static BigDecimal toBigDecimal(Number number) {
        if (number instanceof BigDecimal) {
            return (BigDecimal) number;
        }
        // Doubles go through their text so that 0.1 stays 0.1.
        return new BigDecimal(number.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Variant)) {
            return false;
        }
        Variant other = (Variant) obj;
        // Comparing raw values means Double 1.0 and BigDecimal 1.00, or null and "", are not
        // equal, even though compareTo gives 0 for them.
        return encrypted == other.encrypted && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(value, encrypted);
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        // Only BigDecimal is printed plainly (1E+3 gives "1000"); other numbers keep their own
        // toString, such as "1.0E20" for a Double.
        return value.toString();
    }
}
