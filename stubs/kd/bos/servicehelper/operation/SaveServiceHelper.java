// Stand-in for the host platform: saves rows into the in-memory DataStore under their own entity.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.DataStore;

public class SaveServiceHelper {

    /** A row without id (or id 0) gets a new id; a row with an id replaces the stored row. Returns the rows. */
    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.put(row.getDynamicObjectType().getName(), row);
        }
        return rows;
    }
}
