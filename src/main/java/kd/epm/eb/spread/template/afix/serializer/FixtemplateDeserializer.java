/*
 * Jackson deserializer that rebuilds a fixed template model from the object FixTemplateSerializer
 * writes. It reads the whole object into a tree first, then converts each named field separately
 * through the shared mapper, so field order in the JSON does not matter and other fields are
 * ignored. For most properties an absent or null field is skipped, leaving the new model's
 * defaults. Entry lists go through the model's add methods, and areas are added one by one.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Reads the JSON object written by {@link FixTemplateSerializer} back into a fixed template.
 * Missing fields keep the model's defaults.
 */
public class FixtemplateDeserializer extends JsonDeserializer<FixTemplateModel> {

    /**
     * Field names shared with FixTemplateSerializer; renaming one changes the stored format, so
     * existing JSON would lose that field on read.
     */
    static final String TEMPLATE_BASE_INFO = "templateBaseInfo";
    static final String VIEWPOINT_ENTRIES = "viewpointmembentry";
    static final String HIDE_ENTRIES = "hidedimentry";
    static final String PAGE_ENTRIES = "pagemembentry";
    static final String METRIC_CELL_STYLES = "metricCellStyleInfo";
    static final String ROWCOL_DIMS = "rowcolDims";
    static final String AREA_RANGES = "areaRanges";
    static final String SPREAD_SERIAL = "spreadSerial";
    /**
     * Spelled as the model's property is spelled; changing it makes this field read as missing
     * from existing JSON.
     */
    static final String DIMENSION_VIEWS = "dimemsionViews";
    static final String FORMULA_MAP = "formulaMap";
    static final String OUT_AREA_HYPERLINK = "outAreaHyperLink";
    static final String FILTER_DIMS = "filterDims";
    static final String SYS_CUR_VAR_DIMS = "sysCurVarDims";

    public FixtemplateDeserializer() {
    }

    @Override
    public FixTemplateModel deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode root = ctxt.readTree(p);
        FixTemplateModel model = new FixTemplateModel();
        // Base info is set even when it is null, unlike the guarded lists below, so a missing
        // field leaves the model with null base info.
        BgTemplate baseInfo = read(root, TEMPLATE_BASE_INFO, new TypeReference<BgTemplate>() { });
        model.setTemplateBaseInfo(baseInfo);
        List<IViewPointDimensionEntry> viewEntries = read(root, VIEWPOINT_ENTRIES, new TypeReference<List<IViewPointDimensionEntry>>() { });
        if (viewEntries != null) {
            model.addViewpointmembentry(viewEntries);
        }
        List<IViewPointDimensionEntry> hideEntries = read(root, HIDE_ENTRIES, new TypeReference<List<IViewPointDimensionEntry>>() { });
        if (hideEntries != null) {
            model.addHidedimentrys(hideEntries);
        }
        List<IPageDimensionEntry> pageEntries = read(root, PAGE_ENTRIES, new TypeReference<List<IPageDimensionEntry>>() { });
        if (pageEntries != null) {
            model.addPagemembentrys(pageEntries);
        }
        // Also set unconditionally, so a missing style list reaches the model as null.
        model.setMetricCellStyleInfo(read(root, METRIC_CELL_STYLES, new TypeReference<List<MetricCellStyleInfo>>() { }));
        List<String> rowcolDims = read(root, ROWCOL_DIMS, new TypeReference<List<String>>() { });
        if (rowcolDims != null) {
            model.setRowcolDims(rowcolDims);
        }
        List<IMultiAreaSetting> areas = read(root, AREA_RANGES, new TypeReference<List<IMultiAreaSetting>>() { });
        if (areas != null) {
            // Areas arrive as MultiAreaSetting through the mapper's abstract type mapping and are
            // added to the model one at a time, in JSON order.
            areas.forEach(model::addAreaRange);
        }
        // setSpreadSerilal is given null when the field is absent.
        model.setSpreadSerilal(read(root, SPREAD_SERIAL, new TypeReference<String>() { }));
        Map<String, Long> views = read(root, DIMENSION_VIEWS, new TypeReference<Map<String, Long>>() { });
        if (views != null) {
            model.setDimemsionViews(views);
        }
        Map<String, Map<String, String>> formulaMap = read(root, FORMULA_MAP, new TypeReference<Map<String, Map<String, String>>>() { });
        if (formulaMap != null) {
            model.setFormulaMap(formulaMap);
        }
        Map<String, Map<String, String>> hyperLinks = read(root, OUT_AREA_HYPERLINK, new TypeReference<Map<String, Map<String, String>>>() { });
        if (hyperLinks != null) {
            model.setOutAreaHyperLink(hyperLinks);
        }
        List<String> filterDims = read(root, FILTER_DIMS, new TypeReference<List<String>>() { });
        if (filterDims != null) {
            model.setFilterDims(filterDims);
        }
        List<String> sysCurVarDims = read(root, SYS_CUR_VAR_DIMS, new TypeReference<List<String>>() { });
        if (sysCurVarDims != null) {
            model.setSysCurVarDims(sysCurVarDims);
        }
        return model;
    }

    /**
     * The field's value, or null when the field is missing or null.
     */
    private static <T> T read(JsonNode root, String field, TypeReference<T> type) throws IOException {
        JsonNode node = root.get(field);
        // isNull catches the explicit JSON null that the serializer writes for null properties, so
        // an absent field and a null field both give null here.
        if (node == null || node.isNull()) {
            return null;
        }
        // The subtree is converted with the shared mapper, so interface types in the target
        // resolve to their default classes.
        return FixtemplateSerializerUtil.MAPPER.readerFor(type).readValue(node);
    }
}
