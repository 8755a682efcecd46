/*
 * Looks up the model's dimension numbers by how their members are displayed, querying the
 * dimension entity through the host query service.
 */
package kd.epm.eb.spread.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * Report helpers that read the model's settings.
 */
public class ReportHelper {

    /** The model's dimensions (the entity of the model cache), with their member display type. */
    public static final String ENTITY_DIMENSION = "epm_dimension";

    private ReportHelper() {
    }

    /**
     * The numbers of the model's dimensions whose members display in the given way (a
     * MemberDisplayTypeEnum index, e.g. LONGNUMBER), in no particular order.
     *
     * @return the dimension numbers; null without a model cache
     */
    public static List<String> getLongDisplayDimNums(int displayType, IModelCacheHelper modelCache) {
        // Null, not an empty list, marks a missing cache or model, so callers can tell it apart
        // from a model with no matching dimension.
        if (modelCache == null || modelCache.getModelobj() == null) {
            return null;
        }
        QFilter filter = new QFilter("model", "=", modelCache.getModelobj().getId())
                .and("memberdisplaytype", "=", displayType);
        List<String> dimNumbers = new ArrayList<>();
        // One number per matching dimension row; no matching rows gives an empty list.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_DIMENSION, "number", filter.toArray())) {
            dimNumbers.add(row.getString("number"));
        }
        return dimNumbers;
    }
}
