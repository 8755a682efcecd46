// Stand-in for the host platform's database: an in-memory map entity -> (id -> row) shared by the service helpers.
// One id counter serves every entity, so an id names one row across the whole store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private DataStore() {
    }

    /** The rows of an entity, by id (created empty on first use). */
    public static synchronized Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Stores the row itself (no copy); a row without id, or with id 0, gets a new id above every id stored. */
    public static synchronized DynamicObject put(String entity, DynamicObject row) {
        Object id = key(row.getPkValue());
        if (id == null || Long.valueOf(0L).equals(id)) {
            id = NEXT_ID.incrementAndGet();
        } else if (id instanceof Long) {
            NEXT_ID.accumulateAndGet((Long) id, Math::max);
        }
        row.set("id", id);
        table(entity).put(id, row);
        return row;
    }

    /** The row with that id in any entity, or null. */
    public static synchronized DynamicObject find(Object id) {
        Object k = key(id);
        for (Map<Object, DynamicObject> rows : TABLES.values()) {
            DynamicObject row = rows.get(k);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The rows of an entity matching all the filters (null or empty filters match every row). */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters)) {
                result.add(row);
            }
        }
        return result;
    }

    static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Ids are kept as Long: numbers and numeric text map to the same key. */
    public static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) id).trim());
        }
        return id;
    }
}
