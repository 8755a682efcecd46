/*
 * Helpers for the rows or columns of dimension properties in the header area. Header positions
 * come from the order of the header list, keyed by dimension and property number. A property cell
 * is marked and described through its user data, and checkPropertyCell recognises the mark that
 * setPropertyCellUserObject writes. queryMembersCustomProperties supplies the values such cells
 * show, reading members from the model cache and their properties from the member-property cache.
 */
package kd.epm.eb.spread.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * Dimension properties shown beside the members in the header area: where their headers sit, the
 * user data of their cells, and the property values of members.
 */
public class DimPropertyHelper {

    /** Header type of a dimension. */
    public static final String HEADER_DIMENSION = "Dimension";
    /** Header type of a dimension property. */
    public static final String HEADER_PROPERTY = "Property";

    /** User object that marks a property cell ("1"). */
    public static final String IS_PROPERTY = "isproperty";

    private DimPropertyHelper() {
    }

    /**
     * The sign of a Property header: property number, display sequence and flag joined by '_'.
     */
    public static String getPropertySign(String propNumber, String dseq, String flag) {
        // String.join turns null parts into "null": ("color", "2", "1") gives "color_2_1", and a
        // missing flag gives "color_2_null".
        return String.join("_", propNumber, dseq, flag);
    }

    /**
     * The positions of the Property headers, keyed "dimension number_property number", in header order.
     */
    public static Map<String, Integer> getPropPosMap(List<IHeaderInfo> headers) {
        Map<String, Integer> propPos = new LinkedHashMap<>(16);
        for (int i = 0; i < headers.size(); i++) {
            IHeaderInfo header = headers.get(i);
            // Null headers are skipped. When two Property headers share a dimension and number,
            // the later index overwrites the earlier one, but the key keeps its first place in the
            // order.
            if (header != null && HEADER_PROPERTY.equals(header.getType())) {
                propPos.put(header.getRefDimension() + "_" + header.getNumber(), i);
            }
        }
        return propPos;
    }

    /**
     * True for a dimension-property cell (user object "isproperty" = "1"); false for null or any other cell.
     */
    public static boolean checkPropertyCell(ECell cell) {
        return cell != null && Objects.equals("1", cell.getUserObject(IS_PROPERTY));
    }

    /**
     * The position of the dimension's header among the headers, -1 when absent. Also records where the
     * dimension's properties sit: propIndexes is cleared and filled with property number -> header index.
     */
    public static int getDimAndPropPos(List<IHeaderInfo> headers, String dimNum, Map<String, Integer> propIndexes) {
        // Cleared first, so a map reused across dimensions never keeps the previous dimension's
        // properties.
        propIndexes.clear();
        int dimIndex = -1;
        for (int i = 0; i < headers.size(); i++) {
            IHeaderInfo header = headers.get(i);
            // headers must not contain null here, unlike in getPropPosMap. A repeated dimension
            // header leaves the last index: Dimension Account at 0 and at 3 returns 3.
            if (HEADER_DIMENSION.equals(header.getType()) && Objects.equals(dimNum, header.getNumber())) {
                dimIndex = i;
            } else if (HEADER_PROPERTY.equals(header.getType()) && Objects.equals(dimNum, header.getRefDimension())) {
                propIndexes.put(header.getNumber(), i);
            }
        }
        return dimIndex;
    }

    /**
     * Writes the user data of a property cell and marks it as one.
     */
    public static void setPropertyCellUserObject(ECell cell, String dimNum, String memberNumber, String propTypeNumber,
                                                 String propTypeName, String propValueNumber) {
        // The "dimnumber" and "number" keys are also read by TemplateVarUtil.isVarTemplate for any
        // cell with user data, so a property cell is checked there by its property value number.
        cell.setUserObject(IS_PROPERTY, "1");
        cell.setUserObject("dimnumber", dimNum);
        cell.setUserObject("membernumber", memberNumber);
        cell.setUserObject("propnumber", propTypeNumber);
        cell.setUserObject("propname", propTypeName);
        cell.setUserObject("number", propValueNumber);
    }

    /**
     * The custom property values of members of a dimension: member number -> its properties (in the
     * order the model defines them), each with the values the member carries. Members without property
     * values, and numbers that are no member of the dimension, are left out. Read through the model's
     * member-property cache.
     */
    public static Map<String, List<PropertyObj>> queryMembersCustomProperties(List<String> memberNumbers, Long modelId, String dimNum) {
        Map<String, List<PropertyObj>> result = new LinkedHashMap<>(16);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNum);
        // A dimension unknown to the model, or a null list, gives an empty map before the property
        // cache is touched.
        if (dimension == null || memberNumbers == null) {
            return result;
        }
        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelId);
        for (String number : memberNumbers) {
            Member member = modelCache.getMember(dimNum, null, number);
            // A number that is no member of the dimension yields null props and is dropped by the
            // test below.
            List<PropertyObj> props = member == null ? null : propCache.getMemberProperties(dimension.getId(), member.getId());
            if (props != null && !props.isEmpty()) {
                // Keyed by the cached member's number, in input order; a number listed twice
                // appears only once.
                result.put(member.getNumber(), props);
            }
        }
        return result;
    }
}
