/*
 * Builds and holds the layout of a template report. It resolves each row and column partition's
 * member selections through the model cache, writes header cells into sheet 0, and records for
 * each absolute row and column the list of CellDimMember objects that later lookups pair with the
 * axis's dimension list. buildReportManager drives the order: first it completes the model object
 * and views, then resolveMemberScope fills a map keyed dimNumber_partNumber, and finally
 * layoutPartitions consumes that map, column axis before row axis. The text of every header cell
 * is derived from the cell's own user objects, so display methods can be re-run on existing cells.
 */
package kd.epm.eb.spread.template.spreadmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.ebcommon.common.enums.MemberDisplayTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplatePropHelper;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.list.SPArrayList;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerDeserializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializer;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The report manager of a template: its workbook (sheet 0 is the report sheet), the model context
 * it is built in, and the members behind every header row and column.
 * <p>
 * The base build lays each partition out as the cartesian product of its dimensions' members, one
 * header cell per dimension and axis position, and records the {@link CellDimMember}s of every
 * header row and column. Merging, properties, metric placement, indents, relations, hidden
 * combinations and limits belong to the V2 build.
 * </p>
 */
@JsonSerialize(using = EbSpreadManagerSerializer.class)
@JsonDeserialize(using = EbSpreadManagerDeserializer.class)
public class EbSpreadManager implements IEbSpreadManager {

    private static final long serialVersionUID = -6719287403655281946L;

    /**
     * Member display types known to {@link #setCellValueByDefaultDisplayType(ECell)} (the
     * template's dimMemDefaultDisplayType; 1, the template default, shows the name;
     * MemberDisplayTypeEnum.LONGNUMBER shows the long number).
     */
    private static final int DISPLAY_NAME = 1;
    /**
     * Shows the number, preferring the cell's show number ("shnum") over its plain number when one
     * is present.
     */
    private static final int DISPLAY_NUMBER = 2;
    /**
     * Shows number and name joined by one space, e.g. number A01 and name Cash give "A01 Cash"; if
     * either is missing, the other is shown alone.
     */
    private static final int DISPLAY_NUMBER_NAME = 3;

    /**
     * Carries the model's id; buildReportManager re-initialises it whenever it is null or has an
     * empty id, and getModelCacheHelper derives the cache from that id.
     */
    private IBaseEntry modelobj;

    /**
     * When this is a non-empty id, variable selections are resolved to their values in this
     * process instead of showing default members.
     */
    private Long processId;

    private String processType;

    /**
     * Transient: after deserialisation it is null, and getModelCacheHelper rebuilds it from the
     * model object's id.
     */
    private transient IModelCacheHelper modelCacheHelper;

    /**
     * Maps a dimension number to a view id. It is read through
     * DimensionViewServiceHelper.getViewId with a partition key such as r0, and initModelObj fills
     * it only when the template has a dataset id.
     */
    private Map<String, Long> dimemsionViews = new HashMap<>(16);

    private Long busModelid;

    private Long datasetid;

    /**
     * Null counts as DISPLAY_NAME in displayText.
     */
    private Integer dimMemDefaultDisplayType;

    private Map<String, Set<String>> alldimensionWithMembers = new HashMap<>(16);

    /**
     * A LinkedHashMap, so page dimensions keep the order in which they were put in.
     */
    private Map<String, PageViewDimMember> pageViewDims = new LinkedHashMap<>(16);

    private boolean needCheckPerm;

    /**
     * Transient like the cache helper; while it is null, resolveAxisMembers skips the permission
     * filter even when needCheckPerm is true.
     */
    private transient IMemberPermCache memberPerm;

    private Map<String, List<Long>> approveBillDimMembers;

    /**
     * Filled by layoutPartitions, which records each dimension once, at the first position index
     * it reaches within a column partition.
     */
    private List<String> colpartitionDims = new ArrayList<>();

    /**
     * Same rule as colpartitionDims, applied to the row partitions.
     */
    private List<String> rowpartitionDims = new ArrayList<>();

