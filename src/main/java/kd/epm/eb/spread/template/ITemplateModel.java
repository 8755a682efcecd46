/*
 * Defines the template model that a spreadsheet template exposes: its dimension entries by role,
 * area, partition, header and style settings, per-dimension view ids, and the BgTemplate base
 * record. Many optional capabilities are default methods that return null or do nothing, so only
 * implementations that override them supply data. The defaults with logic read the dimension-view
 * map and the base record: usage checks the stored views against the dimension-view table,
 * initDimensionViewsFromDataSet merges in the views of the template's dataset, and the id helpers
 * read through getTemplateBaseInfo. JSON conversion in both directions goes through
 * TemplateModelJSONUtil.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.ViewUsageEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.headerarea.IHeaderAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.IPageDimPropEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.sdk.annotation.SdkDeprecated;

public interface ITemplateModel extends Serializable, Cloneable {
    List<IViewPointDimensionEntry> getViewpointmembentry();

    void addViewpointmembentry(IViewPointDimensionEntry entry);

    void addViewpointmembentry(List<IViewPointDimensionEntry> entries);

    List<IPageDimensionEntry> getPagemembentry();

    void addPagemembentry(IPageDimensionEntry entry);

    void addPagemembentrys(List<IPageDimensionEntry> entries);

    IAreaRangeEntry getAreaRangeEntry();

    void setModelId(Long modelId);

    Long getModelId();

    void setAreaRangeEntry(IAreaRangeEntry areaRangeEntry);

    @SdkDeprecated
    BgTemplate getTemplateBaseInfo();

    List<MetricCellStyleInfo> getMetricCellStyleInfo();

    void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo);

    void setTemplateBaseInfo(BgTemplate templateBaseInfo);

    IPartitionSetting getPartitionSetting();

    void setPartitionSetting(IPartitionSetting partitionSetting);

    default String toJson() {
        return TemplateModelJSONUtil.toJSONString(this);
    }

    /**
     * Parses the given JSON into a model and returns it without reading or changing this instance.
     */
    default ITemplateModel paseStringToTemplate(String jsonTemplate) {
        return TemplateModelJSONUtil.parseITemplateModel(jsonTemplate);
    }

    List<IPageDimPropEntry> getPagemembpropentry();

    void addPagemembpropentrys(List<IPageDimPropEntry> entries);

    void addPagemembpropentry(IPageDimPropEntry entry);

    List<IViewPointDimensionEntry> getHidedimentry();

    void addHidedimentry(IViewPointDimensionEntry entry);

    void addHidedimentrys(List<IViewPointDimensionEntry> entries);

    IHeaderAreaSetting getHeadAreaSetting();

    void setHeadAreaSetting(IHeaderAreaSetting headAreaSetting);

    StyleInfo getStyleInfo();

    void setStyleInfo(StyleInfo styleInfo);

    /**
     * This getter returns null and setSpreadSerilal discards its argument, so a value survives a
     * set and get only if both are overridden.
     */
    default String getSpreadSerial() {
        return null;
    }

    default void setSpreadSerilal(String spreadSerial) {
    }

    default List<String> getRowcolDims() {
        return null;
    }

    default void setRowcolDims(List<String> rowcolDims) {
    }

    /**
     * As with the other null-returning defaults, callers must handle null when an implementation
     * does not override these.
     */
    default List<IMultiAreaSetting> getAreaRanges() {
        return null;
    }

    default IMultiAreaSetting getAreaRangeByArea(String focusArea) {
        return null;
    }

    default void addAreaRange(IMultiAreaSetting areaRange) {
    }

    @Deprecated
    default Map<String, Collection<String>> retrieveQuoteMembers() {
        return null;
    }

    default Map<String, Collection<Member>> retrieveQuoteMembersWithScope() {
        return null;
    }

    default Map<String, Collection<Member>> retrieveRowColMembersWithScope() {
        return null;
    }

    default Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap, Map<String, String> sysVarValueMap, Map<String, Long> sysVarViewMap) {
        return null;
    }

    /**
     * TemplateService calls this with null for the cache and all three variable maps, and gets
     * null back from any model that keeps this default.
     */
    default TemplateMemberModel retrieveQuoteMembersWithChildrenByArea(long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap, Map<String, String> sysVarValueMap, Map<String, Long> sysVarViewMap) {
        return null;
    }

    Map<String, Long> getDimemsionViews();

    void setDimemsionViews(Map<String, Long> dimemsionViews);

    /**
     * Returns the analysis usage index if any view id in the dimension-view map points to a
     * dimension view stored with analysis usage, checked in one exists query; a null or empty map,
     * or no match, gives the edit index. For example, with views {Entity: 101, Account: 202},
     * where only 202 is stored as analysis, the result is analysis.
     */
    default String usage() {
        Map<String, Long> allDimViews = this.getDimemsionViews();
        if (allDimViews != null && allDimViews.size() > 0) {
            boolean hasAnaly = QueryServiceHelper.exists("eb_dimensionview", new QFilter[]{new QFilter("id", "in", allDimViews.values()), new QFilter("usage", "=", ViewUsageEnum.ANALYSIS.getIndex())});
            if (hasAnaly) {
                return ViewUsageEnum.ANALYSIS.getIndex();
            }
        }

        return ViewUsageEnum.EDIT.getIndex();
    }

    boolean getIsHideMetric();

    void setIsHideMetric(boolean isHideMetric);

    Map<String, Map<String, String>> getFormulaMap();

    void setFormulaMap(Map<String, Map<String, String>> formulaMap);

    Map<String, Map<String, String>> getOutAreaHyperLink();

    void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink);

    default Map<String, Map<Long, Collection<String>>> retrieveQuoteMembersWithViewInfo() {
        return null;
    }

    IModelCacheHelper getModelCache(Long modelId);

    Map<String, Long> getDimensionView();

    default List<String> getFilterDims() {
        return null;
    }

    default void setFilterDims(List<String> filterDims) {
    }

    default List<String> getHideDimStringList() {
        return null;
    }

    default void setHideDimStringList(List<String> hideDimStringList) {
    }

    default List<String> getSysCurVarDims() {
        return null;
    }

    default void setSysCurVarDims(List<String> sysCurVarDims) {
    }

    Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValues);

    default List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap) {
        return null;
    }

    /**
     * Does nothing without a base record or with a null dataset id as judged by IDUtils.
     */
    default void initDimensionViewsFromDataSet() {
        Long datasetId = null;
        // The assignment inside the condition runs only when the base record exists, so datasetId
        // is set only on this path.
        if (this.getTemplateBaseInfo() != null && IDUtils.isNotNull(datasetId = this.getTemplateBaseInfo().getDatasetID())) {
            DynamicObject datasetObj = BusinessDataServiceHelper.loadSingle(this.getTemplateBaseInfo().getDatasetID(), "eb_dataset");
            // The model id comes from the stored dataset row, not from getModelId, so the views
            // come from that dataset's own model cache.
            Long modelId = datasetObj.getLong("model.id");
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            Map<String, Long> dsDimVieMap = modelCache.getViewsByDataSet(datasetId);
            if (dsDimVieMap != null) {
                for (Map.Entry<String, Long> dimView : dsDimVieMap.entrySet()) {
                    // putIfAbsent keeps views already set on the template: existing {Entity: 5}
                    // merged with dataset {Entity: 9, Period: 7} gives {Entity: 5, Period: 7}.
                    // getDimemsionViews must return a non-null mutable map here, or this line
                    // throws.
                    this.getDimemsionViews().putIfAbsent(dimView.getKey(), dimView.getValue());
                }
            }
        }

    }

    /**
     * Null only when there is no base record; a record whose id was never set gives 0, its field
     * default.
     */
    default Long getTemplateIdLong() {
        BgTemplate tmp = this.getTemplateBaseInfo();
        return tmp == null ? null : tmp.getId();
    }

    default Long getDatasetIdLong() {
        BgTemplate tmp = this.getTemplateBaseInfo();
        return tmp == null ? null : tmp.getDatasetID();
    }

    /**
     * Builds a member entry marked as a system variable, with the given long number as its member
     * number, and adds it to dimSet, which must not be null.
     */
    default void addSysVarDto(Set<TemplateTaskMemberDto> dimSet, String longNumber) {
        TemplateTaskMemberDto dto = new TemplateTaskMemberDto();
        dto.setMemberNumber(longNumber);
        dto.setSysVar(true);
        dimSet.add(dto);
    }

    /**
     * Redeclared as an abstract public method because Object.clone is protected and Cloneable
     * declares none, so callers holding only this interface can copy a model.
     */
    Object clone();
}
