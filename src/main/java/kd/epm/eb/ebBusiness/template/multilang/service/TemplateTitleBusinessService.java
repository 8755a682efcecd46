/*
 * Maps template title translations between eb_templatetitle_lang rows and dtos through the
 * platform's load, delete and save helpers, always filtered by model and template. The service is
 * a stateless singleton, so the one instance can be shared. Queries return only the number and the
 * two texts, while save also writes the ranges. Save only inserts, so replacing a template's
 * titles needs delete before save; otherwise each title is stored twice.
 */
package kd.epm.eb.ebBusiness.template.multilang.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangDto;

/**
 * Loads, saves and deletes the stored dynamic-title translations of templates (entity {@value #ENTITY}:
 * model, template, number, arearange, titlerange, pretext, suftext).
 */
public final class TemplateTitleBusinessService {

    public static final String ENTITY = "eb_templatetitle_lang";

    /**
     * Only these columns are selected, so the loaded rows carry no ranges and the query cannot
     * fill TemplateTitleLangDto.
     */
    private static final String FIELDS = "number,pretext,suftext";

    private static final TemplateTitleBusinessService INSTANCE = new TemplateTitleBusinessService();

    private TemplateTitleBusinessService() {
    }

    public static TemplateTitleBusinessService getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored titles of the template for the page-cache context. Same result as
     * {@link #queryFixTemplateDynLocalStringTitleList(Long, Long)}: a mutable list, empty when nothing is stored.
     */
    public List<TemplateTitleLangCoreDto> loadFixTemplateDynLocalStringTitleList(Long modelId, Long templateId) {
        return queryFixTemplateDynLocalStringTitleList(modelId, templateId);
    }

    /**
     * Reads the stored titles of the template, in stored order, as a mutable list. Null or 0 ids give an empty
     * list. The locale strings are copies of the stored ones.
     */
    public List<TemplateTitleLangCoreDto> queryFixTemplateDynLocalStringTitleList(Long modelId, Long templateId) {
        List<TemplateTitleLangCoreDto> result = new ArrayList<>();
        // Both ids must be set; if either is null or 0, as in (5L, 0L), the empty list comes back
        // without touching the database.
        if (ObjUtils.nullOrZero(modelId, templateId)) {
            return result;
        }
        // load returns the rows that match the combined model-and-template filter, and each row
        // becomes a new dto with copied locale strings.
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, FIELDS, filters(modelId, templateId))) {
            TemplateTitleLangCoreDto dto = new TemplateTitleLangCoreDto();
            dto.setNumberString(row.getString("number"));
            dto.setPreTextLocaleString(toLocaleString(row.get("pretext")));
            dto.setSufTextLocaleString(toLocaleString(row.get("suftext")));
            result.add(dto);
        }
        return result;
    }

    /**
     * Deletes every stored title of the template. Null or 0 ids delete nothing.
     */
    public void delete(Long modelId, Long templateId) {
        if (ObjUtils.nullOrZero(modelId, templateId)) {
            return;
        }
        // Uses the same filter as the query, so exactly the rows the query would return are
        // removed.
        DeleteServiceHelper.delete(ENTITY, filters(modelId, templateId));
    }

    /**
     * Stores the rows as new titles of the template (each gets a new id). Null or 0 ids store nothing.
     */
    public void save(Long modelId, Long templateId, List<TemplateTitleLangDto> rows) {
        if (ObjUtils.nullOrZero(modelId, templateId)) {
            return;
        }
        // rows must not be null; an empty list builds an empty array for the save call.
        List<DynamicObject> newRows = new ArrayList<>(rows.size());
        for (TemplateTitleLangDto dto : rows) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("model", modelId);
            row.set("template", templateId);
            row.set("number", dto.getNumberString());
            row.set("arearange", dto.getAreaRangeString());
            row.set("titlerange", dto.getTitleRangeString());
            // The copies keep the stored row from sharing LocaleString instances with the caller's
            // dto, so later edits to the dto do not reach the row.
            row.set("pretext", copy(dto.getPreTextLocaleString()));
            row.set("suftext", copy(dto.getSufTextLocaleString()));
            newRows.add(row);
        }
        // All the rows go to the platform in a single save call.
        SaveServiceHelper.save(newRows.toArray(new DynamicObject[0]));
    }

    private static QFilter[] filters(Long modelId, Long templateId) {
        // Both conditions are joined with AND into one filter, which comes back as a one-element
        // array for the helpers.
        return new QFilter("model", "=", modelId).and("template", "=", templateId).toArray();
    }

    /** A stored LocaleString (or map of language → text) is copied; a plain text becomes the current language's. */
    @SuppressWarnings("unchecked")
    private static LocaleString toLocaleString(Object value) {
        if (value == null) {
            return null;
        }
        // Each entry is rebuilt with its key and text converted to strings; a null text stays null
        // and does not become "null".
        if (value instanceof Map) {
            LocaleString localeString = new LocaleString();
            ((Map<Object, Object>) value).forEach((lang, text) ->
                    localeString.setItem(String.valueOf(lang), text == null ? null : String.valueOf(text)));
            return localeString;
        }
        // Numbers and other objects also go through toString here.
        return new LocaleString(value.toString());
    }

    private static LocaleString copy(LocaleString value) {
        // Null stays null and does not become an empty LocaleString.
        return value == null ? null : toLocaleString(value);
    }
}
