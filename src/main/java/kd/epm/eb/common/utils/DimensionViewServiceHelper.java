/*
 * Picks the view id of a dimension from a map the caller supplies, preferring an entry for the
 * area over the entry for the whole dimension.
 */
package kd.epm.eb.common.utils;

import java.util.Map;

/**
 * Looks up the dimension view of an area.
 */
public final class DimensionViewServiceHelper {

    private DimensionViewServiceHelper() {
    }

    /**
     * Returns the view of a dimension in an area: the per-area entry {@code dimNumber + "_" + areaKey} when
     * the map holds one, the dimension's entry {@code dimNumber} otherwise.
     *
     * @param dimViews  dimension (or dimension_area) to view id; may be null
     * @param dimNumber dimension number
     * @param areaKey   "r0"/"c1" for dynamic templates, the area start cell ("B3") for fixed ones
     * @return the view id, or null
     */
    public static Long getViewId(Map<String, Long> dimViews, String dimNumber, String areaKey) {
        if (dimViews == null || dimNumber == null) {
            return null;
        }
        // With {"D_r0": 5, "D": 3}, dimension "D" in area "r0" gives 5, while area "c1" finds no
        // "D_c1" and falls back to 3; a null area skips the area lookup and gives 3.
        Long viewId = areaKey == null ? null : dimViews.get(dimNumber + "_" + areaKey);
        return viewId != null ? viewId : dimViews.get(dimNumber);
    }
}
