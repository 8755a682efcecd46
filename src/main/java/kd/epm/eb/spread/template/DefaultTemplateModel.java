/*
 * Holds a report template's layout and turns it into the dimension members each area of the sheet
 * references. The layout covers viewpoint, hidden and page dimension entries, row and column
 * partitions, styles, formulas, hyperlinks and dimension views. The retrieval methods walk
 * viewpoint entries, then page entries, then row partitions (tagged r0, r1, …) and column
 * partitions (c0, c1, …). In the merged maps they build, a later group replaces an earlier group's
 * entry for the same dimension. Member numbers that hold variables are resolved through
 * ReportVarUtil with caller-supplied values, ranges are expanded through the model cache, and
 * property-type members go through TemplatePropHelper. Two transient fields cache the model cache
 * helper and the dimension-view map on first use and keep them for the life of the instance.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.IHeaderAreaSetting;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.IPageDimPropEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;
import kd.epm.eb.spread.utils.ReportVar.VarException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Mutable template model whose lists are exposed by reference. The getters hand out the live
 * collections, so callers that add to them change this model directly.
 */
public class DefaultTemplateModel implements ITemplateModel {
    /**
     * Used for one case only: a failed member lookup for a system variable inside a partition,
     * which is logged and skipped rather than thrown.
     */
    private static final Log log = LogFactory.getLog(DefaultTemplateModel.class);
    private static final long serialVersionUID = -5423686365919542048L;
    /**
     * 隐藏的维度成员
     */
    private final List<IViewPointDimensionEntry> hidedimentry = new ArrayList<IViewPointDimensionEntry>(16);

    /**
     * 视图上的维度成员 (Parameter, constraint)
     */
    private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<IViewPointDimensionEntry>(16);

    /**
     * 页面上的维度成员 (Parameter, constraint)
     */
    private final List<IPageDimensionEntry> pagemembentry = new ArrayList<IPageDimensionEntry>(16);
    /**
     * 页面维度成员属性
     */
    private final List<IPageDimPropEntry> pagemembpropentry = new ArrayList<IPageDimPropEntry>(16);
    /**
     * 模板区域维度
     */
    private IAreaRangeEntry areaRangeEntry = new DefaultAreaRangeEntry();
    /**
     * 分区
     */
    private IPartitionSetting partitionSetting;

    /**
     * 模板基础信息
     */
    private BgTemplate templateBaseInfo;

    /**
     * 模板头尾
     */
    private IHeaderAreaSetting headerAreaSetting;
    /**
     * 模板样式
     */
    private StyleInfo styleInfo;
    /**
     * 行列交叉指标样式
     */
    private List<MetricCellStyleInfo> metricCellStyleInfo;

    /**
     * 维度视图
     */
    private Map<String, Long> dimemsionViews = new HashMap<String, Long>();

    /**
     * 是否隐藏指标行列
     */
    private boolean isHideMetric;

    /**
     * 模板区公式<br/>
     * area,(cell,formula)
     */
    private Map<String, Map<String,String>> formulaMap = new HashMap<String, Map<String,String>>(16);

    /**
     * area,(cell,hyperlink)
     */
    private Map<String, Map<String,String>> outAreaHyperLink = new HashMap<String, Map<String,String>>(16);

    /**
     * 筛选行/列维度（for 切片）
     */
    private List<String> filterDims = new ArrayList<String>(16);

    /**
     * 需要隐藏的维度
     */
    private List<String> hideDimStringList;

    /**
     * 参与系统变量处理的维度
     */
    private List<String> sysCurVarDims = new ArrayList<String>(16);

    /**
     * Returns the live list. Nothing deduplicates by dimension, and the retrieval methods key
     * their results by dimension number, so a later entry for the same dimension replaces an
     * earlier one there.
     */
    @Override
    public List<IViewPointDimensionEntry> getViewpointmembentry() {
        return viewpointmembentry;
    }

    /**
     * Appends without checking for an existing entry of the same dimension.
     */
    @Override
    public void addViewpointmembentry(IViewPointDimensionEntry viewpointmembentry) {
        this.viewpointmembentry.add(viewpointmembentry);
    }

