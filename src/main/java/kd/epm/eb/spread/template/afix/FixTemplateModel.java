/*
 * Holds a budget spreadsheet template made of several areas, each with its own sheet, row and
 * column dimensions, area viewpoint entries and optional float partitions, next to template-level
 * viewpoint, hidden and page dimension entries. The retrieve methods walk these in one order:
 * template viewpoint entries, then page entries, then each area's viewpoint entries, the sheet
 * cells that carry "dimnumber" and "number" user objects, and the float partitions. From that walk
 * they build the referenced dimension members in different shapes: numbers with scope, numbers
 * expanded through the model cache with variables resolved, numbers keyed by view id, or one map
 * per sheet column. Accessors that belong to single-area templates return null, return fixed
 * values or throw. Two transient fields cache a model cache helper and a dimension-to-view map
 * after their first lookup.
 */
package kd.epm.eb.spread.template.afix;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.ebcommon.common.util.RangeModel;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.RangeEnum;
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
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializer;
import kd.epm.eb.spread.template.afix.serializer.FixtemplateDeserializer;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.IHeaderAreaSetting;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.IPageDimPropEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;
import kd.epm.eb.spread.utils.ReportVar.VarException;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 自动浮动模板
 */
@JsonSerialize(using = FixTemplateSerializer.class)
@JsonDeserialize(using = FixtemplateDeserializer.class)
public class FixTemplateModel implements ITemplateModel {

	/**
	 * clone() copies this model by serializing it to bytes and reading it back, so this id is what
	 * that read-back checks against.
	 */
	private static final long serialVersionUID = -7178546470547570036L;

	/**
	 * Has no setter; getHidedimentry returns this same list, so callers that add to the returned
	 * list change the model.
	 */
	private final List<IViewPointDimensionEntry> hidedimentry = new ArrayList<IViewPointDimensionEntry>();

	/**
	 * Every retrieve method maps each entry here to exactly one member of its dimension; if two
	 * entries share a dimension, the later one replaces the earlier in the result maps.
	 */
	private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<IViewPointDimensionEntry>();

	/**
	 * Each entry carries a list of members with their own scope;
	 * retrieveQuoteMembersWithChildrenByArea expands them through the model cache, while the other
	 * retrieve methods pass the numbers through as written.
	 */
	private final List<IPageDimensionEntry> pagemembentry = new ArrayList<IPageDimensionEntry>();

	/**
	 * Source of model id, dataset id and template type. retrieveQuoteMembersWithViewInfo,
	 * getReportRelationList callers and retrieveQuoteMembersWithChildrenByArea read from it
	 * directly, so it must be set before those are called.
	 */
	private BgTemplate templateBaseInfo;

	/**
	 * Stays null until setMetricCellStyleInfo is called; no empty default is made.
	 */
	private List<MetricCellStyleInfo> metricCellStyleInfo;

	/**
	 * The setter stores the given list itself, so it can replace this default with null or with a
	 * list the caller still changes.
	 */
	private List<String> rowcolDims = new ArrayList<String>();

	/**
	 * List order matters: getAreaRangeByArea returns the first matching area. Each getAreaRange()
	 * is a range text, and the part before the first ':' is used as the area index for per-area
	 * view lookups.
	 */
	private List<IMultiAreaSetting> areaRanges = new ArrayList<>();

	/**
	 * Read and written through getSpreadSerial and setSpreadSerilal; this class does not parse it.
	 */
	private String spreadSerial;

	/**
	 * Dimension number to view id. For per-area lookups it is read through
	 * DimensionViewServiceHelper.getViewId together with the area index; when that gives no id,
	 * most methods fall back to the dataset's view for the dimension.
	 */
	private Map<String, Long> dimemsionViews = new HashMap<>();

	/**
	 * Only stored and returned here; no method of this class reads its contents.
	 */
	private Map<String, Map<String, String>> formulaMap = new HashMap<>(16);

	/**
	 * Kept like formulaMap: stored, returned and replaced wholesale by its setter.
	 */
	private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<>(16);

	/**
	 * Replaced as a whole by setFilterDims; this class never reads it itself.
	 */
	private List<String> filterDims = new ArrayList<>();

	/**
	 * Stored only; the system-variable handling in the retrieve methods uses the maps passed in,
	 * not this list.
	 */
	private List<String> sysCurVarDims = new ArrayList<>(16);

	@Override
	public List<IViewPointDimensionEntry> getViewpointmembentry() {
		return viewpointmembentry;
	}

	@Override
	public void addViewpointmembentry(IViewPointDimensionEntry viewpointmembentry) {
		this.viewpointmembentry.add(viewpointmembentry);

	}