    /**
     * Indexed by absolute sheet column; element i belongs to colpartitionDims.get(i).
     */
    private List<List<CellDimMember>> colpartitionDimMems = new SPArrayList<>();

    /**
     * Indexed by absolute sheet row; element i belongs to rowpartitionDims.get(i).
     */
    private List<List<CellDimMember>> rowpartitionDimMems = new SPArrayList<>();

    /**
     * Starts as a workbook created with the sheet name "Sheet1"; getSheet always uses sheet 0 of
     * whichever workbook is set.
     */
    private IEBook ebook = new EBook("Sheet1");

    private boolean showProperty;

    /**
     * When true, resolveAxisMembers wraps row members in LevelMember so that putIntoIndentCells
     * can indent them; column members are never wrapped.
     */
    private boolean needHandleIndents;

    private Map<String, Set<String>> sysCurVarValueMap = new HashMap<>(4);

    private Map<String, Long> sysCurVarViewMap = new HashMap<>(4);

    /**
     * Absolute column of the metric dimension among the row headers; -1 when none.
     */
    private int metricColIndex = -1;

    /**
     * Absolute row of the metric dimension among the column headers; -1 when none.
     */
    private int metricRowIndex = -1;

    /**
     * Metric member number to its data type.
     */
    private Map<String, String> metricDatatypeMap = new HashMap<>(16);

    /**
     * Null until set; unlike the other collections it has no default instance.
     */
    private List<MultiAreaManager> multiAreaManager;

    /**
     * Base build (templates that are not V2): the shared steps (model object, views, hidden
     * dimensions, permission check), then the row and column partitions as header cells with
     * their CellDimMembers and the dimension and value-area starts of sheet 0.
     */
    @Override
    public void buildReportManager(ITemplateModel templateModel) {
        // Only a missing model object, or one with an empty id, triggers initModelObj, so a
        // manager that already has its model object keeps it along with its views.
        if (getModelobj() == null || IDUtils.isEmptyLong(getModelobj().getId())) {
            initModelObj(templateModel);
        }
        // Hidden dimensions and the view permission check run before the partition check, so they
        // apply even to a template without partitions.
        EbSpreadManagerHelper.buildHideDimsIntoAllDimension(templateModel, this);
        EbSpreadManagerHelper.checkViewMemberPermission(templateModel, this);

        IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
        // Without partitions, no header cells are written and the sheet's start positions stay as
        // they were.
        if (partitionSetting == null) {
            return;
        }

        Map<String, Map<String, String>> varValues = null;
        Map<String, Map<String, String>> varNumberNameMap = null;
        // Variable maps are prepared only for variable templates: inside a process (non-empty
        // process id) the variable values, otherwise the variable number-to-name map. At most one
        // of the two is non-null.
        if (TemplateVarUtil.isVarTemplate(templateModel)) {
            if (IDUtils.isNotEmptyLong(getProcessId())) {
                varValues = EbSpreadManagerHelper.getDimVarMap(templateModel, getProcessId(), getProcessType(), getModelobj());
            } else {
                varNumberNameMap = TemplateVarCommonUtil.getVarIDNumberMap("isNeedVar", templateModel.getModelId());
            }
        }
        // The member-scope map is thrown away here; only the resolved members per
        // dimNumber_partNumber are used.
        Map<String, Set<Member>> axisMembers = resolveMemberScope(templateModel, varValues, varNumberNameMap, new HashMap<>(16));

        IAreaRangeEntry areaRangeEntry = templateModel.getAreaRangeEntry();
        // A missing area range or header list becomes an empty list; the value area then starts
        // right at the dimension start, and headerIndex falls back to entry order.
        List<IHeaderInfo> rowHeaders = areaRangeEntry == null || areaRangeEntry.getRowHeaders() == null
                ? Collections.emptyList() : areaRangeEntry.getRowHeaders();
        List<IHeaderInfo> colHeaders = areaRangeEntry == null || areaRangeEntry.getColHeaders() == null
                ? Collections.emptyList() : areaRangeEntry.getColHeaders();

        // The start position is the top-left cell of the row-dimension area: x = column, y = row.
        int[] xyStart = ExcelUtils.pos2XY(partitionSetting.getPartitionInfo().getStartposition());
        int dimRowStart = xyStart[1];
        int dimColStart = xyStart[0];
        // The value area starts after one header row per column header and one header column per
        // row header. For example, a dimension start at row 2, column 1 with 2 column headers and
        // 3 row headers gives a value-area start of row 4, column 4.
        int valueRowStart = dimRowStart + colHeaders.size();
        int valueColStart = dimColStart + rowHeaders.size();

        ISheet sheet = getSheet();
        sheet.setDimRowStart(dimRowStart);
        sheet.setDimColStart(dimColStart);
        sheet.setValueAreaRowStart(valueRowStart);
        sheet.setValueAreaColStart(valueColStart);

        // Column partitions run across from the value-area column, with their header cells in rows
        // counted from dimRowStart. Row partitions run down from the value-area row, with their
        // header cells in columns counted from dimColStart.
        layoutPartitions(partitionSetting.getColPartition(), false, axisMembers, colHeaders, dimRowStart, valueColStart);
        layoutPartitions(partitionSetting.getRowPartition(), true, axisMembers, rowHeaders, dimColStart, valueRowStart);
    }

