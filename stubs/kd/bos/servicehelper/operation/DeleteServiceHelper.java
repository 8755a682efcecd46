// Stand-in for the host platform: deletes rows from the in-memory DataStore.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the matching rows (every row of the entity when filters are null or empty); returns the count. */
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : DataStore.select(entity, filters)) {
            DataStore.table(entity).remove(DataStore.key(row.getPkValue()));
            count++;
        }
        return count;
    }
}
