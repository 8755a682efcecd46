/*
 * Turns variable references in a template into member numbers. getVarValues and
 * getVarValueByTaskList query a value store, one keyed by process and one by task list, and fold
 * the rows through toVarValueMap into a two-level map. getRealDimByVar then looks a quoted number
 * up in that map, returning plain numbers untouched and throwing when a variable has no value.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Resolves template variables to members and reads the variable values of a process or a task list
 * from the host store.
 * <p>
 * Variable values are kept as dimension number -> (variable number -> value member number); the
 * variable number is the one quoted in the template (it contains '@', e.g. "@SYS_CUR").
 */
public class ReportVarUtil {

    /** Variable values of a report, analysis or task process. */
    public static final String ENTITY_PROCESS_VAR_VALUE = "eb_processvarvalue";
    /** Variable values of a task list. */
    public static final String ENTITY_TASKLIST_VAR_VALUE = "eb_tasklistvarvalue";

    private static final String SELECT_FIELDS = "dimnumber,varnumber,value";

    private ReportVarUtil() {
    }

    /**
     * Returns the real member number for a quoted member: a plain member number comes back as it is,
     * a variable (a number containing '@') comes back as its value in varValues.
     *
     * @param modelId   the model of the template (the values are already those of the model)
     * @param number    the quoted member number
     * @param dimNumber the dimension of the member
     * @param varValues dimension number -> (variable number -> value); may be null
     * @throws VarException when the variable has no value
     */
    public static String getRealDimByVar(Long modelId, String number, String dimNumber,
                                         Map<String, Map<String, String>> varValues) {
        if (!TemplateVarCommonUtil.checkIsVar(number, dimNumber)) {
            // A null number is not a variable and comes back as null.
            return number;
        }
        // A null map, an absent dimension and an absent variable all fall through to the blank
        // check and raise VarException.
        Map<String, String> dimValues = varValues == null ? null : varValues.get(dimNumber);
        String value = dimValues == null ? null : dimValues.get(number);
        // A blank value counts as missing too, so "  " fails. "@SYS_CUR" on dimension Entity with
        // {Entity: {"@SYS_CUR": "E01"}} returns "E01".
        if (StringUtils.isBlank(value)) {
            throw new VarException(ResManager.loadResFormat("维度%1的变量%2没有取值。",
                    "ReportVarUtil_0", "epm-eb-spread", dimNumber, number));
        }
        return value;
    }

    /**
     * Variable values of a report, analysis or task process.
     *
     * @param processType a ProcessTypeEnum number
     * @param varBase     the template's variable base; when not blank only the values of that base are read
     * @return dimension number -> (variable number -> value number), mutable
     */
    public static Map<String, Map<String, String>> getVarValues(String processType, Long modelId, Long processId, String varBase) {
        QFilter filter = new QFilter("processtype", "=", processType)
                .and("process", "=", processId)
                .and("model", "=", modelId);
        // With a blank base, the rows of every base are read, and rows for the same dimension and
        // variable overwrite one another in the map.
        if (StringUtils.isNotBlank(varBase)) {
            filter.and("varbase", "=", varBase);
        }
        return toVarValueMap(QueryServiceHelper.query(ENTITY_PROCESS_VAR_VALUE, SELECT_FIELDS, filter.toArray()));
    }

    /**
     * Variable values taken from a task list, for one template of it.
     *
     * @return dimension number -> (variable number -> value number), mutable
     */
    public static Map<String, Map<String, String>> getVarValueByTaskList(Long modelId, Long taskId, Long templateId) {
        // Process type and variable base play no part here; the task list, model and template
        // alone select the rows.
        QFilter filter = new QFilter("tasklist", "=", taskId)
                .and("model", "=", modelId)
                .and("template", "=", templateId);
        return toVarValueMap(QueryServiceHelper.query(ENTITY_TASKLIST_VAR_VALUE, SELECT_FIELDS, filter.toArray()));
    }

    private static Map<String, Map<String, String>> toVarValueMap(Iterable<DynamicObject> rows) {
        Map<String, Map<String, String>> varValues = new HashMap<>(16);
        for (DynamicObject row : rows) {
            // Grouped by dimension. A repeated dimension and variable pair keeps the last row's
            // value, and the HashMap keeps no row order.
            varValues.computeIfAbsent(row.getString("dimnumber"), k -> new HashMap<>(16))
                    .put(row.getString("varnumber"), row.getString("value"));
        }
        return varValues;
    }
}