    /**
     * Lays the partitions of one axis out from position start on: each combination of the
     * partition's members takes one row (row axis) or column (column axis) and gets one header
     * cell per dimension, in the header row or column of that dimension.
     */
    private void layoutPartitions(List<RowColPartition> partitions, boolean isRow, Map<String, Set<Member>> axisMembers,
                                  List<IHeaderInfo> headers, int headerStart, int start) {
        if (partitions == null) {
            return;
        }
        // The prefix plus the partition index forms the partition key stored in each new
        // CellDimMember, e.g. r0 or c1.
        String prefix = isRow ? "r" : "c";
        List<String> partDims = isRow ? getRowpartitionDims() : getColpartitionDims();
        List<List<CellDimMember>> partDimMems = isRow ? getRowpartitionDimMems() : getColpartitionDimMems();
        // pos is not reset between partitions, so partitions follow one another without gaps. For
        // example, two column partitions with 6 and 4 combinations starting at column 4 fill
        // columns 4-9 and then 10-13.
        int pos = start;
        for (int partNumber = 0; partNumber < partitions.size(); partNumber++) {
            List<IRowColDimensionEntry> entries = partitions.get(partNumber).getRowColDimensionEntries();
            List<String> dimNums = new ArrayList<>(entries.size());
            List<List<Member>> memberLists = new ArrayList<>(entries.size());
            for (IRowColDimensionEntry entry : entries) {
                String dimNum = entry.getDimension().getNumber();
                dimNums.add(dimNum);
                // A dimension whose key dimNum_partNumber has no resolved members gets an empty
                // list. That makes the cartesian product empty, so the whole partition takes no
                // positions.
                memberLists.add(new ArrayList<>(axisMembers.getOrDefault(dimNum + "_" + partNumber, Collections.emptySet())));
            }
            // A partition without dimension entries is skipped and uses up no position.
            if (dimNums.isEmpty()) {
                continue;
            }
            // One CellDimMember per member and partition, shared by all of its cells.
            Map<String, CellDimMember> cdmMap = new HashMap<>(16);
            // Guava's cartesianProduct yields combinations in lexicographic order, with the last
            // dimension varying fastest. For example, members {E1,E2} crossed with {A1,A2,A3} give
            // E1A1, E1A2, E1A3, E2A1 and so on, six positions in all.
            for (List<Member> combination : Lists.cartesianProduct(memberLists)) {
                List<CellDimMember> cdms = new ArrayList<>(combination.size());
                for (int i = 0; i < combination.size(); i++) {
                    String dimNum = dimNums.get(i);
                    Member member = combination.get(i);
                    // The header row or column comes from the headers list, not from the entry
                    // order, so headers may be ordered differently from the partition's entries.
                    int headerPos = headerStart + headerIndex(headers, dimNum, i);
                    // getECell takes (row, col): on the row axis pos is the row and the header
                    // position is the column, and on the column axis it is the other way round.
                    ECell cell = isRow ? getECell(pos, headerPos, member.getName(), member.getNumber(), null)
                            : getECell(headerPos, pos, member.getName(), member.getNumber(), null);
                    // dimnumber and shnum are read back later by setCellValueByLongDisplayType and
                    // setCellValueByDefaultDisplayType respectively.
                    cell.setUserObject("dimnumber", dimNum);
                    if (StringUtils.isNotEmpty(member.getShowNumber())) {
                        cell.setUserObject("shnum", member.getShowNumber());
                    }
                    cell.setUserObject("isLeaf", member.isLeaf());
                    // This must run after the user objects are set, because the display text is
                    // derived from them rather than from the member.
                    setCellValueByDefaultDisplayType(cell);

                    String partition = prefix + partNumber;
                    // Keyed by dimension and member number, so a member's first cell in this
                    // partition creates its CellDimMember and later cells reuse it. A member in
                    // another partition gets a separate instance carrying that partition's key.
                    CellDimMember cdm = cdmMap.computeIfAbsent(dimNum + "_" + member.getNumber(), k -> {
                        CellDimMember created = new CellDimMember(member.isLeaf(), member.getNumber(), partition);
                        created.setDisable(member.isDisable());
                        return created;
                    });
                    cdms.add(cdm);
                    // Same rule as the V2 build: a dimension is added once, at its first position.
                    if (partDims.size() < cdms.size() && !partDims.contains(dimNum)) {
                        // Positions are filled by the first partition that reaches them. For
                        // example, after [Entity, Account], a later partition [Entity, Product]
                        // adds nothing, because index 1 is already taken.
                        partDims.add(dimNum);
                    }
                }
                // Stores this combination's CellDimMembers at the absolute row or column pos,
                // which is the index getRowpartitionDimMemsByRow and getColpartitionDimMemsByCol
                // read.
                partDimMems.set(pos, cdms);
                pos++;
            }
        }
    }

