/*
 * Recognises variables by the '@' in a member number and singles out the current-organisation
 * system variable. Also reads a model's variable definitions into a map of dimension number to
 * (variable number to name).
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;

/**
 * Recognises template variables and system variables, and reads the variables defined on a model.
 * <p>
 * A member number that contains '@' is a variable; a system variable is a variable whose value the
 * caller supplies itself (e.g. "@SYS_CUR", the current organisation).
 */
public class TemplateVarCommonUtil {

    /** Variables defined on a model, per dimension. */
    public static final String ENTITY_TEMPLATE_VAR = "eb_templatevar";

    /** The current organisation. */
    public static final String SYS_CUR = "@SYS_CUR";

    private TemplateVarCommonUtil() {
    }

    /**
     * True when the quoted member number is a variable (it contains '@'). Variables are quoted per
     * dimension, so the dimension only names where the number was found.
     */
    public static boolean checkIsVar(String number, String dimNumber) {
        // "@SYS_CUR" or any other number containing '@' gives true; a plain number or null gives
        // false.
        return number != null && number.contains("@");
    }

    /**
     * True when the quoted member is a system variable: a member selection (not a property value)
     * whose number is a system variable number.
     *
     * @param id   the id of the quoted member (not needed to recognise it)
     * @param type the RangeF7PropertyCataEnum index of the selection
     */
    public static boolean checkIsSysVar(String number, Long id, String type) {
        // A null type is not the Property index, so "@SYS_CUR" with a null type counts as a system
        // variable; with the Property type it does not.
        return SYS_CUR.equals(number)
                && !RangeF7PropertyCataEnum.Property.getIndex().equals(type);
    }

    /**
     * The variables of a model: dimension number -> (variable number -> variable name), mutable.
     *
     * @param flag the caller's scene ("isNeedVar"); every scene reads the same map
     */
    public static Map<String, Map<String, String>> getVarIDNumberMap(String flag, Long modelId) {
        Map<String, Map<String, String>> varNumberNameMap = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_TEMPLATE_VAR, "dimnumber,number,name",
                new QFilter("model", "=", modelId).toArray())) {
            // A variable number repeated within a dimension keeps the name from the last row read.
            varNumberNameMap.computeIfAbsent(row.getString("dimnumber"), k -> new HashMap<>(16))
                    .put(row.getString("number"), row.getString("name"));
        }
        return varNumberNameMap;
    }
}
