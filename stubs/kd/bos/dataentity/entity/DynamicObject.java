// Stand-in for the host platform: one row of an entity, a map of field values.
// A reference field holds a DynamicObject or a bare id; dotted paths ("model.id") read through it.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.DataStore;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The raw value of a field, or of a dotted path through reference fields. */
    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (dot < 0) {
            return values.get(prop);
        }
        String head = prop.substring(0, dot);
        String rest = prop.substring(dot + 1);
        Object ref = values.get(head);
        if ("id".equals(rest) && ref != null && !(ref instanceof DynamicObject)) {
            return ref;
        }
        // The referenced row: the stored row, or the row with the stored id.
        DynamicObject row = ref == null || ref instanceof DynamicObject ? (DynamicObject) ref : DataStore.find(ref);
        return row == null ? null : row.get(rest);
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    public long getLong(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String prop) {
        return (int) getLong(prop);
    }

    public String getString(String prop) {
        Object v = get(prop);
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String prop) {
        String v = String.valueOf(get(prop));
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    public Object getPkValue() {
        return values.get("id");
    }
}
