// Stand-in for the host platform: copies a row (a deep copy through serialization) without its primary key.
package kd.bos.dataentity.utils;

import org.apache.commons.lang3.SerializationUtils;

import kd.bos.dataentity.entity.DynamicObject;

public class OrmUtils {

    /** A copy of the row without the primary key, so that a save inserts it as a new row. */
    public static Object clone(DynamicObject src, boolean onlyDbProperty, boolean clearPrimaryKey) {
        // Both flags are ignored and the id is always cleared, unlike the platform.
        DynamicObject copy = SerializationUtils.clone(src);
        copy.set("id", null);
        return copy;
    }
}
