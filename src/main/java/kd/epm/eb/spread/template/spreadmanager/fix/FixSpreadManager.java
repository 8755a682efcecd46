/*
 * Builds the report context for a template made of several fixed areas. It first runs the shared
 * model, hidden-dimension and permission steps, then creates one area manager per area setting and
 * indexes every area's float dimension entries. The index is keyed by area start cell, then
 * dimension number, then float sequence. Sequences sit in a TreeMap, so floats come back in
 * ascending order. The template is kept in a transient field, so after deserialisation
 * getAreaFloatDimEntryMap(true) cannot build a map that was never built.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;

/**
 * The report manager of a fixed (multi-area) template: one {@link MultiAreaManager} per area and
 * the float dimension entries of every area.
 */
public class FixSpreadManager extends EbSpreadManager {

    private static final long serialVersionUID = 7024631759285546812L;

    /**
     * Area start cell → dimension number → float sequence → the float's entries of that dimension.
     */
    private Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> areaFloatDimEntryMap;

    /**
     * The template the manager was built from.
     */
    private transient ITemplateModel templateModel;

    /**
     * Builds the area managers and the float dimension entries from the template's areas, after
     * the shared steps (model object, views, hidden dimensions, permission check).
     */
    @Override
    public void buildReportManager(ITemplateModel templateModel) {
        // Keeps a model entry set beforehand when it has an id. Otherwise initModelObj derives the
        // entry from the template.
        if (getModelobj() == null || IDUtils.isEmptyLong(getModelobj().getId())) {
            initModelObj(templateModel);
        }
        EbSpreadManagerHelper.buildHideDimsIntoAllDimension(templateModel, this);
        EbSpreadManagerHelper.checkViewMemberPermission(templateModel, this);

        // Stored so that getAreaFloatDimEntryMap can build the index later on request.
        this.templateModel = templateModel;
        List<MultiAreaManager> areaManagers = new ArrayList<>();
        // A template without area ranges yields an empty list of area managers, not null.
        if (templateModel.getAreaRanges() != null) {
            for (IMultiAreaSetting areaSetting : templateModel.getAreaRanges()) {
                areaManagers.add(new MultiAreaManager(areaSetting));
            }
        }
        setMultiAreaManager(areaManagers);
        // Rebuilt on every build, replacing any index left by an earlier template.
        areaFloatDimEntryMap = buildAreaFloatDimEntryMap(templateModel);
    }

    /**
     * The float dimension entries: area start cell → dimension number → float sequence (in the
     * order of the area's float infos) → the float's entries of that dimension.
     *
     * @param init build the map from the template the manager was built from when it is not built yet
     * @return the map; null when it was never built
     */
    public Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> getAreaFloatDimEntryMap(boolean init) {
        // Builds only when init is true, no map exists yet and a template is held. In every other
        // case the stored field is returned as is, which may be null.
        if (init && areaFloatDimEntryMap == null && templateModel != null) {
            areaFloatDimEntryMap = buildAreaFloatDimEntryMap(templateModel);
        }
        return areaFloatDimEntryMap;
    }

    /**
     * Skips floats with no partition and entries with no dimension. An area whose float list is
     * null or empty gets no key. An area whose floats all lack partitions still gets an empty
     * dimension map.
     */
    private static Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> buildAreaFloatDimEntryMap(ITemplateModel templateModel) {
        Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> result = new HashMap<>(8);
        if (templateModel.getAreaRanges() == null) {
            return result;
        }
        for (IMultiAreaSetting areaSetting : templateModel.getAreaRanges()) {
            List<MultiAreaSetting.FloatInfo> floatInfos = areaSetting.getFloatInfos();
            if (floatInfos == null || floatInfos.isEmpty()) {
                continue;
            }
            Map<String, Map<Integer, List<IRowColDimensionEntry>>> dimMap =
                    result.computeIfAbsent(areaSetting.getAreaRangeStart(), k -> new HashMap<>(8));
            // seq is the float's position in the list and counts skipped floats too. For example,
            // with floats [A, null, B] where B has an entry of dimension D1, that entry is stored
            // under D1 → 2.
            for (int seq = 0; seq < floatInfos.size(); seq++) {
                MultiAreaSetting.FloatInfo floatInfo = floatInfos.get(seq);
                if (floatInfo == null || floatInfo.getPartition() == null) {
                    continue;
                }
                for (IRowColDimensionEntry entry : floatInfo.getPartition().getRowColDimensionEntries()) {
                    if (entry.getDimension() == null) {
                        continue;
                    }
                    dimMap.computeIfAbsent(entry.getDimension().getNumber(), k -> new TreeMap<>())
                            .computeIfAbsent(seq, k -> new ArrayList<>(1)).add(entry);
                }
            }
        }
        return result;
    }
}