	@Override
	public void addViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys) {
		// ArrayList.addAll throws NullPointerException on a null list, so callers must pass an
		// empty list rather than null.
		this.viewpointmembentry.addAll(viewpointmembentrys);
	}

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

	@Override
	public void setModelId(Long modelid) {
		// When no base info is set yet, the model id is dropped without error, so
		// setTemplateBaseInfo has to come first.
		if (this.templateBaseInfo != null) {
			this.templateBaseInfo.setModelID(modelid);
		}
	}

	// 行列维与指标所在的位置,行或列
	public Integer getMetricRowIndex() {
		// Always null for this template kind; callers must treat null as having no single metric
		// row.
		return null;
	}

	public Integer getMetricColIndex() {
		// Always null, like getMetricRowIndex.
		return null;
	}

	@Override
	public Long getModelId() {
		// Null when no base info is set, so callers unboxing to long must check first.
		return this.templateBaseInfo != null ? this.templateBaseInfo.getModelID() : null;
	}

	@Override
	public void setAreaRangeEntry(IAreaRangeEntry areaRangeEntry) {
		// This model keeps its ranges as a list of area settings added with addAreaRange, so a
		// single range entry is refused with an unchecked exception.
		throw new RuntimeException();
	}

	@Override
	public IAreaRangeEntry getAreaRangeEntry() {
		// Always null; area data is read through getAreaRanges instead.
		return null;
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
		// Always null; partitions are held per float info inside each area setting.
		return null;
	}

	@Override
	public void setPartitionSetting(IPartitionSetting partitionSetting) {
		// Throws for every argument, including null, and changes nothing.
		throw new RuntimeException();
	}

	@Override
	public List<IPageDimPropEntry> getPagemembpropentry() {
		// Returns null rather than an empty list, so code that iterates the result must check for
		// null.
		return null;
	}

	@Override
	public void addPagemembpropentrys(List<IPageDimPropEntry> pageDimPropEntries) {
		// Page property entries cannot be stored here; both add methods throw without changing
		// state.
		throw new RuntimeException();

	}

	@Override
	public void addPagemembpropentry(IPageDimPropEntry pageDimPropEntry) {
		throw new RuntimeException();

	}

	@Override
	public List<IViewPointDimensionEntry> getHidedimentry() {
		return hidedimentry;
	}

	@Override
	public void addHidedimentry(IViewPointDimensionEntry hidedimentry) {
		// Goes through the getter, which returns the same list held in the field.
		this.getHidedimentry().add(hidedimentry);
	}

	@Override
	public void addHidedimentrys(List<IViewPointDimensionEntry> hidedimentrys) {
		this.getHidedimentry().addAll(hidedimentrys);
	}

	@Override
	public IHeaderAreaSetting getHeadAreaSetting() {
		// Header settings are read per area through each area's row headers; the model-level
		// getter is always null and the setter below throws.
		return null;
	}

	@Override
	public void setHeadAreaSetting(IHeaderAreaSetting headAreaSetting) {
		throw new RuntimeException();
	}

	@Override
	public StyleInfo getStyleInfo() {
		// Always null; the setter below throws, so no style info is ever held.
		return null;
	}

	@Override
	public void setStyleInfo(StyleInfo styleInfo) {
		throw new RuntimeException();
	}

	@Override
	public String getSpreadSerial() {
		return spreadSerial;
	}

	@Override
	@JSONField(name = "spreadSerial")
	public void setSpreadSerilal(String spreadSerilal) {
		this.spreadSerial = spreadSerilal;
	}

	@Override
	public List<String> getRowcolDims() {
		return rowcolDims;
	}

	@Override
	public void setRowcolDims(List<String> rowcolDims) {
		// Stores the caller's list itself, not a copy.
		this.rowcolDims = rowcolDims;
	}

	@Override
	public List<IMultiAreaSetting> getAreaRanges() {
		return areaRanges;
	}

	@Override
	public void addAreaRange(IMultiAreaSetting areaRange) {
		// Appends, so areas keep insertion order and duplicates are allowed.
		this.areaRanges.add(areaRange);
	}

	@Override
	public IMultiAreaSetting getAreaRangeByArea(String focusArea) {
		// Parses the focus text once, then parses each area's range and returns the first area for
		// which RangeModel.checkIsInArea is true; with overlapping areas the earlier one wins, and
		// null comes back when none match.
		RangeModel focusRangeModel = new RangeModel(focusArea);
		if (this.areaRanges != null && this.areaRanges.size() > 0) {
			for (IMultiAreaSetting areaRange : areaRanges) {
				String thisArea = areaRange.getAreaRange();
				RangeModel rangeModel = new RangeModel(thisArea);
				if (focusRangeModel.checkIsInArea(rangeModel)) {
					return areaRange;
				}
			}
		}
		return null;
	}

	@Override
	public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
		return metricCellStyleInfo;
	}

	@Override
	public void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo) {
		this.metricCellStyleInfo = metricCellStyleInfo;
	}

	@Override
	public Map<String, Collection<String>> retrieveQuoteMembers() {

		// Built on retrieveQuoteMembersWithScope, keeping the same dimension keys and keeping only
		// each member's number, in the iteration order of the source set.
		Map<String, Collection<Member>> quoteMembersWithScope = retrieveQuoteMembersWithScope();
		Map<String, Collection<String>> result = new HashMap<String, Collection<String>>(quoteMembersWithScope.size());
		for (Map.Entry<String, Collection<Member>> entry : quoteMembersWithScope.entrySet()) {
			result.put(entry.getKey(),
					entry.getValue().stream().map(member -> member.getNumber()).collect(Collectors.toList()));
		}

		return result;
	}

	@Override
	public Map<String, Collection<Member>> retrieveQuoteMembersWithScope() {

		// dims members
		Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<>(16);
		// Reused across loop passes; each pass assigns a fresh set, so no set is shared between
		// dimensions.
		Collection<Member> mems = null;
		// view dims
		for (IViewPointDimensionEntry entry : viewpointmembentry) {
			// A viewpoint entry contributes a single member with ONLY scope.
			mems = new HashSet<>(1);
			Dimension dimension = new Dimension();
			dimension.setNumber(entry.getDimension().getNumber());
			Member mem = new Member(dimension);
			mem.setNumber(entry.getMember().getNumber());
			mem.setRange(RangeEnum.ONLY.getIndex());
			mems.add(mem);
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
		}

		// page dims
		for (IPageDimensionEntry entry : pagemembentry) {
			// Page members keep the scope set on each configured member instead of ONLY.
			mems = new HashSet<>(entry.getMembers().size());
			Dimension dimension = new Dimension();
			dimension.setNumber(entry.getDimension().getNumber());
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				Member mem = new Member(dimension);
				mem.setNumber(iDimensionMember.getNumber());
				mem.setRange(iDimensionMember.getScope());
				mems.add(mem);
			}
			// put replaces any viewpoint set already stored for the same dimension.
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
		}

		// row col dims
		dimensionMembersWithScope.putAll(retrieveRowColMembersWithScope());

		// Row and column members were merged last with putAll, so for a dimension that is also a
		// viewpoint or page dimension the row/column set is the one returned.
		return dimensionMembersWithScope;
	}

	@Override
	public Map<String, Collection<Member>> retrieveRowColMembersWithScope() {
		// A null area index matches every area.
		return retrieveRowColMembersWithScope(null);
	}

	/**
	 * Collects members from every area, or from the one area whose range starts with areaIndex
	 * when it is not empty. Example: with areas "A1:F20" and "H1:M20", areaIndex "H1" keeps only
	 * the second. Sets are merged per dimension across the areas taken.
	 */
	public Map<String, Collection<Member>> retrieveRowColMembersWithScope(String areaIndex) {
		Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<>(16);
		for (IMultiAreaSetting multiAreaSetting : areaRanges) {

			// The text before the first ':' is the area's start cell; a range with no ':' yields
			// the whole text.
			String _areaIndex = multiAreaSetting.getAreaRange().split(":")[0];
			if (StringUtils.isNotEmpty(areaIndex) && !areaIndex.equals(_areaIndex)) {
				continue;
			}
			for (IViewPointDimensionEntry entry : multiAreaSetting.getAreaViewpointmembentry()) {
				// The set is created before the member null check, so a viewpoint entry with no
				// member still leaves its dimension key mapped to an empty set.
				Collection<Member> mems = dimensionMembersWithScope.get(entry.getDimension().getNumber());
				if (mems == null) {
					mems = new HashSet<>(1);
					dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
				}
				if (entry.getMember() == null) {
					continue;
				}
				Dimension dimension = new Dimension();
				dimension.setNumber(entry.getDimension().getNumber());
				Member mem = new Member(dimension);
				mem.setNumber(entry.getMember().getNumber());
				mem.setRange(RangeEnum.ONLY.getIndex());
				mems.add(mem);
			}

			// 区域指标/维
			multiAreaSetting.getAreaSheet().iteratorECells(cell -> {
				// Only cells that carry both user objects count; both are turned into strings, so
				// a non-string value still produces a member number.
				Object _dimNumber = cell.getUserObject("dimnumber");
				Object _memberNumber = cell.getUserObject("number");
				if (_dimNumber == null || _memberNumber == null) {
					return;
				}
				String dimNumber = String.valueOf(_dimNumber);
				String memNumber = String.valueOf(_memberNumber);
				Collection<Member> cellMems = dimensionMembersWithScope.get(dimNumber);
				if (cellMems == null) {
					cellMems = new HashSet<>(1);
					dimensionMembersWithScope.put(dimNumber, cellMems);
				}

				Dimension dimension = new Dimension();
				dimension.setNumber(dimNumber);
				Member mem = new Member(dimension);
				mem.setNumber(memNumber);
				mem.setRange(RangeEnum.ONLY.getIndex());
				cellMems.add(mem);
			});

			// 浮动维
			if (multiAreaSetting.getFloatOnWhere() != -1) {

				multiAreaSetting.getFloatInfos().forEach(floatInfo -> {
					RowColPartition rowColPartition = floatInfo.getPartition();
					// 1.partition dim
					for (IRowColDimensionEntry entry : rowColPartition.getRowColDimensionEntries()) {
						String dimNumber = entry.getDimension().getNumber();
						Dimension dimension = new Dimension();
						dimension.setNumber(dimNumber);
						// The set is sized from the first entry seen for the dimension; later
						// entries for that dimension add to the same set.
						Collection<Member> cellMems = dimensionMembersWithScope.computeIfAbsent(dimNumber,
								v -> new HashSet<>(entry.getMembers().size()));
						for (IDimensionMember member : entry.getMembers()) {
							Member mem = new Member(dimension);
							mem.setNumber(member.getNumber());
							// Property-type members also keep their long number, which is how the
							// property is identified later.
							if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
								mem.setLongNumber(member.getLongNumber());
							}
							mem.setRange(member.getScope());
							mem.setType(member.getType());
							// The cast requires every member here to be a DefaultDimMember; any
							// other implementation throws ClassCastException.
							mem.setExclude(((DefaultDimMember) member).getIsExclude());
							cellMems.add(mem);
						}
					}

					// 2.parent dim
					for (IRowColDimensionEntry rowColDimensionEntry : floatInfo.getPartition()
							.getRowColDimensionEntries()) {
						// 可新增的维度存在父节点
						if (rowColDimensionEntry != null && rowColDimensionEntry.isQuickAddNew()
								&& rowColDimensionEntry.getDimension() != null
								&& StringUtils.isNotEmpty(rowColDimensionEntry.getDefaultParentNum())) {

							// A dimension that allows quick adding with a default parent also gets
							// that parent as an ONLY-scoped member, even if no partition member
							// names it.
							Collection<Member> cellMems = dimensionMembersWithScope
									.get(rowColDimensionEntry.getDimension().getNumber());
							if (cellMems == null) {
								cellMems = new HashSet<>(16);
								dimensionMembersWithScope.put(rowColDimensionEntry.getDimension().getNumber(),
										cellMems);
							}
							Dimension dimension = new Dimension();
							dimension.setNumber(rowColDimensionEntry.getDimension().getNumber());
							Member mem = new Member(dimension);
							mem.setNumber(rowColDimensionEntry.getDefaultParentNum());
							mem.setRange(RangeEnum.ONLY.getIndex());
							cellMems.add(mem);
						}
					}
				});
			}
		}
		return dimensionMembersWithScope;
	}

	@Override
	public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId,
																			MemberPropCache memberPropCache,
																			Map<String, Map<String, String>> varValueMap,
																			Map<String, String> sysVarValueMap,
																			Map<String, Long> sysVarViewMap) {
		// Keys go in as view, page, then row/column, so for a dimension in more than one group the
		// later group's set replaces the earlier.
		TemplateMemberModel templateMemberModel = retrieveQuoteMembersWithChildrenByArea(modelId, memberPropCache, varValueMap, sysVarValueMap, sysVarViewMap);
		Map<String, Collection<String>> dimensionMembersWithScope = Maps.newLinkedHashMap();
		dimensionMembersWithScope.putAll(templateMemberModel.getViewMember());
		dimensionMembersWithScope.putAll(templateMemberModel.getPageMember());
		dimensionMembersWithScope.putAll(templateMemberModel.getRowColMember());
		return dimensionMembersWithScope;
	}

	@Override
	public TemplateMemberModel retrieveQuoteMembersWithChildrenByArea(long modelId,
																	  MemberPropCache memberPropCache,
																	  Map<String, Map<String, String>> varValueMap,
																	  Map<String, String> sysVarValueMap,
																	  Map<String, Long> sysVarViewMap) {

		// Null maps become empty maps so later get calls return null instead of throwing.
		if (sysVarValueMap == null) {
			sysVarValueMap = Collections.emptyMap();
		}
		if (sysVarViewMap == null) {
			sysVarViewMap = Collections.emptyMap();
		}
		// Helper for the given model id, used below to expand member numbers by view and scope.
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Map<String, Long> dimensionViews = getDimemsionViews();
		Set<String> varDimSet = new HashSet<>(16);

		// 检测是否有值为全部的维度
		AbstractReportPlugin.checkDimensionisAll(this);

		// dims members
		Map<String, Set<String>> viewMember = Maps.newLinkedHashMap();
		// view dims
		for (IViewPointDimensionEntry entry : viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			String memberNumber = entry.getMember().getNumber();
			// The dimension is marked as variable-driven before resolution is tried, so it stays
			// in varDimSet even when resolution fails.
			if (TemplateVarCommonUtil.checkIsVar(memberNumber, dimNumber)) {
				varDimSet.add(dimNumber);
			}
			try {
				// On VarException the dimension is left out of viewMember entirely rather than
				// stored with its raw number.
				memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
				viewMember.put(dimNumber, Collections.singleton(memberNumber));
			} catch (VarException e) {
				// ignore
			}
		}

		Map<String, Set<String>> pageMember = Maps.newLinkedHashMap();
		// page dims
		for (IPageDimensionEntry entry : pagemembentry) {
			// Each member is resolved, expanded by its scope in the dimension's template view, and
			// flattened to numbers; a failed resolution drops only that member.
			Set<String> members = new HashSet<>(entry.getMembers().size());
			String dimNumber = entry.getDimension().getNumber();
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				String memberNumber = iDimensionMember.getNumber();
				if (TemplateVarCommonUtil.checkIsVar(memberNumber, dimNumber)) {
					varDimSet.add(dimNumber);
				}
				try {
					memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
					// The view id is looked up without an area index; when the dimension has no
					// entry the lookup passes null as the view.
					List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, dimensionViews.get(dimNumber), memberNumber, iDimensionMember.getScope());
					members.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
				} catch (VarException e) {
					// ignore
				}
			}
			// Stored even when every member failed, leaving the dimension with an empty set.
			pageMember.put(entry.getDimension().getNumber(), members);
		}

		// One relation per area, in the same order as areaRanges.
		List<TemplateMemberModel.AreaMemberRel> areaMemberRelList = new ArrayList<>(8);
		for (IMultiAreaSetting multiAreaSetting : areaRanges) {
			TemplateMemberModel.AreaMemberRel areaMemberRel = new TemplateMemberModel.AreaMemberRel();
			areaMemberRelList.add(areaMemberRel);
			areaMemberRel.setAreaIndex(multiAreaSetting.getAreaRangeStart());
			areaMemberRel.setFloatOnWhere(multiAreaSetting.getFloatOnWhere());

			List<String> rowDims = multiAreaSetting.getRowdims();
			Set<String> rowDimSet = new HashSet<>(rowDims);
			// memRelArr per row holds one resolved member per row dimension, in left-to-right cell
			// order.
			int rowDimSize = rowDims.size();

			List<String[]> rowMemberRelList = new ArrayList<>(20);
			areaMemberRel.setRowMemberRelDims(rowDims);
			areaMemberRel.setColMemberRelDims(multiAreaSetting.getColdims());
			areaMemberRel.setRowMemberRelList(rowMemberRelList);

			Map<String, Set<String>> areaRowColMember = Maps.newLinkedHashMap();
			areaMemberRel.setRowColMember(areaRowColMember);

			Set<String> sysDimSet = new HashSet<>(1);
			areaMemberRel.setSysDimSet(sysDimSet);

			// View dim
			for (IViewPointDimensionEntry entry : multiAreaSetting.getAreaViewpointmembentry()) {
				String dimNumber = entry.getDimension().getNumber();
				String memberNumber = entry.getMember().getNumber();
				Collection<String> members = areaRowColMember.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
				members.add(memberNumber);
			}

			ISheet areaSheet = multiAreaSetting.getAreaSheet();
			// A row's array is kept only when exactly rowDimSize row-dimension cells were
			// resolved. Example: row dims [Entity, Account] and a row whose cells give E1 then A1
			// records ["E1","A1"]; a row with only E1 is dropped. With no row dims, every row adds
			// an empty array.
			for (int i = 0; i < areaSheet.getMaxRowCount(); i++) {
				List<ECell> row = areaSheet.getRow(i);
				int arrIndex = 0;
				String[] memRelArr = new String[rowDimSize];
				for (ECell cell : row) {
					Object isProperty = cell.getUserObject("isproperty");
					// Property cells are skipped before any other check, so they add neither
					// members nor row relation slots.
					if (Objects.equals("1", isProperty)) {
						continue;
					}
					Object _dimNumber = cell.getUserObject("dimnumber");
					Object _memNumber = cell.getUserObject("number");
					if (_dimNumber == null || _memNumber == null) {
						continue;
					}
					String dimNumber = String.valueOf(_dimNumber);
					String memNumber = String.valueOf(_memNumber);
					if (TemplateVarCommonUtil.checkIsVar(memNumber, dimNumber)) {
						varDimSet.add(dimNumber);
					}
					try {
						// A failed resolution skips the cell, so its row may then miss its
						// row-dimension count and not be recorded.
						memNumber = ReportVarUtil.getRealDimByVar(modelId, memNumber, dimNumber, varValueMap);
						Collection<String> members = areaRowColMember.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
						members.add(memNumber);
						if (rowDimSet.contains(dimNumber)) {
							memRelArr[arrIndex++] = memNumber;
						}
					} catch (VarException e) {
						// ignore
					}
				}

				if (arrIndex == rowDimSize) {
					rowMemberRelList.add(memRelArr);
				}
			}

			// Float members are expanded here; area viewpoint and cell members above are added
			// without expansion.
			if (multiAreaSetting.getFloatOnWhere() != -1) {
				String _areaIndex = multiAreaSetting.getAreaRange().split(":")[0];
				for (MultiAreaSetting.FloatInfo floatInfo : multiAreaSetting.getFloatInfos()) {
					// rangeType 0 keeps only leaf members of each expansion; any other value keeps
					// every member.
					int rangeType = floatInfo.getRangeType();
					RowColPartition rowColPartition = floatInfo.getPartition();
					for (IRowColDimensionEntry entry : rowColPartition.getRowColDimensionEntries()) {
						String dimNumber = entry.getDimension().getNumber();
						kd.epm.eb.common.cache.impl.Dimension dimension = modelCache.getDimension(dimNumber);
						Collection<String> members = areaRowColMember.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
						Set<String> exMembers = new HashSet<>(16);
						Set<String> tempMembers = new HashSet<>(16);

						for (IDimensionMember member : entry.getMembers()) {
							boolean isExclude = member.getIsExclude();
							String memberNumber = member.getNumber();
							// View is chosen per area through the area start cell; it can be
							// replaced below for system variables.
							Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(dimensionViews, dimNumber, _areaIndex));
							// A system variable takes its value and view from the caller's maps;
							// the dimension is recorded in sysDimSet even when no value is
							// supplied and the member is then skipped.
							if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, member.getId(), member.getType())) {
								sysDimSet.add(dimNumber);
								memberNumber = sysVarValueMap.get(dimNumber);
								if (StringUtils.isBlank(memberNumber)) {
									continue;
								}
								viewId = sysVarViewMap.get(dimNumber);
							}

							// Property members bypass variable resolution: the property value
							// found by long number selects every member carrying it in the chosen
							// view, then the leaf filter and include/exclude rules apply.
							if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
								// Created on first need and reused for the rest of this call
								// through the reassigned parameter.
								if (memberPropCache == null) {
									memberPropCache = MemberPropCacheService.getOrCreate(modelId);
								}
								CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(dimNumber, member.getLongNumber());
								if (propertyValue != null) {
									// Uses the cached dimension's id; this call needs the
									// dimension to exist in the model cache.
									List<kd.epm.eb.common.cache.impl.Member> memberList = memberPropCache.getMembersByPropValues(dimension.getId(), viewId, propertyValue.getId());
									Set<String> refMembers;
									if (rangeType == 0) {
										refMembers = memberList.stream().filter(kd.epm.eb.common.cache.impl.Member::isLeaf).map(BaseCache::getNumber).collect(Collectors.toSet());
									} else {
										refMembers = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
									}

									if (CollectionUtils.isNotEmpty(refMembers)) {
										if (isExclude) {
											exMembers.addAll(refMembers);
										} else {
											tempMembers.addAll(refMembers);
										}
									}
								}
								continue;
							}

							if (TemplateVarCommonUtil.checkIsVar(memberNumber, dimNumber)) {
								varDimSet.add(dimNumber);
							}
							try {

								memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
								List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, member.getScope());
								Set<String> collect;
								if (rangeType == 0) {
									collect = memberList.stream().filter(kd.epm.eb.common.cache.impl.Member::isLeaf).map(BaseCache::getNumber).collect(Collectors.toSet());
								} else {
									collect = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
								}

								// Excluded members are held apart and removed only after every
								// member of the entry is processed, so the order of include and
								// exclude members does not matter.
								if (isExclude) {
									exMembers.addAll(collect);
								} else {
									tempMembers.addAll(collect);
								}
							} catch (VarException e) {
								// ignore
							}
						}

						// Example: includes expand to {A, B, C} and an exclusion expands to {B},
						// so {A, C} is added to the area's members.
						if (CollectionUtils.isNotEmpty(exMembers)) {
							tempMembers.removeAll(exMembers);
						}

						if (CollectionUtils.isNotEmpty(tempMembers)) {
							members.addAll(tempMembers);
						}
					}
				}
			}
		}

		// Unlike the template-level maps, row/column sets from all areas are unioned per
		// dimension, so no area's members are lost.
		Map<String, Set<String>> rowColMember = Maps.newLinkedHashMap();
		areaMemberRelList.forEach(areaMemberRel -> {
			for (Map.Entry<String, Set<String>> entry : areaMemberRel.getRowColMember().entrySet()) {
				String dimNumber = entry.getKey();
				Set<String> memberSet = rowColMember.computeIfAbsent(dimNumber, k -> new HashSet<>(16));
				memberSet.addAll(entry.getValue());
			}
		});

		TemplateMemberModel templateMemberModel = new TemplateMemberModel();
		// Requires templateBaseInfo to be set; the template type is stored as text.
		templateMemberModel.setTemplateType(String.valueOf(getTemplateBaseInfo().getTemplatetype()));
		templateMemberModel.setViewMember(viewMember);
		templateMemberModel.setPageMember(pageMember);
		templateMemberModel.setRowColMember(rowColMember);
		templateMemberModel.setAreaMemberRelList(areaMemberRelList);
		templateMemberModel.setVarDimSet(varDimSet);
		return templateMemberModel;
	}

	@Override
	public Map<String, Long> getDimemsionViews() {
		return dimemsionViews;
	}

	@Override
	public void setDimemsionViews(Map<String, Long> dimemsionViews) {
		this.dimemsionViews = dimemsionViews;

	}

	@Override
	public boolean getIsHideMetric() {
		// Always false; setIsHideMetric does not store anything.
		return false;
	}

	/**
	 * Ignored, so getIsHideMetric keeps returning false.
	 */
	@Override
	public void setIsHideMetric(boolean hideMetric) {
	}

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

	@Override
	public Map<String, Map<Long, Collection<String>>> retrieveQuoteMembersWithViewInfo() {
		// Maps dimension number to view id to member numbers as written; nothing is expanded or
		// resolved from variables here.
		Map<String, Map<Long, Collection<String>>> result = new HashMap<>(16);

		// 查询数据集所属模型
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(this.getTemplateBaseInfo().getDatasetID(), "eb_dataset");
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(dynamicObject.getLong("model.id"));
		// 查询数据集对应的视图
		Map<String, Long> busModelViews = modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID());

		Map<Long, Collection<String>> viewMembers = null;

		// 处理视图维
		for (IViewPointDimensionEntry entry : viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			viewMembers = Maps.newHashMapWithExpectedSize(1);
			// When the template's view id for the dimension converts to 0, the dataset's view for
			// it is used instead.
			Long dimViewId = IDUtils.toLong(getDimemsionViews().get(dimNumber)) == 0
					? IDUtils.toLong(busModelViews.get(dimNumber))
					: IDUtils.toLong(getDimemsionViews().get(dimNumber));
			viewMembers.put(IDUtils.toLong(dimViewId), Collections.singleton(entry.getMember().getNumber()));
			// Viewpoint and page entries replace any earlier map for their dimension, while the
			// area loop below adds to existing maps.
			result.put(dimNumber, viewMembers);
		}

		// 处理页面维
		for (IPageDimensionEntry entry : pagemembentry) {
			String dimNumber = entry.getDimension().getNumber();
			viewMembers = Maps.newHashMapWithExpectedSize(1);
			Long dimViewId = IDUtils.toLong(getDimemsionViews().get(dimNumber)) == 0
					? IDUtils.toLong(busModelViews.get(dimNumber))
					: IDUtils.toLong(getDimemsionViews().get(dimNumber));

			viewMembers.put(dimViewId,
					entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			result.put(dimNumber, viewMembers);
		}

		// Areas merge into the maps already built, so the same dimension can hold members under
		// several view ids.
		for (IMultiAreaSetting multiAreaSetting : areaRanges) {
			String _areaIndex = multiAreaSetting.getAreaRange().split(":")[0];

			// view dim
			for (IViewPointDimensionEntry entry : multiAreaSetting.getAreaViewpointmembentry()) {
				String dimNumber = entry.getDimension().getNumber();
				viewMembers = result.get(dimNumber);
				if (viewMembers == null) {
					viewMembers = new HashMap<>(16);
					result.put(dimNumber, viewMembers);
				}
				// The view is taken per area from its start cell, falling back to the dataset view
				// when no id is found.
				Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNumber, _areaIndex));
				if (IDUtils.isNull(viewId)) {
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				// Members under the same view id share one set, so repeated numbers collapse.
				Collection<String> memNumbers = viewMembers.get(viewId);
				if (memNumbers == null) {
					memNumbers = new HashSet<>(16);
					viewMembers.put(viewId, memNumbers);
				}
				memNumbers.add(entry.getMember().getNumber());
			}

			// 区域指标/维度
			multiAreaSetting.getAreaSheet().iteratorECells(cell -> {
				Object _dimNumberObj = cell.getUserObject("dimnumber");
				Object _memNumberObj = cell.getUserObject("number");
				if (_dimNumberObj == null || _memNumberObj == null) {
					return;
				}
				String _dimNumber = String.valueOf(_dimNumberObj);
				String _memNumber = String.valueOf(_memNumberObj);

				Map<Long, Collection<String>> _viewMembers = result.get(_dimNumber);
				if (_viewMembers == null) {
					_viewMembers = new HashMap<>(1);
					result.put(_dimNumber, _viewMembers);
				}
				Long _viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(getDimemsionViews(), _dimNumber, _areaIndex));
				if (IDUtils.isNull(_viewId)) {
					_viewId = IDUtils.toLong(busModelViews.get(_dimNumber));
				}
				Collection<String> _memNumbers = _viewMembers.get(_viewId);
				if (_memNumbers == null) {
					_memNumbers = new HashSet<>(16);
					_viewMembers.put(_viewId, _memNumbers);
				}
				_memNumbers.add(_memNumber);
			});

			// 浮动维
			if (multiAreaSetting.getFloatOnWhere() != -1) {
				// Float members are added as configured numbers without scope expansion, together
				// with any quick-add default parent.
				multiAreaSetting.getFloatInfos().forEach(floatInfo -> {
					RowColPartition rowColPartition = floatInfo.getPartition();
					for (IRowColDimensionEntry entry : rowColPartition.getRowColDimensionEntries()) {
						String _dimNumber = entry.getDimension().getNumber();
						Map<Long, Collection<String>> _viewMembers = result.get(_dimNumber);
						if (_viewMembers == null) {
							_viewMembers = new HashMap<>(1);
							result.put(_dimNumber, _viewMembers);
						}
						Long _viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(getDimemsionViews(), _dimNumber, _areaIndex));
						if (IDUtils.isNull(_viewId)) {
							_viewId = IDUtils.toLong(busModelViews.get(_dimNumber));
						}
						Collection<String> _memNumbers = _viewMembers.get(_viewId);
						if (_memNumbers == null) {
							_memNumbers = new HashSet<>(16);
							_viewMembers.put(_viewId, _memNumbers);
						}

						_memNumbers.addAll(entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
					}

					// 可新增的维度存在父节点
					for (IRowColDimensionEntry rowColDimensionEntry : floatInfo.getPartition().getRowColDimensionEntries()) {
						if (rowColDimensionEntry == null || !rowColDimensionEntry.isQuickAddNew()
								|| rowColDimensionEntry.getDimension() == null
								|| StringUtils.isEmpty(rowColDimensionEntry.getDefaultParentNum())) {
							continue;
						}
						String _dimNumber = rowColDimensionEntry.getDimension().getNumber();
						Map<Long, Collection<String>> _viewMembers = result.get(_dimNumber);
						if (_viewMembers == null) {
							_viewMembers = new HashMap<>(1);
							result.put(_dimNumber, _viewMembers);
						}
						Long _viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(getDimemsionViews(), _dimNumber, _areaIndex));
						if (IDUtils.isNull(_viewId)) {
							_viewId = IDUtils.toLong(busModelViews.get(_dimNumber));
						}
						Collection<String> _memNumbers = _viewMembers.get(_viewId);
						if (_memNumbers == null) {
							_memNumbers = new HashSet<>(16);
							_viewMembers.put(_viewId, _memNumbers);
						}

						_memNumbers.add(rowColDimensionEntry.getDefaultParentNum());
					}
				});
			}
		}
		return result;
	}

	/**
	 * Filled by the first getModelCache call; transient and excluded from JSON, so copies and
	 * deserialized models start without it.
	 */
	@JSONField(serialize = false, deserialize = false)
	private transient IModelCacheHelper modelCache = null;

	@Override
	public IModelCacheHelper getModelCache(Long modelId) {
		// A null or empty id is refused before the cache is touched.
		if (IDUtils.isNull(modelId)) {
			throw new KDBizException("modelId is null.");
		}
		// After the first call the stored helper is returned whatever modelId is passed later.
		if (this.modelCache == null) {
			this.modelCache = ModelCacheContext.getOrCreate(modelId);
		}
		return this.modelCache;
	}

	/**
	 * Filled on first getDimensionView call and kept afterwards, so later changes to the model do
	 * not recompute it.
	 */
	@JSONField(serialize = false, deserialize = false)
	private transient Map<String, Long> dimensionView = null;

	@Override
	public Map<String, Long> getDimensionView() {
		if (this.dimensionView == null) {
			// Built from this model's own settings by TemplateModelHelper.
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

	@Override
	public List<String> getSysCurVarDims() {
		return sysCurVarDims;
	}

	@Override
	public void setSysCurVarDims(List<String> sysCurVarDims) {
		this.sysCurVarDims = sysCurVarDims;
	}


	/**
	 * 获取模板结构关联关系
	 */
	@Override
	public Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValues) {
		// Per area range gives two relations, row then column, listing member combinations of the
		// row headers and of the column headers. Areas with the same range text share one list.
		List<IMultiAreaSetting> areaSettings = getAreaRanges();
		Map<String, List<ReportRelation>> reportRelationMap = new HashMap<>(areaSettings.size());
		for (IMultiAreaSetting areaSetting : areaSettings) {
			List<ReportRelation> reportRelations = reportRelationMap.computeIfAbsent(areaSetting.getAreaRange(), v -> new ArrayList<>());
			ReportRelation rowRelation = new ReportRelation();
			ReportRelation colRelation = new ReportRelation();
			reportRelations.add(rowRelation);
			reportRelations.add(colRelation);
			List<String> rowdims = areaSetting.getRowdims();
			List<String> coldims = areaSetting.getColdims();
			// The top colDimSize rows hold column headers and the left rowHeadSize columns hold
			// row headers. Example: 2 column dimensions and 3 row headers means rows are read from
			// index 2 and columns from index 3.
			int colDimSize = coldims.size();
			int rowHeadSize = areaSetting.getRowHeaders().size();
			ISheet sheet = areaSetting.getAreaSheet();
			int realMaxCols = sheet.getRealMaxCols();
			int realMaxRows = sheet.getRealMaxRows();
			List<IHeaderInfo> rowHeaders = areaSetting.getRowHeaders();
			// 处理行
			for (int i = colDimSize; i < realMaxRows; i++) {
				List<ECell> rowCellList = new ArrayList<>(rowHeadSize);
				for (int j = 0; j < rowHeadSize; j++) {
					ECell eCellNotAdd = sheet.getECellNotAdd(i, j);
					if (eCellNotAdd == null) {
						break;
					}
					// 过滤属性列数据
					IHeaderInfo iHeaderInfo = rowHeaders.get(j);
					// Property header columns are left out so the remaining cells can line up
					// one-to-one with rowdims.
					if (!("Property".equals(iHeaderInfo.getType()))) {
						rowCellList.add(eCellNotAdd);
					}
				}
				//combine row info
				if (CollectionUtils.isNotEmpty(rowCellList) && rowCellList.size() == rowdims.size()) {
					// The same dimension list is set again for every qualifying row.
					rowRelation.setDimNumbers(rowdims.toArray(new String[0]));
					String[] strings = new String[rowdims.size()];
					boolean addRelation = true;
					for (int k = 0; k < rowCellList.size(); k++) {
						ECell eCell = rowCellList.get(k);
						// A cell with no user object, or with only the word-wrap flag, rejects the
						// whole row.
						if (eCell.hasUserObject() && !onlyContainWordWrapBoolean(eCell)) {
							Object isproperty = eCell.getUserObject("isproperty");
							// A property cell inside the kept cells leaves its slot null instead
							// of rejecting the row.
							if (!Objects.equals("1", isproperty)) {
								String number = (String) eCell.getUserObject("number");
								if (StringUtils.isEmpty(number)) {
									addRelation = false;
									break;
								}
								// A number containing '@' is a variable; it is resolved only when
								// varValues is given, otherwise its slot stays null.
								if (StringUtils.isNotEmpty(number) && number.contains("@")) {
									// 是变量,需要转成真实成员
									if (varValues != null) {
										// VarException is not caught here, so a resolution failure
										// ends the whole method.
										String realNumber = ReportVarUtil.getRealDimByVar(modelId, number, String.valueOf(eCell.getUserObject("dimnumber")), varValues);
										strings[k] = realNumber;
									}
								} else {
									strings[k] = number;
								}
							}
						} else {
							addRelation = false;
							break;
						}
					}
					if (addRelation) {
						rowRelation.addMemberRelation(strings);
					}
				}
			}
			// 处理列
			for (int i = rowHeadSize; i < realMaxCols; i++) {
				List<ECell> colCellList = new ArrayList<>(colDimSize);
				for (int j = 0; j < colDimSize; j++) {
					ECell eCellNotAdd = sheet.getECellNotAdd(j, i);
					if (eCellNotAdd == null) {
						break;
					}
					colCellList.add(eCellNotAdd);
				}
				//combine col info
				if (CollectionUtils.isNotEmpty(colCellList) && colCellList.size() == colDimSize) {
					colRelation.setDimNumbers(coldims.toArray(new String[0]));
					String[] strings = new String[colDimSize];
					boolean addRelation = true;
					for (int k = 0; k < colCellList.size(); k++) {
						ECell eCell = colCellList.get(k);
						// Column cells have no property check, so every kept cell needs a
						// non-empty number.
						if (eCell.hasUserObject() && !onlyContainWordWrapBoolean(eCell)) {
							String number = (String) eCell.getUserObject("number");
							if (StringUtils.isEmpty(number)) {
								addRelation = false;
								break;
							}
							if (StringUtils.isNotEmpty(number) && number.contains("@")) {
								// 是变量,需要转成真实成员
								if (varValues != null) {
									String realNumber = ReportVarUtil.getRealDimByVar(modelId, number, String.valueOf(eCell.getUserObject("dimnumber")), varValues);
									strings[k] = realNumber;
								}
							} else {
								strings[k] = number;
							}
						} else {
							addRelation = false;
							break;
						}
					}
					if (addRelation) {
						colRelation.addMemberRelation(strings);
					}
				}
			}
		}
		return reportRelationMap;
	}

	/**
	 * 是否只有文本自动换行的属性
	 *
	 * @param eCell 单元格
	 * @return {@link Boolean}
	 */
	public boolean onlyContainWordWrapBoolean(ECell eCell) {
		// True only when the user object map has exactly one key and that key is "ww"; a null map
		// gives false.
		return eCell.getUserObject() != null
				&& eCell.getUserObject().size() == 1
				&& (eCell.getUserObject().containsKey("ww"));
	}

	/**
	 * Returns one map per sheet column holding column-dimension cells, across all areas in order.
	 * Each map joins that column's members with the area's shared members: template viewpoint and
	 * page members, area viewpoint members, row-dimension cells and expanded float members. An
	 * area with no column-dimension cells adds no map.
	 */
	@Override
	public List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId, MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap) {
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Map<String, Long> dimemsionViews = getDimemsionViews();
		Map<String, Long> busModelViews = new HashMap<>(16);
		// Without a dataset id the fallback view map stays empty, and missing views remain
		// whatever IDUtils gives for null.
		Long datasetId = this.getTemplateBaseInfo() == null ? null : this.getTemplateBaseInfo().getDatasetID();
		if (IDUtils.isNotNull(datasetId)) {
			busModelViews.putAll(modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID()));
		}

		Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScope = Maps.newLinkedHashMap();
		// view dims
		for (IViewPointDimensionEntry entry : viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			String memberNumber = entry.getMember().getNumber();
			// Variable resolution here is not guarded, so a failure ends the method.
			memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
			// Template-level entries use only the template's view for the dimension, with no
			// dataset fallback.
			Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));

			// Collections.singleton is immutable; nothing later adds to this set.
			dimensionMembersWithScope.put(dimNumber, Collections.singleton(new TemplateTaskMemberDto(viewId, memberNumber)));
		}

		// page dims
		for (IPageDimensionEntry entry : pagemembentry) {
			Set<TemplateTaskMemberDto> members = new HashSet<>(entry.getMembers().size());
			String dimNumber = entry.getDimension().getNumber();
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				String memberNumber = iDimensionMember.getNumber();
				memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
				Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));

				List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, iDimensionMember.getScope());
				// Each expanded member is paired with the view id it was expanded in.
				members.addAll(memberList.stream().map(e -> new TemplateTaskMemberDto(viewId, e.getNumber())).collect(Collectors.toSet()));
			}
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), members);
		}



		List<Map<String, Set<TemplateTaskMemberDto>>> dimensionMembersWithScopeList = Lists.newArrayListWithExpectedSize(16);

		for (IMultiAreaSetting multiAreaSetting : areaRanges) {
			String _areaIndex = multiAreaSetting.getAreaRange().split(":")[0];
			// 按固定的列号将维度和成员放到不同的Map里
			List<Map<String, Set<TemplateTaskMemberDto>>> dimensionMembersWithScopeListByArea = Lists.newArrayListWithExpectedSize(16);
			// Each area starts from a fresh map filled with the template-level entries; the member
			// sets themselves are the same objects.
			Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByArea = Maps.newLinkedHashMap();
			dimensionMembersWithScopeByArea.putAll(dimensionMembersWithScope);

			// view dim
			for (IViewPointDimensionEntry entry : multiAreaSetting.getAreaViewpointmembentry()) {
				String dimNumber = entry.getDimension().getNumber();
				String memberNumber = entry.getMember().getNumber();
				Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(dimemsionViews, dimNumber, _areaIndex));
				if (IDUtils.isNull(viewId)) {
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				Set<TemplateTaskMemberDto> members = dimensionMembersWithScopeByArea.computeIfAbsent(dimNumber, k -> new HashSet<>(128));
				members.add(new TemplateTaskMemberDto(viewId, memberNumber));
			}

			// 区域指标/维度
			List<String> rowDims = multiAreaSetting.getRowdims();
			List<String> colDims = multiAreaSetting.getColdims();
			Map<Integer, Map<String, Set<TemplateTaskMemberDto>>> dimensionMembersWithScopeByAreaColumnIndex = Maps.newLinkedHashMap();
			multiAreaSetting.getAreaSheet().iteratorECells(cell -> {
				Object _dimNumber = cell.getUserObject("dimnumber");
				Object _memberNumber = cell.getUserObject("number");
				if (_dimNumber == null || _memberNumber == null) {
					return;
				}
				String dimNumber = String.valueOf(_dimNumber);
				String memberNumber = String.valueOf(_memberNumber);
				Long _viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(dimemsionViews, dimNumber, _areaIndex));
				if (IDUtils.isNull(_viewId)) {
					_viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
				Set<TemplateTaskMemberDto> members = null;
				// 区域汇总把横向的维度按列分开处理
				if (rowDims.contains(dimNumber)) {
					members = dimensionMembersWithScopeByArea.computeIfAbsent(dimNumber, k -> new HashSet<>(128));
				} else if (colDims.contains(dimNumber)) {
					// Example: an Account cell in column 3 and another in column 4 create two
					// column maps, one for each.
					int col = cell.getCol();
					Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByAreaColumn =
							dimensionMembersWithScopeByAreaColumnIndex.computeIfAbsent(col, k -> Maps.newLinkedHashMap());
					members = dimensionMembersWithScopeByAreaColumn.computeIfAbsent(dimNumber, k -> new HashSet<>(128));
				}
				if (members != null) {
					members.add(new TemplateTaskMemberDto(_viewId, memberNumber));
				}
			});

			// 浮动维
			if (multiAreaSetting.getFloatOnWhere() != -1) {
				for (MultiAreaSetting.FloatInfo floatInfo : multiAreaSetting.getFloatInfos()) {
					RowColPartition rowColPartition = floatInfo.getPartition();
					for (IRowColDimensionEntry entry : rowColPartition.getRowColDimensionEntries()) {
						String dimNumber = entry.getDimension().getNumber();
						Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNumber, _areaIndex));
						if (IDUtils.isNull(viewId)) {
							viewId = IDUtils.toLong(busModelViews.get(dimNumber));
						}
						Set<TemplateTaskMemberDto> members = dimensionMembersWithScopeByArea.computeIfAbsent(dimNumber, k -> new HashSet<>(128));

						Set<TemplateTaskMemberDto> tempMembers = new HashSet<>(16);
						Set<TemplateTaskMemberDto> exMembers = new HashSet<>(16);
						for (IDimensionMember member : entry.getMembers()) {
							boolean isExclude = ((DefaultDimMember) member).getIsExclude();
							String memberNumber = member.getNumber();
							// System-variable members are handed to addSysVarDto and skip
							// expansion and exclusion.
							if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, member.getId(), member.getType())) {
								addSysVarDto(members, memberNumber);
								continue;
							}
							// 属性成员
							if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
								if (memberPropCache == null) {
									memberPropCache = MemberPropCacheService.getOrCreate(modelId);
								}
								// 所有引用的静态成员
								Set<String> refMembers = memberPropCache.getRefMembersByLongNumber(dimNumber, member.getLongNumber());
								if (CollectionUtils.isNotEmpty(refMembers)) {
									for (String refMember : refMembers) {
										if (isExclude) {
											exMembers.add(new TemplateTaskMemberDto(viewId, refMember));
										} else {
											tempMembers.add(new TemplateTaskMemberDto(viewId, refMember));
										}
									}
								}
								continue;
							}
							memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
							List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, member.getScope());
							// viewId may be reassigned above, so the lambda needs this unchanging
							// copy.
							Long finalViewId = viewId;
							Set<TemplateTaskMemberDto> collect = memberList.stream().map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber())).collect(Collectors.toSet());
							if (isExclude) {
								exMembers.addAll(collect);
							} else {
								tempMembers.addAll(collect);
							}
						}

						// Exclusions are removed only after the whole entry is read, so their
						// position in the list does not matter.
						if (CollectionUtils.isNotEmpty(exMembers)) {
							tempMembers.removeAll(exMembers);
						}

						if (CollectionUtils.isNotEmpty(tempMembers)) {
							members.addAll(tempMembers);
						}
					}
				}
			}


			// Column maps are visited in first-seen order, since the map is a LinkedHashMap.
			for (Map.Entry<Integer, Map<String, Set<TemplateTaskMemberDto>>> entry : dimensionMembersWithScopeByAreaColumnIndex.entrySet()) {
				Map<String, Set<TemplateTaskMemberDto>> value = entry.getValue();
				// 把区域里的维度加上
				value.putAll(dimensionMembersWithScopeByArea);
				// 把每列的维度成员加到List中
				dimensionMembersWithScopeListByArea.add(value);
			}
			// Columns of all areas go into one flat list with no area marker.
			dimensionMembersWithScopeList.addAll(dimensionMembersWithScopeListByArea);
		}
		return dimensionMembersWithScopeList;
	}

	@Override
	public Object clone() {
		// Copies by serializing this model to bytes and reading it back, not by copying fields.
		return ObjectSerialUtil.deSerializedBytes(ObjectSerialUtil.toByteSerialized(this));
	}

}
