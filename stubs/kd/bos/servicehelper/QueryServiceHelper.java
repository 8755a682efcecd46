// Stand-in for the host platform: queries on the in-memory DataStore (rows are returned whole).
package kd.bos.servicehelper;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.select(entity, filters).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return DataStore.table(entity).containsKey(DataStore.key(pk));
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.select(entity, filters));
        return rows;
    }

    /** The first {@code top} matching rows (all when top is negative); orderBy is not applied. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
                                       String orderBy, int top) {
        List<DynamicObject> rows = DataStore.select(entity, filters);
        Iterator<DynamicObject> it = (top >= 0 && top < rows.size() ? rows.subList(0, top) : rows).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = it.next();
                return field -> row.getString(field.trim());
            }

            // Closing releases nothing in this stub, unlike the platform's DataSet, whose close
            // frees the resources held by the query.
            @Override
            public void close() {
            }
        };
    }
}
