// Stand-in for the host platform: a filter condition (property, operator, value) chained with and/or,
// evaluated against the rows of the in-memory DataStore. A reference field compares by the referenced id.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String prop;
    private final String op;
    private final Object value;
    /** Chained filters, applied left to right: each entry is {Boolean isAnd, QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String prop, String op, Object value) {
        this.prop = prop;
        this.op = op.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String prop, String op, Object value) {
        return and(new QFilter(prop, op, value));
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{Boolean.TRUE, other});
        return this;
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{Boolean.FALSE, other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    boolean matches(DynamicObject row) {
        boolean result = test(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).matches(row);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean test(DynamicObject row) {
        Object field = idOf(row.get(prop));
        switch (op) {
            case "=":
                return same(field, value);
            case "in":
                return values().stream().anyMatch(v -> same(field, v));
            case "like":
                return field != null && like(field.toString(), String.valueOf(value));
            default:
                // Only =, in and like work here; any other operator throws, unlike the platform,
                // which also accepts operators such as >, < and !=.
                throw new IllegalArgumentException("Unsupported operator: " + op);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? List.of() : List.of(value);
    }

    private static Object idOf(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        b = idOf(b);
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Number && b instanceof Number
                ? new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0
                : Objects.equals(a.toString(), b.toString());
    }

    /** SQL like: % matches any run of characters, _ one character. */
    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }
}