    @Override
    public void addViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys) {
        this.viewpointmembentry.addAll(viewpointmembentrys);
    }

    /**
     * Live list of page entries. Each entry can carry several members with their own scope, unlike
     * viewpoint entries, which hold one member.
     */
    @Override
    public List<IPageDimensionEntry> getPagemembentry() {
        return pagemembentry;
    }

    @Override
    public void addPagemembentry(IPageDimensionEntry pagemembentry) {
        this.pagemembentry.add(pagemembentry);
    }

    @Override
    public void addPagemembentrys(List<IPageDimensionEntry> pagemembentrys) {
        this.pagemembentry.addAll(pagemembentrys);
    }

    /**
     * Does nothing while no base info is set, so setTemplateBaseInfo has to run first or the model
     * id is silently lost.
     */
    @Override
    public void setModelId(Long modelid) {
        if (templateBaseInfo != null) {
            this.templateBaseInfo.setModelID(modelid);
        }
    }

    /**
     * Null when the base info has not been set yet, not only when the base info holds no model id.
     */
    @Override
    public Long getModelId() {
        return templateBaseInfo != null ? templateBaseInfo.getModelID() : null;
    }

    @Override
    public IAreaRangeEntry getAreaRangeEntry() {
        return areaRangeEntry;
    }

    /**
     * getRowcolDims dereferences this entry without a null check, so replacing the default with
     * null breaks that method.
     */
    @Override
    public void setAreaRangeEntry(IAreaRangeEntry areaRangeEntry) {
        this.areaRangeEntry = areaRangeEntry;
    }

    @Override
    public BgTemplate getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    @Override
    public void setTemplateBaseInfo(BgTemplate templateBaseInfo) {
        this.templateBaseInfo = templateBaseInfo;
    }

    @Override
    public IPartitionSetting getPartitionSetting() {
        return partitionSetting;
    }

    /**
     * retrieveRowColMembersWithScope, retrieveQuoteMembersWithChildrenByArea and
     * retrieveQuoteMembersWithChildrenByColumn treat a null setting as "no partitions".
     * retrieveQuoteMembersWithViewInfo and getReportRelationList read it directly, so they need it
     * set.
     */
    @Override
    public void setPartitionSetting(IPartitionSetting partitionSetting) {
        this.partitionSetting = partitionSetting;
    }

    @Override
    public List<IPageDimPropEntry> getPagemembpropentry() {
        return pagemembpropentry;
    }

    @Override
    public void addPagemembpropentrys(List<IPageDimPropEntry> pageDimPropEntries) {
        this.pagemembpropentry.addAll(pageDimPropEntries);
    }

    /**
     * Excluded from fastjson deserialization, so JSON input fills this list only through the other
     * entry points, not through this single-item add.
     */
    @Override
    @JSONField(deserialize = false)
    public void addPagemembpropentry(IPageDimPropEntry pageDimPropEntry) {
        this.pagemembpropentry.add(pageDimPropEntry);
    }

    @Override
    public List<IViewPointDimensionEntry> getHidedimentry() {
        return hidedimentry;
    }

    /**
     * Adds through the getter, so it writes into the same final list that getHidedimentry exposes.
     */
    @Override
    public void addHidedimentry(IViewPointDimensionEntry hidedimentry) {
        this.getHidedimentry().add(hidedimentry);
    }

    @Override
    public void addHidedimentrys(List<IViewPointDimensionEntry> hidedimentrys) {
        this.getHidedimentry().addAll(hidedimentrys);
    }

    @Override
    public IHeaderAreaSetting getHeadAreaSetting() {
        return headerAreaSetting;
    }

    @Override
    public void setHeadAreaSetting(IHeaderAreaSetting headAreaSetting) {
        this.headerAreaSetting = headAreaSetting;
    }

    @Override
    public StyleInfo getStyleInfo() {
        return styleInfo;
    }

    @Override
    public void setStyleInfo(StyleInfo styleInfo) {
        this.styleInfo = styleInfo;
    }

    /**
     * Has no default value, so this returns null until setHideDimStringList has been called.
     */
    @Override
    public List<String> getHideDimStringList() {
        return hideDimStringList;
    }

    @Override
    public void setHideDimStringList(List<String> hideDimStringList) {
        this.hideDimStringList = hideDimStringList;
    }

	@Override
	public List<String> getSysCurVarDims() {
		return sysCurVarDims;
	}

	/**
	 * Replaces the default empty list. Passing null leaves getSysCurVarDims returning null.
	 */
	@Override
	public void setSysCurVarDims(List<String> sysCurVarDims) {
		this.sysCurVarDims = sysCurVarDims;
	}

	/**
	 * Null until set, unlike the formula and hyperlink maps, which start empty.
	 */
	@Override
    public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
        return metricCellStyleInfo;
    }

    @Override
    public void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo) {
        this.metricCellStyleInfo = metricCellStyleInfo;
    }

    /**
     * Flattens the scoped view to plain member numbers per dimension and drops members flagged as
     * excluded. Numbers are gathered into a list without deduplication. Because the input comes
     * from retrieveQuoteMembersWithScope, row and column members replace viewpoint and page
     * members of the same dimension.
     */
    @Override
    public Map<String, Collection<String>> retrieveQuoteMembers() {
        Map<String, Collection<Member>> retrieveQuoteMembersWithScope = this.retrieveQuoteMembersWithScope();

        Map<String, Collection<String>> result = new HashMap<String, Collection<String>>(retrieveQuoteMembersWithScope.size());
        for (Map.Entry<String, Collection<Member>> entry : retrieveQuoteMembersWithScope.entrySet()) {
            result.put(entry.getKey(), entry.getValue().stream().filter(item -> !item.isExclude()).map(member -> member.getNumber()).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * Builds one set of Member objects per dimension number. Viewpoint members are forced to the
     * ONLY range, while page members keep their own scope. The row/column map is merged last with
     * putAll, so for a dimension used both on the page and in a partition, the partition set
     * replaces the page set entirely instead of being joined with it.
     */
    @Override
    public Map<String, Collection<Member>> retrieveQuoteMembersWithScope() {
        Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<String, Collection<Member>>(16);
        Collection<Member> mems = null;
        Member mem = null;
        // 封装视图参数
        for (IViewPointDimensionEntry entry : viewpointmembentry) {
            // A fresh set per entry, so a second viewpoint entry for the same dimension overwrites
            // the first in the result map.
            mems = new HashSet<Member>(16);
            // The Dimension carries only its number; that is all these Member objects need to be
            // grouped and compared by dimension.
            Dimension dimension = new Dimension();
            dimension.setNumber(entry.getDimension().getNumber());
            mem = new Member(dimension);
            mem.setNumber(entry.getMember().getNumber());
            // 视图上的参数只取成员本身
            mem.setRange(RangeEnum.ONLY.getIndex());
            mems.add(mem);
            dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
        }

        // 封装页面参数
        for (IPageDimensionEntry entry : pagemembentry) {
            // Sized to the entry's member count. Every page member of the entry goes into one set,
            // and no exclusion flag is copied here.
            mems = new HashSet<Member>(entry.getMembers().size());
            Dimension dimension = new Dimension();
            dimension.setNumber(entry.getDimension().getNumber());
            for (IDimensionMember iDimensionMember : entry.getMembers()) {
                mem = new Member(dimension);
                mem.setNumber(iDimensionMember.getNumber());
                mem.setRange(iDimensionMember.getScope());
                mems.add(mem);
            }
            // Put after the viewpoint loop, so a page entry replaces a viewpoint entry that has
            // the same dimension number.
            dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
        }

        // 获取行列引用过的维度和成员
        Map<String, Collection<Member>> rowColDimMembersWithScope = this.retrieveRowColMembersWithScope();

        // 合并
        dimensionMembersWithScope.putAll(rowColDimMembersWithScope);

        return dimensionMembersWithScope;
    }

    /**
     * Accumulates partition members per dimension across all row and then all column partitions.
     * Each Member records its area key, so consumers can tell which partition it came from. With
     * no partition setting the result is an empty map.
     */
    @Override
    public Map<String, Collection<Member>> retrieveRowColMembersWithScope() {
        Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<String, Collection<Member>>(16);
        Collection<Member> cellMems;
        if (this.partitionSetting != null) {
            // 封装行数据集维度备注
            int rowPartIndex = 0;
            for (RowColPartition partition : this.partitionSetting.getRowPartition()) {
                // The index advances once per partition, including partitions with no entries. The
                // third row partition is therefore always "r2".
                String rowPart = "r" + (rowPartIndex++);

                for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                    String dim = entry.getDimension().getNumber();
                    // One set per dimension is shared across partitions. If r0 and r1 both use a
                    // dimension, their members land in the same set with different part tags.
                    cellMems = dimensionMembersWithScope.get(dim);
                    if (cellMems == null) {
                        cellMems = new HashSet<Member>(entry.getMembers().size());
                        dimensionMembersWithScope.put(dim, cellMems);
                    }

                    Dimension dimension = new Dimension();
                    dimension.setNumber(dim);
                    Member cellMem;
                    for (IDimensionMember m : entry.getMembers()) {
                        cellMem = new Member(dimension);
                        cellMem.setNumber(m.getNumber());
                        cellMem.setRange(m.getScope());
                        cellMem.setType(m.getType());
                        cellMem.setPart(rowPart);
                        // Row and column dimension members carry the exclusion flag. The metric
                        // members below do not set it.
                        cellMem.setExclude(m.getIsExclude());
                        cellMems.add(cellMem);
                    }
                }

                // Metric members are stored under the system Metric dimension number rather than
                // under a dimension entry of the partition.
                if (!partition.getMetricDimMmebers().isEmpty()) {
                    String dim = SysDimensionEnum.Metric.getNumber();
                    cellMems = dimensionMembersWithScope.get(dim);
                    if (cellMems == null) {
                        cellMems = new HashSet<Member>(partition.getMetricDimMmebers().size());
                        dimensionMembersWithScope.put(dim, cellMems);
                    }

                    Dimension dimension = new Dimension();
                    dimension.setNumber(dim);
                    Member cellMem;
                    for (IDimensionMember m : partition.getMetricDimMmebers()) {
                        cellMem = new Member(dimension);
                        cellMem.setNumber(m.getNumber());
                        cellMem.setRange(m.getScope());
                        cellMem.setType(m.getType());
                        cellMem.setPart(rowPart);
                        cellMems.add(cellMem);
                    }

                }
            }

            // 封装列维度备注
            int colPartIndex = 0;
            // Column partitions keep their own counter starting at zero, so "r0" and "c0" can both
            // exist and share a dimension's set.
            for (RowColPartition partition : this.partitionSetting.getColPartition()) {
                String colPart = "c" + (colPartIndex++);

                for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                    String dim = entry.getDimension().getNumber();

                    cellMems = dimensionMembersWithScope.get(dim);
                    if (cellMems == null) {
                        cellMems = new HashSet<Member>(entry.getMembers().size());
                        dimensionMembersWithScope.put(dim, cellMems);
                    }

                    Dimension dimension = new Dimension();
                    dimension.setNumber(dim);
                    Member cellMem;
                    for (IDimensionMember m : entry.getMembers()) {
                        cellMem = new Member(dimension);
                        cellMem.setNumber(m.getNumber());
                        cellMem.setRange(m.getScope());
                        cellMem.setType(m.getType());
                        cellMem.setPart(colPart);
                        cellMem.setExclude(m.getIsExclude());
                        cellMems.add(cellMem);
                    }
                }

                // Metric members of column partitions join the same Metric set as those from row
                // partitions, distinguished only by their "c" part tag.
                if (!partition.getMetricDimMmebers().isEmpty()) {
                    String dim = SysDimensionEnum.Metric.getNumber();
                    cellMems = dimensionMembersWithScope.get(dim);
                    if (cellMems == null) {
                        cellMems = new HashSet<Member>(partition.getMetricDimMmebers().size());
                        dimensionMembersWithScope.put(dim, cellMems);
                    }

                    Dimension dimension = new Dimension();
                    dimension.setNumber(dim);
                    Member cellMem;
                    for (IDimensionMember m : partition.getMetricDimMmebers()) {
                        cellMem = new Member(dimension);
                        cellMem.setNumber(m.getNumber());
                        cellMem.setRange(m.getScope());
                        cellMem.setType(m.getType());
                        cellMem.setPart(colPart);
                        cellMems.add(cellMem);
                    }
                }

            }
        }

        return dimensionMembersWithScope;
    }

    /**
     * Flattens the by-area result into one ordered map: view members, then page members, then
     * row/column members. Each putAll replaces the value for a repeated dimension. The key keeps
     * its first insertion position in the linked map, but the row/column set wins.
     */
    @Override
    public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, MemberPropCache memberPropCache,
                                                                            Map<String, Map<String, String>> varValueMap,
                                                                            Map<String, String> sysVarValueMap,
                                                                            Map<String, Long> sysVarViewMap) {
        TemplateMemberModel templateMemberModel = retrieveQuoteMembersWithChildrenByArea(modelId, memberPropCache, varValueMap, sysVarValueMap, sysVarViewMap);

        Map<String, Collection<String>> dimensionMembersWithScope = Maps.newLinkedHashMap();
        dimensionMembersWithScope.putAll(templateMemberModel.getViewMember());
        dimensionMembersWithScope.putAll(templateMemberModel.getPageMember());
        dimensionMembersWithScope.putAll(templateMemberModel.getRowColMember());
        return dimensionMembersWithScope;
    }

    /**
     * Resolves every referenced member to concrete member numbers, grouped by view, page and area.
     * Variables are resolved with varValueMap, system variables with sysVarValueMap and
     * sysVarViewMap, and ranges are expanded through the model cache. A member whose variable
     * cannot be resolved is skipped rather than failing the call.
     */
    @Override
    public TemplateMemberModel retrieveQuoteMembersWithChildrenByArea(long modelId, MemberPropCache memberPropCache,
                                                                      Map<String, Map<String, String>> varValueMap, Map<String, String> sysVarValueMap, Map<String, Long> sysVarViewMap) {
        // Null system maps become empty maps so the partition helper can call get on them
        // unconditionally.
        if (sysVarValueMap == null) {
            sysVarValueMap = Collections.emptyMap();
        }
        if (sysVarViewMap == null) {
            sysVarViewMap = Collections.emptyMap();
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);

        Map<String, Long> dimensionViews = this.getDimemsionViews();
        // Property-value lookups in the partition helper need this cache, so a missing one is
        // fetched for the model.
        if (memberPropCache == null) {
            memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        }

        // Collects every dimension that referenced a variable. It is filled by this method and by
        // the partition helper, through the same set object.
        Set<String> varDimSet = new HashSet<String>(16);

        // 参数检查是否全部存在（封装之前）
        AbstractReportPlugin.checkDimensionisAll(this);
        String memberNumber;
        // 封装视图参数
        Map<String, Set<String>> viewMember = Maps.newLinkedHashMap();
        // Viewpoint members are resolved but not expanded: each dimension gets a single number,
        // whatever its range.
        for (IViewPointDimensionEntry entry : viewpointmembentry) {
            String dimNumber = entry.getDimension().getNumber();
            memberNumber = entry.getMember().getNumber();
            // The variable check runs before resolution, so the dimension is flagged even when
            // resolving then fails and the dimension is left out.
            if (TemplateVarCommonUtil.checkIsVar(memberNumber, dimNumber)) {
                varDimSet.add(dimNumber);
            }
            // On VarException the dimension gets no viewpoint entry at all, rather than an empty
            // one.
            try {
                memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
                viewMember.put(dimNumber, Collections.singleton(memberNumber));
            } catch (VarException e) {
                continue;
            }
        }

        // 封装页面参数
        Map<String, Set<String>> pageMember = Maps.newLinkedHashMap();
        // Page members are resolved and then expanded by scope in the template's own view for the
        // dimension. A failed member is skipped, while the dimension is still added, possibly with
        // an empty set.
        for (IPageDimensionEntry entry : pagemembentry) {
            Set<String> members = new HashSet<String>(entry.getMembers().size());
            String dimNumber = entry.getDimension().getNumber();
            for (IDimensionMember iDimensionMember : entry.getMembers()) {
                memberNumber = iDimensionMember.getNumber();
                if (TemplateVarCommonUtil.checkIsVar(memberNumber, dimNumber)) {
                    varDimSet.add(dimNumber);
                }
                try {
                    memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
                    // The view id comes straight from the template view map, so a dimension with
                    // no mapping is looked up with a null view.
                    List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, dimensionViews.get(dimNumber), memberNumber, iDimensionMember.getScope());
                    members.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                } catch (VarException e) {
                    continue;
                }
            }
            pageMember.put(entry.getDimension().getNumber(), members);
        }

        // setVarDimSet must precede the partition calls below, which read the set back through
        // getVarDimSet and add to it.
        TemplateMemberModel templateMemberModel = new TemplateMemberModel();
        templateMemberModel.setVarDimSet(varDimSet);
        // Reads the base info without a null check, so a model with no base info fails here.
        templateMemberModel.setTemplateType(String.valueOf(getTemplateBaseInfo().getTemplatetype()));
        // Default for templates without partitions, so the aggregation loop below runs over
        // nothing instead of a null list.
        templateMemberModel.setAreaMemberRelList(Collections.emptyList());
        if (this.partitionSetting != null) {
            // 行分区用 r、列分区用 c 作为区域标识
            List<TemplateMemberModel.AreaMemberRel> rowMemberRelList = new ArrayList<>(16);
            List<TemplateMemberModel.AreaMemberRel> colMemberRelList = new ArrayList<>(16);
            // Rows are processed before columns. Each call appends one AreaMemberRel per partition
            // to its own list, in partition order.
            this.retrievePartitionMembersWithChildrenByArea(this.partitionSetting.getRowPartition(), templateMemberModel,
                    rowMemberRelList, modelCache, memberPropCache, varValueMap, sysVarValueMap, sysVarViewMap, true);

            this.retrievePartitionMembersWithChildrenByArea(this.partitionSetting.getColPartition(), templateMemberModel,
                    colMemberRelList, modelCache, memberPropCache, varValueMap, sysVarValueMap, sysVarViewMap, false);

            // 行列分区两两组合
            List<TemplateMemberModel.AreaMemberRel> areaMemberRelList = new ArrayList<>(rowMemberRelList.size() * colMemberRelList.size());
            // Set before the loop fills it; the model holds the same list object, so the entries
            // added below appear in it.
            templateMemberModel.setAreaMemberRelList(areaMemberRelList);

            // Every row area is paired with every column area. For example, 2 row partitions and 3
            // column partitions give six areas, "r0:c0" through "r1:c2". No areas are produced if
            // either side has no partitions.
            for (TemplateMemberModel.AreaMemberRel rowMemberRel : rowMemberRelList) {
                String rowAreaIndex = rowMemberRel.getAreaIndex();
                for (TemplateMemberModel.AreaMemberRel colMemberRel : colMemberRelList) {
                    String colAreaIndex = colMemberRel.getAreaIndex();
                    String areaIndex = rowAreaIndex + ":" + colAreaIndex;
                    TemplateMemberModel.AreaMemberRel areaMemberRel = new TemplateMemberModel.AreaMemberRel();
                    areaMemberRel.setAreaIndex(areaIndex);
                    // The row member tuples come only from the row area; column areas carry
                    // dimension names but no tuples.
                    areaMemberRel.setRowMemberRelDims(rowMemberRel.getRowMemberRelDims());
                    areaMemberRel.setRowMemberRelList(rowMemberRel.getRowMemberRelList());

                    // 将行列维度成员集合合并
                    Map<String, Set<String>> rowColMember = Maps.newLinkedHashMap();
                    // Column members are put after row members, so if a dimension appears in both,
                    // the column set wins in the combined area.
                    rowColMember.putAll(rowMemberRel.getRowColMember());
                    rowColMember.putAll(colMemberRel.getRowColMember());
                    areaMemberRel.setRowColMember(rowColMember);

                    // 将行列有发生系统变量替换的维度汇总
                    Set<String> sysDimSet = new HashSet<>(4);
                    if (CollectionUtils.isNotEmpty(rowMemberRel.getSysDimSet())) {
                        sysDimSet.addAll(rowMemberRel.getSysDimSet());
                    }
                    if (CollectionUtils.isNotEmpty(colMemberRel.getSysDimSet())) {
                        sysDimSet.addAll(colMemberRel.getSysDimSet());
                    }
                    areaMemberRel.setSysDimSet(sysDimSet);
                    areaMemberRel.setRowMemberRelDims(rowMemberRel.getRowMemberRelDims());
                    areaMemberRel.setColMemberRelDims(colMemberRel.getColMemberRelDims());
                    // 合并
                    areaMemberRelList.add(areaMemberRel);
                }
            }

        }
        // 汇总所有区域的行列维度成员
        Map<String, Set<String>> rowColMember = Maps.newLinkedHashMap();
        // Unions each dimension's members across all areas, so a dimension used in r0 and r1 ends
        // up with both partitions' members.
        templateMemberModel.getAreaMemberRelList().forEach(areaMemberRel -> {
            for (Map.Entry<String, Set<String>> entry : areaMemberRel.getRowColMember().entrySet()) {
                String dimNumber = entry.getKey();
                Set<String> memberSet = rowColMember.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
                memberSet.addAll(entry.getValue());
            }
        });
        templateMemberModel.setViewMember(viewMember);
        templateMemberModel.setPageMember(pageMember);
        templateMemberModel.setRowColMember(rowColMember);
        templateMemberModel.setVarDimSet(varDimSet);
        return templateMemberModel;
    }

    /**
     * Builds one AreaMemberRel per partition, keyed "r"+i or "c"+i, and appends it to
     * areaMemberRelList. Each dimension entry's members are sorted into plain, property and
     * excluded sets, which TemplatePropHelper then combines using the entry's property setting.
     * Row areas also get the cartesian product of their members.
     */
    private void retrievePartitionMembersWithChildrenByArea(List<RowColPartition> partitionList, TemplateMemberModel templateMemberModel,
                                                            List<TemplateMemberModel.AreaMemberRel> areaMemberRelList,
                                                            IModelCacheHelper modelCache, MemberPropCache memberPropCache,
                                                            Map<String, Map<String, String>> varValueMap,
                                                            Map<String, String> sysVarValueMap,
                                                            Map<String, Long> sysVarViewMap,
                                                            boolean isRow) {
        // The same set the caller registered on the model, so variable dimensions found here reach
        // the caller's result.
        Set<String> varDimSet = templateMemberModel.getVarDimSet();
        long modelId = modelCache.getModelobj().getId();

        // Property-value lookups need the dataset id, which is read once per call rather than per
        // member.
        Long datasetId = this.getDatasetIdLong();
        int rowColIndex = 0;
        for (RowColPartition partition : partitionList) {
            // Derived from the counter before it is incremented further down. The partition at
            // position 1 of the column list becomes "c1".
            String partKey = isRow ? "r" + rowColIndex : "c" + rowColIndex;
            // area-row-dim-mem
            TemplateMemberModel.AreaMemberRel areaMemberRel = new TemplateMemberModel.AreaMemberRel();
            areaMemberRel.setAreaIndex(partKey);
            // Added before it is filled; the maps and sets assigned below are shared by reference.
            areaMemberRelList.add(areaMemberRel);
            // row-dim-mem
            Map<String, Set<String>> areaRowColMember = Maps.newLinkedHashMap();
            areaMemberRel.setRowColMember(areaRowColMember);
            // sys-dim-mem
            Set<String> sysDimSet = new HashSet<String>(1);
            areaMemberRel.setSysDimSet(sysDimSet);

            for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                String dimNumber = entry.getDimension().getNumber();
                // area-row-dim-mem
                Collection<String> members = areaRowColMember.computeIfAbsent(dimNumber, k -> new HashSet<String>(16));
                //排除成员
                Set<String> removeMemSet = new HashSet<>(16);
                Set<String> memNumberSet = new HashSet<>(16);
                Set<String> propMemSet = new HashSet<>(16);
                boolean isContainMember = false;
                boolean isContainProp = false;
                boolean isContainSysVar = false;
                for (IDimensionMember m : entry.getMembers()) {
                    Set<String> memItemSet = new HashSet<>(16);
                    String memNumber = m.getNumber();
                    // View chosen per dimension and area key from the template's view map. System
                    // variables may override it below.
                    long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber,
                            partKey));

                    // A system variable is replaced by the value supplied for its dimension and
                    // looked up in the view from sysVarViewMap, not the template view (in the
                    // dimension itself when the map holds no view for it). If the value is blank,
                    // the member is dropped. A lookup failure is logged and that member is
                    // skipped, so one bad system value does not abort the whole area.
                    if (TemplateVarCommonUtil.checkIsSysVar(memNumber, m.getId(), m.getType())) {
                        // Recorded even when the supplied value is blank and the member is then
                        // dropped.
                        sysDimSet.add(dimNumber);
                        memNumber = sysVarValueMap.get(dimNumber);
                        if (StringUtils.isBlank(memNumber)) {
                            continue;
                        }
                        viewId = IDUtils.toLong(sysVarViewMap.get(dimNumber));
                        if (!isContainSysVar) {
                            isContainSysVar = true;
                        }
                        try {
                            List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memNumber, m.getScope());
                            memItemSet.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                            // An excluded system-variable range feeds the removal set, the same
                            // way as an excluded plain member.
                            if (m.getIsExclude()) {
                                removeMemSet.addAll(memItemSet);
                            } else {
                                memNumberSet.addAll(memItemSet);
                            }
                        } catch (Exception e) {
                            log.error("SysMember and other set error, dim={}, viewId={}, memNumber={}", dimNumber, viewId, memNumber, e);
                        }
                        // System variables skip the variable and property handling below entirely.
                        continue;
                    }

                    // Flagged before the type branch, so a property-type member whose number looks
                    // like a variable also marks the dimension.
                    if (TemplateVarCommonUtil.checkIsVar(memNumber, dimNumber)) {
                        varDimSet.add(dimNumber);
                    }

                    // Property members are looked up by id and original number without variable
                    // resolution. Excluded property values go into the same removal set as
                    // excluded plain members.
                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                        if (!isContainProp) {
                            isContainProp = true;
                        }
                        // 获取属性值成员
                        List<kd.epm.eb.common.cache.impl.Member> membersByPropValues = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(), datasetId);
                        if (CollectionUtils.isNotEmpty(membersByPropValues)) {
                            memItemSet.addAll(membersByPropValues.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                        }
                        if (m.getIsExclude()) {
                            removeMemSet.addAll(memItemSet);
                        } else {
                            propMemSet.addAll(memItemSet);
                        }

                    } else {
                        // 处理变量
                        try {
                            // isContainMember is set only after resolution succeeds. A dimension
                            // whose plain members all fail to resolve therefore counts as having
                            // no plain members.
                            memNumber = ReportVarUtil.getRealDimByVar(modelId, memNumber, dimNumber, varValueMap);
                            if (!isContainMember) {
                                isContainMember = true;
                            }
                            List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memNumber, m.getScope());
                            memItemSet.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                            if (m.getIsExclude()) {
                                removeMemSet.addAll(memItemSet);
                            } else {
                                memNumberSet.addAll(memItemSet);
                            }
                        } catch (VarException e) {
                            continue;
                        }
                    }
                }

                // System-variable members count as plain members for the combination. The helper
                // receives the property setting string together with which kinds of member were
                // present.
                members.addAll(TemplatePropHelper.getInstance().getPropSettingAndRemoveResultSet(entry.getPropSettingString(),
                        memNumberSet, propMemSet, removeMemSet, isContainMember || isContainSysVar, isContainProp));
            }

            // Metric numbers are variable-resolved but not expanded by scope or view, and have no
            // exclusion handling.
            if (!partition.getMetricDimMmebers().isEmpty()) {
                String metricDimNumber = SysDimensionEnum.Metric.getNumber();
                // area-row-dim-mem
                Collection<String> members = areaRowColMember.computeIfAbsent(metricDimNumber, k -> new HashSet<String>(16));
                for (IDimensionMember m : partition.getMetricDimMmebers()) {
                    if (TemplateVarCommonUtil.checkIsVar(m.getNumber(), metricDimNumber)) {
                        varDimSet.add(metricDimNumber);
                    }
                    // 处理变量
                    try {
                        String memberNumber = ReportVarUtil.getRealDimByVar(modelId, m.getNumber(), metricDimNumber, varValueMap);
                        members.add(memberNumber);
                    } catch (VarException e) {
                        continue;
                    }
                }
            }

            // Incremented here, after every use of partKey for this partition.
            rowColIndex++;
            // Only row areas get member tuples. The tuple order follows areaRowColMember's
            // insertion order (entries, then Metric), which is recorded in RowMemberRelDims so
            // positions line up. For Entity {E1,E2} and Metric {M1} the tuples are [E1,M1] and
            // [E2,M1]. Any empty member set makes the product empty.
            if (isRow) {
                // 行维度成员做笛卡尔积
                List<List<String>> dimMemNumberList = new ArrayList<>(partition.getRowColDimensionEntries().size() + 1);
                for (Map.Entry<String, Set<String>> entry : areaRowColMember.entrySet()) {
                    // Members come from hash sets, so their order inside each tuple column is not
                    // defined.
                    dimMemNumberList.add(new ArrayList<>(entry.getValue()));
                }
                List<List<String>> memRelList = Lists.cartesianProduct(dimMemNumberList);
                List<String[]> rowMemberRelList = memRelList.stream().map(rowMemList -> rowMemList.toArray(new String[0])).collect(Collectors.toList());
                areaMemberRel.setRowMemberRelDims(new ArrayList<>(areaRowColMember.keySet()));
                areaMemberRel.setRowMemberRelList(rowMemberRelList);
            } else {
                // Column areas record only their dimension order; their members reach the area
                // through the row/column merge.
                areaMemberRel.setColMemberRelDims(new ArrayList<>(areaRowColMember.keySet()));
            }
        }
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    /**
     * getDimensionView keeps the map it built on first use; replacing the views here does not
     * rebuild it.
     */
    @Override
    public void setDimemsionViews(Map<String, Long> dimemsionViews) {
        this.dimemsionViews = dimemsionViews;
    }

    @Override
    public boolean getIsHideMetric() {
        return this.isHideMetric;
    }

    @Override
    public void setIsHideMetric(boolean hideMetric) {
        isHideMetric = hideMetric;
    }

    /**
     * Keyed by area, then by cell, holding the formula text for that cell.
     */
    @Override
    public Map<String, Map<String, String>> getFormulaMap() {
        return formulaMap;
    }

    @Override
    public void setFormulaMap(Map<String, Map<String, String>> formulaMap) {
        this.formulaMap = formulaMap;
    }

    @Override
    public Map<String, Map<String, String>> getOutAreaHyperLink() {
        return outAreaHyperLink;
    }

    @Override
    public void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink) {
        this.outAreaHyperLink = outAreaHyperLink;
    }

    /**
     * Lists dimension numbers in row order, then column order, with Metric inserted after
     * whichever side holds it. For rows [Entity], columns [Period] and metric in row, the result
     * is [Entity, Metric, Period]. If isMetricInRow is null, Metric appears on neither side.
     */
    @Override
    public List<String> getRowcolDims() {
        List<String> dims = new ArrayList<>(16);
        Boolean isMetricInRow = this.getAreaRangeEntry().isMetricInRow();
        // 行
        dims.addAll(this.getAreaRangeEntry().getRowdimensions().stream().map(e->e.getNumber()).collect(Collectors.toList()));
        if (Boolean.TRUE.equals(isMetricInRow)) {
            dims.add(SysDimensionEnum.Metric.getNumber());
        }
        // 列
        dims.addAll(this.getAreaRangeEntry().getColdimensions().stream().map(e->e.getNumber()).collect(Collectors.toList()));
        if (Boolean.FALSE.equals(isMetricInRow)) {
            dims.add(SysDimensionEnum.Metric.getNumber());
        }
        return dims;
    }

    /**
     * Groups raw member numbers (no range expansion) by dimension and then by view id. The model
     * is found through the template's dataset record, so base info with a dataset id and a
     * partition setting are required.
     */
    @Override
    @Deprecated
    public Map<String, Map<Long, Collection<String>>> retrieveQuoteMembersWithViewInfo() {
        Map<String, Map<Long, Collection<String>>> result = new HashMap<String, Map<Long, Collection<String>>>(16);

        int rowColIndex = 0;
        IModelCacheHelper modelCache = null;
        Map<String, Long> busModelViews = null;
        Map<Long, Collection<String>> viewMembers = null;
        // Loads the dataset record to read its model id, which selects the model cache.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(this.getTemplateBaseInfo().getDatasetID(), "eb_dataset");
        modelCache = ModelCacheContext.getOrCreate(dynamicObject.getLong("model.id"));
        // The dataset's own views act as the fallback when the template names no view for a
        // partition.
        busModelViews = modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID());

        String dimNumber;

        // 封装视图参数
        for (IViewPointDimensionEntry entry : viewpointmembentry) {
            dimNumber = entry.getDimension().getNumber();
            viewMembers = Maps.newHashMapWithExpectedSize(1);
            viewMembers.put(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)), Collections.singleton(entry.getMember().getNumber()));
            result.put(dimNumber, viewMembers);
        }

        // 封装页面参数
        for (IPageDimensionEntry entry : pagemembentry) {
            dimNumber = entry.getDimension().getNumber();
            viewMembers = Maps.newHashMapWithExpectedSize(1);
            viewMembers.put(this.getDimemsionViews().get(dimNumber), entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
            result.put(dimNumber, viewMembers);
        }

        rowColIndex = 0;
        // 封装行数据集维度备注
        for (RowColPartition partition : this.partitionSetting.getRowPartition()) {

            for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                dimNumber = entry.getDimension().getNumber();

                viewMembers = result.get(dimNumber);
                if (viewMembers == null) {
                    viewMembers = new HashMap<>(16);
                    result.put(dimNumber, viewMembers);
                }

                // Area-specific view first. If IDUtils reports it as null, the dataset view for
                // the dimension is used instead.
                Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "r" + rowColIndex));
                if (IDUtils.isNull(viewId)) {
                    viewId = IDUtils.toLong(busModelViews.get(dimNumber));
                }

                // Numbers are grouped by view, so a dimension shown in different views in
                // different partitions gets one bucket per view.
                Collection<String> memNumbers = viewMembers.get(viewId);
                if (memNumbers == null) {
                    memNumbers = new HashSet<>(16);
                    viewMembers.put(viewId, memNumbers);
                }

                memNumbers.addAll(entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
            }

            rowColIndex++;
            if (!partition.getMetricDimMmebers().isEmpty()) {
                dimNumber = SysDimensionEnum.Metric.getNumber();

                viewMembers = Maps.newHashMapWithExpectedSize(1);
                viewMembers.put(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)), partition.getMetricDimMmebers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
                result.put(dimNumber, viewMembers);
            }
        }

        // Column partitions restart at zero, matching the "c0", "c1" keys used elsewhere.
        rowColIndex = 0;
        // 封装列维度备注
        for (RowColPartition partition : this.partitionSetting.getColPartition()) {

            for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                dimNumber = entry.getDimension().getNumber();

                viewMembers = result.get(dimNumber);
                if (viewMembers == null) {
                    viewMembers = new HashMap<>(16);
                    result.put(dimNumber, viewMembers);
                }

                Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "c" + rowColIndex));
                if (IDUtils.isNull(viewId)) {
                    viewId = IDUtils.toLong(busModelViews.get(dimNumber));
                }

                Collection<String> memNumbers = viewMembers.get(viewId);
                if (memNumbers == null) {
                    memNumbers = new HashSet<>(16);
                    viewMembers.put(viewId, memNumbers);
                }

                memNumbers.addAll(entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
            }

            rowColIndex++;
            if (!partition.getMetricDimMmebers().isEmpty()) {
                dimNumber = SysDimensionEnum.Metric.getNumber();

                viewMembers = Maps.newHashMapWithExpectedSize(1);
                viewMembers.put(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)), partition.getMetricDimMmebers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
                result.put(dimNumber, viewMembers);
            }
        }

        return result;
    }

    /**
     * Filled on the first getModelCache call and excluded from serialization. Later calls reuse it
     * whatever model id they pass.
     */
    private transient IModelCacheHelper modelCache = null;
    /**
     * Rejects a null model id with KDBizException. After the first call the argument only has to
     * be non-null; the cached helper is returned unchanged.
     */
    @Override
    public IModelCacheHelper getModelCache(Long modelId) {
        if (IDUtils.isNull(modelId)) {
            throw new KDBizException("modelId is null.");
        }

        if (this.modelCache == null) {
            this.modelCache = ModelCacheContext.getOrCreate(modelId);
        }
        return this.modelCache;
    }

    /**
     * Transient and skipped by fastjson in both directions, so it is rebuilt after a model is read
     * back.
     */
    @JSONField(serialize = false, deserialize = false)
    private transient Map<String, Long> dimensionView = null;

    /**
     * Computed once through TemplateModelHelper and then reused for the life of the instance.
     */
    @Override
    public Map<String, Long> getDimensionView() {
        if (this.dimensionView == null) {
            this.dimensionView = TemplateModelHelper.getDimensionViewIds(this);
        }
        return this.dimensionView;
    }

    @Override
    public List<String> getFilterDims() {
        return filterDims;
    }

    @Override
    public void setFilterDims(List<String> filterDims) {
        this.filterDims = filterDims;
    }

    /**
     * Produces two relations under the key "dynamic", the row relation first and the column
     * relation second. Requires a partition setting, and uses the cached model cache for modelId.
     */
    @Override
    public Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache,
                                                                   Map<String, Map<String, String>> varValues) {
        Map<String, List<ReportRelation>> reportRelationMap = new HashMap<>(1);
        List<ReportRelation> relationList = new ArrayList<>(2);

        IPartitionSetting partitionSetting = this.getPartitionSetting();
        List<RowColPartition> colPartition = partitionSetting.getColPartition();
        List<RowColPartition> rowPartition = partitionSetting.getRowPartition();
        IModelCacheHelper modelCache = getModelCache(modelId);

        ReportRelation rowReportRelation = buildReportRelation(memberPropCache, rowPartition, modelCache, varValues, true);
        relationList.add(rowReportRelation);

        ReportRelation colReportRelation = buildReportRelation(memberPropCache, colPartition, modelCache, varValues, false);
        relationList.add(colReportRelation);

        reportRelationMap.put("dynamic", relationList);
        return reportRelationMap;
    }

    /**
     * For each partition, resolves every dimension entry to an ordered, distinct list of member
     * numbers, appends Metric members, and adds the cartesian product of those lists as member
     * tuples. The dimension names are written to the relation once per partition.
     */
    private ReportRelation buildReportRelation(MemberPropCache memberPropCache, List<RowColPartition> rowPartition, IModelCacheHelper modelCache, Map<String, Map<String, String>> varValues, boolean isRow) {
        ReportRelation reportRelation = new ReportRelation();
        Map<String, Long> dimensionView = this.getDimensionView();
        List<String[]> numbers;
        List<List<String>> allMemberNumberList;
        List<String> numberList;
        List<String> metricNumberList;
        int index = 0;
        for (RowColPartition rowColPartition : rowPartition) {
            List<IMetricDimMmeber> metricDimMmebers = rowColPartition.getMetricDimMmebers();
            List<IRowColDimensionEntry> rowColDimensionEntries = rowColPartition.getRowColDimensionEntries();
            // One extra slot when the partition has metric members; Metric always takes the last
            // position.
            int length = CollectionUtils.isEmpty(metricDimMmebers) ? rowColDimensionEntries.size() : rowColDimensionEntries.size() + 1;
            String[] dimNumbers = new String[length];
            allMemberNumberList = new ArrayList<>(rowColDimensionEntries.size() + metricDimMmebers.size());
            for (int i = 0; i < rowColDimensionEntries.size(); i++) {
                IRowColDimensionEntry rowColDimensionEntry = rowColDimensionEntries.get(i);
                List<IDimensionMember> members = rowColDimensionEntry.getMembers();
                String dimNumber = rowColDimensionEntry.getDimension().getNumber();
                // Falls back to view 0 when there is no view map at all; otherwise the view is
                // looked up per dimension and area key.
                Long viewId = 0L;
                if (dimensionView != null) {
                    String sign = isRow ? "r" : "c";
                    viewId = DimensionViewServiceHelper.getViewId(dimensionView, dimNumber, sign + index);
                }
                dimNumbers[i] = dimNumber;
                numberList = new ArrayList<>(10);
                Set<String> removeNumberSet = new HashSet<>(10);
                List<String> propMemberList = new ArrayList<>(16);
                List<String> plainMemberList = new ArrayList<>(16);
                boolean containMemberBoolean = false, containPropBoolean = false;

                for (IDimensionMember member : members) {
                    String number = member.getNumber();
                    //处理变量的情况
                    boolean isVal = number.contains("@");
                    if (isVal) {
                        number = ReportVarUtil.getRealDimByVar(modelCache.getModelobj().getId(), number, dimNumber, varValues);
                    }
                    // Members that are not DefaultDimMember are always treated as plain members,
                    // whatever type they report.
                    String type = RangeF7PropertyCataEnum.Member.getIndex();
                    if (member instanceof DefaultDimMember) {
                        type = member.getType();
                    }
                    List<kd.epm.eb.common.cache.impl.Member> memberList;
                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
                        if (!containPropBoolean) {
                            containPropBoolean = true;
                        }
                        memberList = TemplatePropHelper.getInstance().
                                getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId, member.getId(), number, this.getDatasetIdLong());
                    } else {
                        if (!containMemberBoolean) {
                            containMemberBoolean = true;
                        }
                        // getMemberSort is used instead of getMember so the member order is kept
                        // for the tuples.
                        memberList = modelCache.getMemberSort(dimNumber, viewId, number, member.getScope());
                    }

                    if (CollectionUtils.isNotEmpty(memberList)) {
                        List<String> memberNumberStringList = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
                        if (member.getIsExclude()) {
                            removeNumberSet.addAll(memberNumberStringList);
                        } else {
                            if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
                                propMemberList.addAll(memberNumberStringList);
                            } else {
                                plainMemberList.addAll(memberNumberStringList);
                            }
                            //先不去重，保持顺序
                            numberList.addAll(memberNumberStringList);
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(numberList)) {
                    // In "intersection" mode, when a dimension mixes plain members and property
                    // values, only numbers that come from both a plain member and a property value
                    // are kept.
                    // Exclusions are removed after that, and distinct() then drops repeats while
                    // keeping the first-seen order that getMemberSort produced.
                    boolean intersectionBoolean = "intersection".equals(rowColDimensionEntry.getPropSettingString());
                    //属性值过滤模式为”交集“,且维度下面的是既有property也有mem
                    if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
                        // Example: plain members give [A,B,C] and property values give [B,C,D], so
                        // numberList is [A,B,C,B,C,D]. Retaining the property values leaves
                        // [B,C,B,C]; retaining the plain members keeps that, and distinct gives
                        // [B,C].
                        numberList.retainAll(propMemberList);
                        numberList.retainAll(plainMemberList);
                    }
                    if (CollectionUtils.isNotEmpty(numberList) && CollectionUtils.isNotEmpty(removeNumberSet)) {
                        numberList.removeAll(removeNumberSet);
                    }
                    // distinct keeps the first occurrence, preserving the sorted order from the
                    // cache lookups.
                    allMemberNumberList.add(numberList.stream().distinct().collect(Collectors.toList()));
                }
            }
            metricNumberList = new ArrayList<>(10);
            for (IMetricDimMmeber metricDimMmeber : metricDimMmebers) {
                // Sets the last slot on every iteration; it only matters that at least one metric
                // member exists.
                dimNumbers[rowColDimensionEntries.size()] = SysDimensionEnum.Metric.getNumber();
                String number = metricDimMmeber.getNumber();
                //处理变量的情况
                boolean isVal = number.contains("@");
                if (isVal) {
                    number = ReportVarUtil.getRealDimByVar(modelCache.getModelobj().getId(), number, SysDimensionEnum.Metric.getNumber(), varValues);
                }

                // Metric members are looked up with no view id, unlike the other dimensions.
                List<kd.epm.eb.common.cache.impl.Member> memberSort = modelCache.getMemberSort(SysDimensionEnum.Metric.getNumber(), null, number, metricDimMmeber.getScope());
                if (CollectionUtils.isNotEmpty(memberSort)) {
                    metricNumberList.addAll(memberSort.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
                }
            }
            if (CollectionUtils.isNotEmpty(metricNumberList)) {
                allMemberNumberList.add(metricNumberList);
            }
            //收集
            List<List<String>> lists = Lists.cartesianProduct(allMemberNumberList);
            // Example: Entity [E1,E2] and Metric [M1,M2] give four tuples: [E1,M1], [E1,M2],
            // [E2,M1], [E2,M2].
            numbers = new ArrayList<>(lists.size());
            for (List<String> list : lists) {
                numbers.add(list.toArray(new String[0]));
            }

            reportRelation.setDimNumbers(dimNumbers);
            // Tuples from every partition accumulate in one list on the shared relation.
            reportRelation.getMemberRelationList().addAll(numbers);
            index++;
        }
        return reportRelation;
    }

    /**
     * Returns one map per column partition. Each map holds the viewpoint and page members, every
     * row partition's members, and that column's own members, each tagged with the view it was
     * resolved in. Without a partition setting the list holds the single shared map. Variable
     * resolution errors are not caught here and propagate to the caller.
     */
    @Override
    public List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap) {

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        if (memberPropCache == null) {
            memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        }
        Map<String, Long> dimemsionViews = this.getDimemsionViews();

        Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScope = new HashMap<String, Set<TemplateTaskMemberDto>>(16);
        Set<TemplateTaskMemberDto> members;

        // Stays an empty map when the template has no dataset id, so the view fallback below then
        // finds nothing.
        Map<String, Long> busModelViews = new HashMap<>(16);

        Long datasetId = this.getTemplateBaseInfo() == null ? null : this.getTemplateBaseInfo().getDatasetID();
        if (IDUtils.isNotNull(datasetId)) {
            busModelViews = modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID());
        }

        String dimNumber;
        String memberNumber;

        // 封装视图参数
        for (IViewPointDimensionEntry entry : viewpointmembentry) {
            dimNumber = entry.getDimension().getNumber();
            memberNumber = entry.getMember().getNumber();
            Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));

            // Viewpoint members are resolved but not expanded, and are stored with the template
            // view id.
            memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);

            dimensionMembersWithScope.put(dimNumber, Collections.singleton(new TemplateTaskMemberDto(viewId, memberNumber)));
        }

        // 封装页面参数
        for (IPageDimensionEntry entry : pagemembentry) {
            members = new HashSet<>(entry.getMembers().size());
            dimNumber = entry.getDimension().getNumber();
            Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));

            for (IDimensionMember iDimensionMember : entry.getMembers()) {
                memberNumber = iDimensionMember.getNumber();
                memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
                // Page members are expanded by scope within the template view of the dimension.
                List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, iDimensionMember.getScope());
                members.addAll(memberList.stream().map(e -> new TemplateTaskMemberDto(viewId, e.getNumber())).collect(Collectors.toSet()));
            }

            dimensionMembersWithScope.put(entry.getDimension().getNumber(), members);
        }

        List<Map<String, Set<TemplateTaskMemberDto>>> dimensionMembersWithScopeList = new ArrayList<>(16);

        if (this.partitionSetting != null) {
            // 行分区用 r、列分区用 c 作为区域标识
            int rowColIndex = 0;

            // 封装行数据集维度备注
            for (RowColPartition partition : this.partitionSetting.getRowPartition()) {

                for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                    dimNumber = entry.getDimension().getNumber();
                    // Row members of the same dimension from every row partition accumulate in one
                    // set under the base map.
                    members = dimensionMembersWithScope.computeIfAbsent(dimNumber, k -> new HashSet<>(128));

                    Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "r" + rowColIndex));
                    if (IDUtils.isNull(viewId)) {
                        viewId = IDUtils.toLong(busModelViews.get(dimNumber));
                    }
                    Set<TemplateTaskMemberDto> rowFilterMembers = new HashSet<>(16);
                    //排除成员
                    Set<TemplateTaskMemberDto> rowRemoveTemplateTaskMemberDtoSet = new HashSet<>(16);
                    //属性/成员都存在，最后要交操作
                    Set<TemplateTaskMemberDto> rowPropTemplateTaskMemberDtoSet = new HashSet<>(16);
                    boolean containMemberBoolean = false, containPropBoolean = false;

                    for (IDimensionMember m : entry.getMembers()) {
                        Set<TemplateTaskMemberDto> rowItemMembers = new HashSet<>(16);
                        memberNumber = m.getNumber();

                        // System variables are handed to addSysVarDto instead of being looked up,
                        // so no concrete members are fetched for them.
                        if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
                            //系统变量只记录变量成员，不查询实际成员
                            this.addSysVarDto(members, memberNumber);
                            continue;
                        }

                        List<kd.epm.eb.common.cache.impl.Member> memberList;
                        // Property members are looked up by id and original number, without
                        // variable resolution.
                        if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                            if (!containPropBoolean) {
                                containPropBoolean = true;
                            }
                            memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(), this.getDatasetIdLong());
                        } else {
                            if (!containMemberBoolean) {
                                containMemberBoolean = true;
                            }
                            memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
                            memberList = modelCache.getMemberSort(dimNumber, viewId, memberNumber, m.getScope());
                        }
                        // Copied into a final local because the lambda below cannot capture the
                        // reassigned viewId.
                        Long finalViewId = viewId;
                        rowItemMembers.addAll(memberList.stream().map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber())).collect(Collectors.toSet()));
                        if (m.getIsExclude()) {
                            rowRemoveTemplateTaskMemberDtoSet.addAll(rowItemMembers);
                        } else {
                            if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                                rowPropTemplateTaskMemberDtoSet.addAll(rowItemMembers);
                            } else {
                                rowFilterMembers.addAll(rowItemMembers);
                            }
                        }
                    }
                    // Example: plain {A,B} and property {B,C}. In intersection mode this keeps
                    // {B}. In any other mode, or when only one kind is present, the result is the
                    // union {A,B,C}. Exclusions are removed afterwards.
                    boolean intersectionBoolean = "intersection".equals(entry.getPropSettingString());
                    //属性值过滤模式为”交集“,且维度下面的是既有property也有mem
                    if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
                        rowFilterMembers.retainAll(rowPropTemplateTaskMemberDtoSet);
                    } else {
                        rowFilterMembers.addAll(rowPropTemplateTaskMemberDtoSet);
                    }
                    addToMainMapWithoutRemoveItemMemberSet(members, rowFilterMembers, rowRemoveTemplateTaskMemberDtoSet);

                }
                // Metric members of each row partition go into the base map, so every column map
                // copied from it includes them.
                handleMetricInPartition(dimemsionViews, partition, dimensionMembersWithScope);

                rowColIndex++;

            }

            rowColIndex = 0;
            for (RowColPartition partition : this.partitionSetting.getColPartition()) {
                // Each column starts from a copy of the base map, so dimensions that appear only
                // in this column stay out of other columns' maps.
                Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByColumn = new HashMap<String, Set<TemplateTaskMemberDto>>(16);
                dimensionMembersWithScopeByColumn.putAll(dimensionMembersWithScope);

                for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                    dimNumber = entry.getDimension().getNumber();
                    members = dimensionMembersWithScopeByColumn.computeIfAbsent(dimNumber, k -> new HashSet<>(128));

                    Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "c" + rowColIndex));
                    if (IDUtils.isNull(viewId)) {
                        viewId = IDUtils.toLong(busModelViews.get(dimNumber));
                    }
                    Set<TemplateTaskMemberDto> colFilterMembers = new HashSet<>(16);
                    //排除成员
                    Set<TemplateTaskMemberDto> colRemoveTemplateTaskMemberDtoSet = new HashSet<>(16);
                    //属性/成员都存在，最后要交操作
                    Set<TemplateTaskMemberDto> colPropTemplateTaskMemberDtoSet = new HashSet<>(16);
                    boolean containMemberBoolean = false, containPropBoolean = false;

                    for (IDimensionMember m : entry.getMembers()) {
                        Set<TemplateTaskMemberDto> colItemMembers = new HashSet<>(16);
                        memberNumber = m.getNumber();

                        if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
                            //系统变量只记录变量成员，不查询实际成员
                            this.addSysVarDto(members, memberNumber);
                            continue;
                        }
                        List<kd.epm.eb.common.cache.impl.Member> memberList;

                        if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                            if (!containPropBoolean) {
                                containPropBoolean = true;
                            }
                            memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(), this.getDatasetIdLong());
                        } else {
                            if (!containMemberBoolean) {
                                containMemberBoolean = true;
                            }
                            // 处理变量
                            memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
                            // 视图
                            memberList = modelCache.getMemberSort(dimNumber, viewId, memberNumber, m.getScope());

                        }
                        Long finalViewId = viewId;
                        colItemMembers.addAll(memberList.stream().map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber())).collect(Collectors.toSet()));
                        if (m.getIsExclude()) {
                            colRemoveTemplateTaskMemberDtoSet.addAll(colItemMembers);
                        } else {
                            if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                                colPropTemplateTaskMemberDtoSet.addAll(colItemMembers);
                            } else {
                                colFilterMembers.addAll(colItemMembers);
                            }
                        }
                    }
                    boolean intersectionBoolean = "intersection".equals(entry.getPropSettingString());
                    //属性值过滤模式为”交集“,且维度下面的是既有property也有mem
                    if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
                        colFilterMembers.retainAll(colPropTemplateTaskMemberDtoSet);
                    } else {
                        colFilterMembers.addAll(colPropTemplateTaskMemberDtoSet);
                    }
                    addToMainMapWithoutRemoveItemMemberSet(members, colFilterMembers, colRemoveTemplateTaskMemberDtoSet);

                }

                // Adds this column's metric members to its own map only.
                handleMetricInPartition(dimemsionViews, partition, dimensionMembersWithScopeByColumn);

                rowColIndex++;
                dimensionMembersWithScopeList.add(dimensionMembersWithScopeByColumn);

            }
        } else {
            dimensionMembersWithScopeList.add(dimensionMembersWithScope);
        }
        return dimensionMembersWithScopeList;
    }

    /**
     * 将filterMember合并到主集合，排除排除的成员
     */
    public void addToMainMapWithoutRemoveItemMemberSet(Set<TemplateTaskMemberDto> members, Set<TemplateTaskMemberDto> filterMembers, Set<TemplateTaskMemberDto> removeMemberNumberStringSet) {
        // Excluded members are removed from filterMembers in place, so the caller's set is changed
        // too. Example: filter {A,B,C} and remove {B} leave {A,C}, which are added to members.
        if (CollectionUtils.isNotEmpty(filterMembers) && CollectionUtils.isNotEmpty(removeMemberNumberStringSet)) {
            filterMembers.removeIf(removeMemberNumberStringSet::contains);
        }
        members.addAll(filterMembers);
    }

    /**
     * Metric members are added with their raw numbers and the template's Metric view. There is no
     * variable resolution, scope expansion or exclusion handling here.
     */
    private void handleMetricInPartition(Map<String, Long> dimemsionViews, RowColPartition partition, Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByColumn) {
        if (partition != null && !partition.getMetricDimMmebers().isEmpty()) {
            String dimNumber = SysDimensionEnum.Metric.getNumber();
            Set<TemplateTaskMemberDto> members = dimensionMembersWithScopeByColumn.computeIfAbsent(dimNumber, k -> new HashSet<TemplateTaskMemberDto>(16));
            for (IDimensionMember m : partition.getMetricDimMmebers()) {
                members.add(new TemplateTaskMemberDto(dimemsionViews.get(dimNumber), m.getNumber()));
            }
        }
    }
	
	/**
	 * Builds the copy by round-tripping this object through ObjectSerialUtil's byte serialization
	 * instead of calling super.clone. Callers must cast the returned Object.
	 */
	@Override
	public Object clone() {
		return ObjectSerialUtil.deSerializedBytes(ObjectSerialUtil.toByteSerialized(this));
	}
}