    /**
     * Index of the dimension's "Dimension" header; the entry index when the headers do not name it.
     */
    private static int headerIndex(List<IHeaderInfo> headers, String dimNum, int entryIndex) {
        // Returns the first match; null headers and headers of any other type are skipped.
        for (int i = 0; i < headers.size(); i++) {
            IHeaderInfo header = headers.get(i);
            if (header != null && "Dimension".equals(header.getType()) && dimNum.equals(header.getNumber())) {
                return i;
            }
        }
        // For example, with no matching header, the second entry of a partition uses header offset
        // 1.
        return entryIndex;
    }

    /**
     * Initialises the model object (number and name from the model) and the dimension views (the
     * dataset's, overridden by the template's).
     */
    public void initModelObj(ITemplateModel templateModel) {
        EbSpreadManagerHelper.initModelObj(templateModel, this);
        // The cache is only filled when it is not already set, so an injected cache helper is
        // kept; resolveAxisMembers needs a cache for every member lookup.
        if (modelCacheHelper == null && IDUtils.isNotEmptyLong(templateModel.getModelId())) {
            modelCacheHelper = ModelCacheContext.getOrCreate(templateModel.getModelId());
        }
        // A template without a dataset (id null or 0) keeps its views ("With no dataset ID nothing is set").
        if (IDUtils.isNotEmptyLong(templateModel.getDatasetIdLong())) {
            EbSpreadManagerHelper.initDimensionViews(templateModel, this);
        }
    }

