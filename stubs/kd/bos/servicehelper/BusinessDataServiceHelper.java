// Stand-in for the host platform: ORM reads and writes on the in-memory DataStore.
// Select lists are not applied: the whole stored row is returned.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The row with that primary key, or null when absent. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.table(entity).get(DataStore.key(pk));
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProps) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        return DataStore.select(entity, filters).toArray(new DynamicObject[0]);
    }

    /** The stored rows with those ids; absent ids are skipped. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> rows = DataStore.table(type.getName());
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = rows.get(DataStore.key(pk));
            if (row != null) {
                result.add(row);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Stores the rows under the entity of {@code type}; returns them (new rows with their new ids). */
    public static Object[] save(DynamicObjectType type, Object[] rows) {
        for (Object row : rows) {
            DataStore.put(type.getName(), (DynamicObject) row);
        }
        return rows;
    }
}
