/*
 * Loads a template's stored read-only/hidden row and column settings and its display style, and
 * turns them into plain pojos. Each settings row becomes a TemplateRowColReadOnlySettingPojo whose
 * per-dimension member conditions are parsed from a JSON column. The style is found through the
 * template's style number, read field by field into the row, column and value bands, and kept
 * Base64-serialized in the page cache under one key per template id. All methods are static and
 * keep no state apart from that cache. A null or zero template id returns an empty result without
 * any query.
 */
package kd.epm.eb.common.helper.template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.template.MemberSettingTypeEnum;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.CellPojo;
import kd.epm.eb.common.template.style.RowPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.spread.template.TemplateModelHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the stored settings of a template: its read-only/hidden row and column settings
 * ({@value #READONLY_ENTITY}) and its style ({@value #STYLE_ENTITY}, chosen by the template's style number).
 */
public final class TemplateProcessHelper {

    /** Read-only and hidden row/column settings of templates. */
    public static final String READONLY_ENTITY = "eb_dyntempl_readonlymems";

    /** Template styles, keyed by model and number. */
    public static final String STYLE_ENTITY = "eb_templatestyle";

    /** Fields of a style row. */
    private static final String STYLE_FIELDS = "id,model,number,bordercolor,"
            + "rowbackcolor,rowforecolor,rowhalign,rowvalign,rowfontstyle,rowfontsize,"
            + "colbackcolor,colforecolor,colhalign,colvalign,colfontstyle,colfontsize,"
            + "cellforecolor,cellhalign,cellvalign,cellfontstyle,cellfontsize";

    /** Page-cache key prefix of a template's style; the template id follows. */
    private static final String STYLE_CACHE_KEY = "template_style_pojo_";

    private TemplateProcessHelper() {
    }

    /**
     * @return true when the template has a non-blank style number
     */
    public static boolean hasTemplateStyleNumber(Long templateId) {
        // Runs one query on the template entity per call; unlike the style pojo, the style number
        // is not cached.
        return StringUtils.isNotBlank(getTemplateStyleNumber(templateId));
    }

    /**
     * Returns the style of the template. It is read once per page: the first call loads it and keeps it in the page
     * cache, later calls read it from there. A template without a style number, or whose style is not stored,
     * gets a default style (no colours, no alignment, default font size). Never null.
     *
     * @param pageCache  page cache of the form; may be null (then nothing is cached)
     * @param templateId template id
     * @param modelId    model of the style; null or 0 matches the style number in any model
     */
    public static TemplateStylePojo getTemplateStylePojo(IPageCache pageCache, Long templateId, Long modelId) {
        // The key depends on the template id alone. Within one page cache, later calls return the
        // first cached style whatever modelId they pass.
        String cacheKey = STYLE_CACHE_KEY + templateId;
        if (pageCache != null) {
            String cached = pageCache.get(cacheKey);
            // A blank cache entry counts as a miss and leads to a fresh load.
            if (StringUtils.isNotBlank(cached)) {
                Object pojo = SerializationUtils.deSerializeFromBase64(cached);
                // A cached value of another type is ignored and overwritten by the load below,
                // instead of failing a cast.
                if (pojo instanceof TemplateStylePojo) {
                    return (TemplateStylePojo) pojo;
                }
            }
        }
        // Reached on a cache miss or when there is no page cache. loadTemplateStylePojo never
        // returns null, so the cached value is always a style object.
        TemplateStylePojo pojo = loadTemplateStylePojo(templateId, modelId);
        if (pageCache != null) {
            // Default styles are cached too, so a template without a style number is not queried
            // again on the same page.
            pageCache.put(cacheKey, SerializationUtils.serializeToBase64(pojo));
        }
        return pojo;
    }

    /**
     * Returns the read-only and hidden settings stored for the template, in stored order. A null or 0 id gives an
     * empty list. The list is mutable.
     */
    public static List<TemplateRowColReadOnlySettingPojo> queryReadOnlySettingPojoList(Long templateId) {
        // A fresh list on every call, so callers may change it without affecting other callers.
        List<TemplateRowColReadOnlySettingPojo> result = new ArrayList<>();
        if (ObjUtils.nullOrZero(templateId)) {
            return result;
        }
        // No sort is given, so the rows come in whatever order the load returns them.
        for (DynamicObject row : BusinessDataServiceHelper.load(READONLY_ENTITY,
                "model,partition,settingtype,memberconditions",
                new QFilter("template", "=", templateId).toArray())) {
            result.add(toReadOnlySettingPojo(row));
        }
        return result;
    }

    /**
     * Returns the ids of the read-only/hidden setting rows of the template (empty for 0).
     */
    public static List<Long> getReadOnlySettingIdsByTemplate(long templateId) {
        // The id is a primitive, so only 0 needs a guard. The query reads just the id column
        // instead of loading full objects.
        List<Long> ids = new ArrayList<>();
        if (templateId == 0L) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query(READONLY_ENTITY, "id",
                new QFilter("template", "=", templateId).toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * Maps one settings row field by field; "model.id" reads the id of the referenced model.
     */
    private static TemplateRowColReadOnlySettingPojo toReadOnlySettingPojo(DynamicObject row) {
        TemplateRowColReadOnlySettingPojo pojo = new TemplateRowColReadOnlySettingPojo();
        pojo.setModelId(row.getLong("model.id"));
        pojo.setPartNumber(row.getString("partition"));
        // A blank or unrecognised type becomes null, which the settings pojo treats as READONLY.
        pojo.setSettingType(toSettingType(row.getString("settingtype")));
        // Malformed JSON in memberconditions makes fastjson throw, and the exception propagates
        // out of queryReadOnlySettingPojoList.
        pojo.setReadOnlyInfoMap(parseMemberConditions(row.getString("memberconditions")));
        return pojo;
    }

    /** Blank or unknown text gives null, which counts as read-only. */
    private static MemberSettingTypeEnum toSettingType(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            // Matching ignores case and surrounding spaces: " hidden " becomes "HIDDEN", which
            // gives HIDDEN. Locale.ROOT keeps the upper-casing independent of the server locale.
            return MemberSettingTypeEnum.valueOf(text.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Any other text, such as "LOCKED", gives null instead of an exception.
            return null;
        }
    }

    /**
     * Parses {"dimNumber": [{"id":..,"number":..,"variable":..,"viewIdLong":..,"prop":..,"range":..}, ...], ...}
     * into a map (dimension order kept) of mutable lists. Blank text gives an empty map.
     */
    private static Map<String, List<MemberCondition>> parseMemberConditions(String json) {
        Map<String, List<MemberCondition>> map = new LinkedHashMap<>();
        if (StringUtils.isBlank(json)) {
            return map;
        }
        // OrderedField keeps the keys in their JSON order, so the LinkedHashMap lists the
        // dimensions as they are stored.
        JSONObject object = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            List<MemberCondition> conditions = new ArrayList<>();
            // A dimension whose value is not an array, for example null or an object, still gets
            // an entry with an empty list.
            if (entry.getValue() instanceof JSONArray) {
                // Each array element is mapped onto MemberCondition by key. Missing keys leave the
                // field defaults, null or false.
                conditions.addAll(((JSONArray) entry.getValue()).toJavaList(MemberCondition.class));
            }
            map.put(entry.getKey(), conditions);
        }
        return map;
    }

    /**
     * Returns null for a null or zero id or an unknown template; otherwise returns the stored
     * number, which may be blank.
     */
    private static String getTemplateStyleNumber(Long templateId) {
        if (ObjUtils.nullOrZero(templateId)) {
            return null;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(TemplateModelHelper.TEMPLATE_ENTITY, "id,stylenumber",
                new QFilter("id", "=", templateId).toArray());
        // The filter is on the primary key, so at most one row is expected and the first one is
        // used.
        return rows.isEmpty() ? null : rows.get(0).getString("stylenumber");
    }

    /**
     * Starts from a default pojo and overwrites it band by band. If any lookup comes up empty, the
     * defaults are returned unchanged.
     */
    private static TemplateStylePojo loadTemplateStylePojo(Long templateId, Long modelId) {
        TemplateStylePojo pojo = new TemplateStylePojo();
        String styleNumber = getTemplateStyleNumber(templateId);
        // A blank style number returns the defaults without querying the style entity.
        if (StringUtils.isBlank(styleNumber)) {
            return pojo;
        }
        QFilter filter = new QFilter("number", "=", styleNumber);
        // With a model id the filter is number AND model. With null or 0 it is number alone, so
        // matches may come from several models.
        if (ObjUtils.notNullOrZero(modelId)) {
            filter = filter.and("model", "=", modelId);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(STYLE_ENTITY, STYLE_FIELDS, filter.toArray());
        if (rows.length == 0) {
            return pojo;
        }
        // When several rows match, only the first returned one is used; no sort is applied.
        DynamicObject row = rows[0];

        // The prefix selects a column group of STYLE_FIELDS: "row" reads rowforecolor, rowhalign,
        // rowvalign, rowfontstyle, rowfontsize and rowbackcolor.
        readBand(pojo.getRowPojo(), row, "row");
        readBand(pojo.getColumnPojo(), row, "col");
        // The value band is a plain CellPojo, so no background field is read for it, matching
        // STYLE_FIELDS.
        readBand(pojo.getCellPojo(), row, "cell");

        // Blank colours become null, so later code only needs a null check for "no colour".
        pojo.setBorderColorString(blankToNull(row.getString("bordercolor")));
        return pojo;
    }

    /** Reads the fields {prefix}forecolor, the alignment and font, and for a header band {prefix}backcolor. */
    private static void readBand(CellPojo band, DynamicObject row, String prefix) {
        band.setForeColorString(blankToNull(row.getString(prefix + "forecolor")));
        band.setAlignAndFontPojo(readAlignAndFont(row, prefix));
        // ColumnPojo extends RowPojo, so both header bands get a background here; only the value
        // band skips it.
        if (band instanceof RowPojo) {
            ((RowPojo) band).setBackgroundColorString(blankToNull(row.getString(prefix + "backcolor")));
        }
    }

    /** Reads the fields {prefix}halign, {prefix}valign, {prefix}fontstyle ("b,i,u") and {prefix}fontsize. */
    private static AlignAndFontPojo readAlignAndFont(DynamicObject row, String prefix) {
        AlignAndFontPojo alignAndFont = new AlignAndFontPojo();
        alignAndFont.setHorizontalString(blankToNull(row.getString(prefix + "halign")));
        alignAndFont.setVerticalString(blankToNull(row.getString(prefix + "valign")));
        Set<String> fontStyles = new LinkedHashSet<>();
        String fontStyleText = row.getString(prefix + "fontstyle");
        if (StringUtils.isNotBlank(fontStyleText)) {
            // Codes may be separated by any mix of commas, semicolons and whitespace, so "b, i;u"
            // gives b, i, u. The empty check drops the leading empty token that split yields for
            // text like ",b".
            for (String code : fontStyleText.split("[,;\\s]+")) {
                if (!code.isEmpty()) {
                    // The LinkedHashSet drops repeats and keeps first-seen order: "b,b,i" gives b,
                    // i.
                    fontStyles.add(code);
                }
            }
        }
        alignAndFont.setFontStyleStringSet(fontStyles);
        int fontSize = row.getInt(prefix + "fontsize");
        // A zero or negative size falls back to DEFAULT_FONT_SIZE: a stored 0 gives 12, while 14
        // stays 14.
        alignAndFont.setFontSizeInteger(fontSize > 0 ? fontSize : AlignAndFontPojo.DEFAULT_FONT_SIZE);
        return alignAndFont;
    }

    /**
     * Treats null, empty and whitespace-only text alike.
     */
    private static String blankToNull(String text) {
        return StringUtils.isBlank(text) ? null : text;
    }
}