    /**
     * Resolves the members of every row and column axis dimension through the model cache.
     *
     * @param templateModel    the template
     * @param varValues        variable values (inside a process); variables are replaced by them
     * @param varNumberNameMap variable number to name (outside a process); a variable shows its
     *                         default member
     * @param memberScope      out: dimension number to member number to the partition numbers it
     *                         occurs in (only members that exist)
     * @return key dimNumber_partNumber to the members in display order; LevelMembers on rows when
     * indents are handled
     */
    public Map<String, Set<Member>> resolveMemberScope(ITemplateModel templateModel,
                                                       Map<String, Map<String, String>> varValues,
                                                       Map<String, Map<String, String>> varNumberNameMap,
                                                       Map<String, Map<String, Set<Integer>>> memberScope) {
        Map<String, Set<Member>> result = new HashMap<>(16);
        IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
        // With no partition setting the result is an empty map, and memberScope is left unchanged.
        if (partitionSetting == null) {
            return result;
        }
        // Rows are resolved before columns, and both write into the same result and memberScope
        // maps.
        resolveAxisMembers(templateModel, partitionSetting.getRowPartition(), true, varValues, varNumberNameMap, memberScope, result);
        resolveAxisMembers(templateModel, partitionSetting.getColPartition(), false, varValues, varNumberNameMap, memberScope, result);
        return result;
    }

    private void resolveAxisMembers(ITemplateModel templateModel, List<RowColPartition> partitions, boolean isRow,
                                    Map<String, Map<String, String>> varValues,
                                    Map<String, Map<String, String>> varNumberNameMap,
                                    Map<String, Map<String, Set<Integer>>> memberScope,
                                    Map<String, Set<Member>> result) {
        if (partitions == null) {
            return;
        }
        IModelCacheHelper modelCache = getModelCacheHelper();
        Long modelId = templateModel.getModelId();
        // The property cache is fetched at most once per call, and only when a property selection
        // occurs.
        MemberPropCache memberPropCache = null;
        // Only row members are wrapped for indents, and only when indent handling is switched on.
        boolean toLevelMember = isRow && isNeedHandleIndents();
        for (int partNumber = 0; partNumber < partitions.size(); partNumber++) {
            for (IRowColDimensionEntry entry : partitions.get(partNumber).getRowColDimensionEntries()) {
                String dimNum = entry.getDimension().getNumber();
                // The partition key (e.g. r0 or c1) is passed along with the dimension to pick the
                // view id used by every lookup and permission check of this entry.
                Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNum, (isRow ? "r" : "c") + partNumber);
                // members keeps included members in first-seen order; propMembers and plainMembers
                // record where each one came from, for the intersection rule; excluded collects
                // the member numbers to drop.
                Set<Member> members = new LinkedHashSet<>();
                Set<Member> propMembers = new HashSet<>();
                Set<Member> plainMembers = new HashSet<>();
                Set<String> excluded = new HashSet<>();
                // Each flag is set as soon as a lookup of its kind is made, even if that lookup
                // finds nothing or belongs to an exclusion.
                boolean hasMember = false;
                boolean hasProperty = false;
                // A null selection list yields no members, leaving an empty set under this
                // dimension's key.
                List<IDimensionMember> selections = entry.getMembers() == null ? Collections.emptyList() : entry.getMembers();
                for (IDimensionMember selection : selections) {
                    String number = selection.getNumber();
                    if (TemplateVarUtil.checkIsVar(selection, dimNum)) {
                        // varValues takes precedence over varNumberNameMap. With varValues the
                        // resolved number goes through the normal lookup below, and if both maps
                        // are null a variable selection contributes nothing.
                        if (varValues != null) {
                            // Inside a process the variable stands for its value.
                            number = ReportVarUtil.getRealDimByVar(modelId, number, dimNum, varValues);
                        } else {
                            // Outside a process the variable shows its default member.
                            if (varNumberNameMap != null) {
                                // The default member is added straight to members and not to
                                // plainMembers, so it survives the intersection rule only if a
                                // plain selection and a property selection also found it.
                                Member varMember = TemplateVarUtil.getNewVarMember(modelId, number, dimNum, varNumberNameMap, modelCache);
                                if (varMember != null) {
                                    members.add(varMember);
                                }
                            }
                            // Outside a process, a variable never reaches the type and scope
                            // lookup below, whether or not a default member was found.
                            continue;
                        }
                    }
                    // Only DefaultDimMember entries carry a member/property type.
                    String type = selection instanceof DefaultDimMember ? selection.getType() : RangeF7PropertyCataEnum.Member.getIndex();
                    List<Member> found;
                    // Property selections resolve through TemplatePropHelper using the property
                    // cache, the selection's id and number, the view and the dataset id; all other
                    // selections go to the model cache.
                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
                        if (memberPropCache == null) {
                            memberPropCache = MemberPropCacheService.getOrCreate(modelId);
                        }
                        found = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache,
                                dimNum, viewId, selection.getId(), number, templateModel.getDatasetIdLong());
                        hasProperty = true;
                    } else {
                        // The model cache returns the members that the selection's scope expands
                        // number to, within the chosen view.
                        found = modelCache.getMember(dimNum, viewId, number, selection.getScope());
                        hasMember = true;
                    }
                    // Numbers that resolve to nothing are dropped silently rather than failing the
                    // build.
                    if (CollectionUtils.isEmpty(found)) {
                        continue;
                    }
                    // Exclusions are only collected here and applied after all selections, so an
                    // exclusion removes a member whether it is listed before or after the
                    // inclusion that brings that member in.
                    if (selection.getIsExclude()) {
                        found.forEach(m -> excluded.add(m.getNumber()));
                    } else {
                        members.addAll(found);
                        if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
                            propMembers.addAll(found);
                        } else {
                            plainMembers.addAll(found);
                        }
                    }
                }
                // "intersection": members and property values together keep only the members that
                // come from both a plain member and a property value.
                if ("intersection".equals(entry.getPropSettingString()) && hasMember && hasProperty) {
                    // For example, if a plain selection yields {A,B,C} and a property value yields
                    // {B,C,D}, members become {B,C}.
                    members.retainAll(propMembers);
                    members.retainAll(plainMembers);
                }
                // Removal goes by member number and happens after the intersection, so exclusions
                // also apply to variable default members.
                members.removeIf(m -> excluded.contains(m.getNumber()));
                // Permission filtering needs both the flag and a permission cache, and it checks
                // against the same view id used for the lookup.
                if (isNeedCheckPerm() && getMemberPerm() != null) {
                    members.removeIf(m -> getMemberPerm().isNoperm(dimNum, m.getNumber(), viewId));
                }
                // If the key already exists, members are appended to the existing set rather than
                // replacing it.
                Set<Member> partMembers = result.computeIfAbsent(dimNum + "_" + partNumber, k -> new LinkedHashSet<>());
                for (Member member : members) {
                    // A member that is already a LevelMember is kept as it is, so wrapping never
                    // happens twice.
                    partMembers.add(toLevelMember && !(member instanceof LevelMember) ? new LevelMember(member) : member);
                    // Records, per dimension and member number, every partition index the member
                    // occurs in; for example, Entity E1 in partitions 0 and 2 gives {E1=[0,2]}.
                    memberScope.computeIfAbsent(dimNum, k -> new HashMap<>(16))
                            .computeIfAbsent(member.getNumber(), k -> new HashSet<>(4)).add(partNumber);
                }
            }
        }
    }

    /**
     * Gets (creates if absent) the cell at (row, col) of the report sheet, shows text in it and
     * keeps name and number as its user objects; a span larger than 1x1 is applied.
     */
    public ECell getECell(int row, int col, String text, String number, ESpanInfo span) {
        ECell cell = getSheet().getECell(row, col);
        // The text is stored both as the value and as the name user object, so displayText can
        // later swap the value for a number or long number.
        cell.setValue(text);
        cell.setUserObject("name", text);
        cell.setUserObject("number", number);
        // A null span leaves any span already on the cell untouched.
        if (span != null) {
            cell.setSpanInfo(span);
        }
        return cell;
    }

    /**
     * As {@link #getECell(int, int, String, String, ESpanInfo)}, on a sheet in style mode.
     */
    public StyleCell getStyleECell(int row, int col, String text, String number, ESpanInfo span) {
        // The cast requires the sheet to hand out StyleCell instances; otherwise it throws
        // ClassCastException.
        return (StyleCell) getECell(row, col, text, number, span);
    }

    /**
     * Shows the cell's member by the template's default display type, from its user objects
     * (name, number or show number, long number).
     */
    public void setCellValueByDefaultDisplayType(ECell cell) {
        // A non-empty show number takes precedence over the number for every display type that
        // shows a number.
        String number = userObjectText(cell, "shnum");
        if (number == null) {
            number = userObjectText(cell, "number");
        }
        String text = displayText(number, userObjectText(cell, "name"), userObjectText(cell, "longnumber"));
        // A null text leaves the current value in place, e.g. name display for a cell that has no
        // name user object.
        if (text != null) {
            cell.setValue(text);
        }
    }

    private String displayText(String number, String name, String longNumber) {
        // A null default display type counts as DISPLAY_NAME, and unknown types also fall through
        // to the name.
        int displayType = dimMemDefaultDisplayType == null ? DISPLAY_NAME : dimMemDefaultDisplayType;
        if (displayType == DISPLAY_NUMBER) {
            return number;
        } else if (displayType == DISPLAY_NUMBER_NAME) {
            return number == null ? name : (name == null ? number : number + " " + name);
        } else if (displayType == MemberDisplayTypeEnum.LONGNUMBER.getIndex()) {
            // Without a long number, the plain number is shown instead.
            return longNumber == null ? number : longNumber;
        }
        return name;
    }

    /**
     * In cells of the dimensions displayed by long number, shows the long number and long name
     * (user objects "longnumber", "longname") by the default display type.
     */
    public void setCellValueByLongDisplayType(StyleCell cell, List<String> longDisplayDimNums) {
        // Cells of other dimensions, or cells without a dimnumber user object, are left unchanged,
        // and so is every cell when the list is null.
        if (longDisplayDimNums == null || !longDisplayDimNums.contains(userObjectText(cell, "dimnumber"))) {
            return;
        }
        String longNumber = userObjectText(cell, "longnumber");
        if (longNumber != null) {
            String longName = userObjectText(cell, "longname");
            // The long number is passed as the number, so DISPLAY_NUMBER shows the long number and
            // DISPLAY_NUMBER_NAME joins long number and long name; without a long name the plain
            // name is used.
            String text = displayText(longNumber, longName == null ? userObjectText(cell, "name") : longName, longNumber);
            if (text != null) {
                cell.setValue(text);
            }
        }
    }

    private static String userObjectText(ECell cell, String key) {
        Object value = cell.getUserObject(key);
        // Absent and empty values both return null, so callers handle both with a single null
        // check.
        return value == null || StringUtils.isEmpty(value.toString()) ? null : value.toString();
    }

    /**
     * Writes the member's indent level (LevelMember) into the cell.
     */
    protected void putIntoIndentCells(Member member, StyleCell cell) {
        // Plain members leave the cell's indent untouched.
        if (member instanceof LevelMember) {
            cell.setTextIndent(((LevelMember) member).getReal_level());
        }
    }

    @Override
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(int row) {
        return pairWithDims(getRowpartitionDims(), getRowpartitionDimMems(), row);
    }

    @Override
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(int col) {
        return pairWithDims(getColpartitionDims(), getColpartitionDimMems(), col);
    }

    private static Map<String, CellDimMember> pairWithDims(List<String> dims, List<List<CellDimMember>> dimMems, int index) {
        Map<String, CellDimMember> result = new LinkedHashMap<>(8);
        // Out-of-range or unfilled indices give an empty map, e.g. a header row above the value
        // area.
        if (index < 0 || index >= dimMems.size()) {
            return result;
        }
        List<CellDimMember> mems = dimMems.get(index);
        if (mems == null) {
            return result;
        }
        // Pairs entries by position up to the length of the shorter list; for example, dims
        // [Entity, Account] and members [e1, a1] at row 5 give {Entity=e1, Account=a1} in that
        // order.
        for (int i = 0; i < mems.size() && i < dims.size(); i++) {
            result.put(dims.get(i), mems.get(i));
        }
        return result;
    }

    /**
     * The report sheet (sheet 0 of the workbook).
     */
    public ISheet getSheet() {
        return getEbook().getSheet(0);
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelobj;
    }

    @Override
    public void setModelobj(IBaseEntry modelobj) {
        this.modelobj = modelobj;
    }

    @Override
    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    @Override
    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /**
     * The model cache; taken from the model object's id when none was set.
     */
    @Override
    public IModelCacheHelper getModelCacheHelper() {
        // The first call after deserialisation, or before initModelObj, rebuilds the transient
        // cache from the model object's id; without an id it stays null.
        if (modelCacheHelper == null && modelobj != null && IDUtils.isNotEmptyLong(modelobj.getId())) {
            modelCacheHelper = ModelCacheContext.getOrCreate(modelobj.getId());
        }
        return modelCacheHelper;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        // Returns the live map, so changes made through it affect later view lookups in
        // resolveAxisMembers.
        return dimemsionViews;
    }

    public Long getBusModelid() {
        return busModelid;
    }

    @Override
    public void setBusModelid(Long busModelid) {
        this.busModelid = busModelid;
    }

    @Override
    public Long getDatasetid() {
        return datasetid;
    }

    @Override
    public void setDatasetid(Long datasetid) {
        this.datasetid = datasetid;
    }

    public Integer getDimMemDefaultDisplayType() {
        return dimMemDefaultDisplayType;
    }

    @Override
    public void setDimMemDefaultDisplayType(Integer dimMemDefaultDisplayType) {
        this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
    }

    @Override
    public Map<String, Set<String>> getAlldimensionWithMembers() {
        return alldimensionWithMembers;
    }

    @Override
    public Map<String, PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

    @Override
    public boolean isNeedCheckPerm() {
        return needCheckPerm;
    }

    public void setNeedCheckPerm(boolean needCheckPerm) {
        this.needCheckPerm = needCheckPerm;
    }

    @Override
    public IMemberPermCache getMemberPerm() {
        return memberPerm;
    }

    public void setMemberPerm(IMemberPermCache memberPerm) {
        this.memberPerm = memberPerm;
    }

    @Override
    public Map<String, List<Long>> getApproveBillDimMembers() {
        return approveBillDimMembers;
    }

    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers) {
        this.approveBillDimMembers = approveBillDimMembers;
    }

    @Override
    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    @Override
    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    @Override
    public IEBook getEbook() {
        return ebook;
    }

    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }

    @Override
    public boolean isShowProperty() {
        return showProperty;
    }

    public void setShowProperty(boolean showProperty) {
        this.showProperty = showProperty;
    }

    public boolean isNeedHandleIndents() {
        return needHandleIndents;
    }

    public void setNeedHandleIndents(boolean needHandleIndents) {
        this.needHandleIndents = needHandleIndents;
    }

    @Override
    public Map<String, Set<String>> getSysCurVarValueMap() {
        return sysCurVarValueMap;
    }

    @Override
    public Map<String, Long> getSysCurVarViewMap() {
        return sysCurVarViewMap;
    }

    public int getMetricColIndex() {
        return metricColIndex;
    }

    public void setMetricColIndex(int metricColIndex) {
        this.metricColIndex = metricColIndex;
    }

    public int getMetricRowIndex() {
        return metricRowIndex;
    }

    public void setMetricRowIndex(int metricRowIndex) {
        this.metricRowIndex = metricRowIndex;
    }

    public Map<String, String> getMetricDatatypeMap() {
        return metricDatatypeMap;
    }

    @Override
    public List<MultiAreaManager> getMultiAreaManager() {
        return multiAreaManager;
    }

    public void setMultiAreaManager(List<MultiAreaManager> multiAreaManager) {
        this.multiAreaManager = multiAreaManager;
    }
}
