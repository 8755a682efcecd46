/*
 * Builds the dynamic grid of a spreadsheet template by expanding the column axis and then the row
 * axis into Cartesian products of dimension members, one partition at a time. buildReportManager
 * drives the order: it resolves member scope and variable values, expands the columns, derives the
 * row limit from the remaining cell budget, and then expands the rows. Each member combination is
 * kept only if it passes the dimension-relation check and the hidden-combination settings. It then
 * produces member cells with merge spans, optional property cells and per-position
 * dimension-member records. The counters currColSize and currRowSize, the over-limit flags, the
 * relation data and hiddenSettingMap are shared across both axes. An indent stack plus a
 * per-partition level index compute row indentation only while rows are expanded.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.ebcommon.common.enums.MemberDisplayTypeEnum;
import kd.epm.eb.common.enums.SpreadTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.command.style.VerticalAlignEnum;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateRowColReadOnlyHelper;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.LevelMember;
import kd.epm.eb.spread.template.spreadmanager.MetricCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerDeserializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializer;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.DimPropertyHelper;
import kd.epm.eb.spread.utils.ReportHelper;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;
import kd.epm.eb.spread.utils.SpreadConfigUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <h1>ReportManager版本2</h1>
 * <p>
 * 根据模板区域信息及维度成员选择信息，构建行列主轴维度成员笛卡尔积。
 * </p>
 * <p>
 * 笛卡尔积排列案例：维度 A,B,C 成员数量：A3 B2 C2
 * </p>
 * <pre>
 * 	A1 B1 C1
 *  A1 B1 C2
 *  A1 B2 C1
 *  A1 B2 C2
 *  A2 B1 C1
 *  A2 B1 C2
 *  A2 B2 C1
 *  A2 B2 C2
 *  A3 B1 C1
 *  A3 B1 C2
 *  A3 B2 C1
 *  A3 B2 C2
 * </pre>
 */
@JsonSerialize(using = EbSpreadManagerSerializer.class)
@JsonDeserialize(using = EbSpreadManagerDeserializer.class)
public class EbSpreadManagerV2 extends EbSpreadManager {
    private static final long serialVersionUID = -3441930861575378028L;
    private static final Log log = LogFactory.getLog(EbSpreadManagerV2.class);
    /**
     * 维度成员笛卡尔积阈值
     */
    private static final int maxMemCartesianSize = 200 * 10000;
    /**
     * 配置值：动态表格最大列
     */
    private int maxColSize = 1000;
    /**
     * 配置值：动态表格最大行
     */
    private int maxRowSize = 500;
    /**
     * 当前列大小
     */
    private int currColSize = 0;
    /**
     * 当前行大小
     */
    private int currRowSize = 0;
    /**
     * 最大单元格大小 行 * 列
     */
    private int maxCellSize = 20 * 10000;
    /**
     * 业务模型id（用于维度依赖处理）
     */
    private Long bizModelId = 0L;
    /**
     * 当前期间id（用于维度依赖处理）
     */
    private Long currPeriodId = 0L;

    /**
     * 行上限标记
     */
    private boolean overRowLimit = false;
    /**
     * 列上限标记
     */
    private boolean overColLimit = false;

    /**
     * Both stay empty unless the template's dimension-relation flag is "1"; filterByDimRel passes
     * them unchanged to DimensionRelationUtils.isValidRelation for every combination.
     */
    private transient Map<String, Set<String>> dimRelMap = Collections.emptyMap();
    private transient List<Long> dimRelList = Collections.emptyList();


    /**
     * Keyed by a partition's row/column number; each list element maps dimension numbers to member
     * sets and is matched against a combination by
     * TemplateRowColReadOnlyHelper.isHiddenCombination. buildReportManager fills it only while it
     * is still empty and a process id is set.
     */
    private transient Map<String, List<Map<String, Set<String>>>> hiddenSettingMap = Collections.emptyMap();

    /**
     * A non-empty map passed here makes buildReportManager skip building the hidden settings
     * itself, so the caller's settings are the ones used for filtering.
     */
    public void setHiddenSettingMap(Map<String, List<Map<String, Set<String>>>> hiddenSettingMap) {
        this.hiddenSettingMap = hiddenSettingMap;
    }

    /**
     * 分区内缩进维度成员记录
     * key: partNumber, value: Map<memberNumber, realLevel>
     * 用于解决跨父节点时的层级出栈问题
     */
    private transient Map<Integer, Map<String, Integer>> partitionIndentMembers = new HashMap<>(4);

    /**
     * 缩进栈条目：记录成员及其缩进层级
     */
    private static final class IndentStackEntry {
        /**
         * 成员对象
         */
        private final Member member;
        /**
         * 缩进层级
         */
        private final int level;

        /**
         * level is the indentation computed by this class, not the member's level in the model;
         * entries are immutable once pushed.
         */
        private IndentStackEntry(Member member, int level) {
            this.member = member;
            this.level = level;
        }
    }

    /**
     * 缩进栈：记录当前行成员的层级路径
     */
    private transient Deque<IndentStackEntry> indentStack = new ArrayDeque<>();

    /**
     * 构建报表模板：先展开列主轴，再按剩余可用单元格数量限定行数并展开行主轴。
     */
    @Override
    public void buildReportManager(ITemplateModel templateModel) {
        // A model object without an id, or with id 0, is treated as missing and is initialised
        // from the template before anything else runs.
        if (getModelobj() == null || (getModelobj().getId() == null || getModelobj().getId() == 0) ) {
            initModelObj(templateModel);
        }

        // 将当前模板的隐藏维度数据，添加到模板中
        EbSpreadManagerHelper.buildHideDimsIntoAllDimension(templateModel, this);

        // 填报单元格查看和填报权限判断
        EbSpreadManagerHelper.checkViewMemberPermission(templateModel, this);

        // 未设置主轴信息，则终止后续逻辑
        if (templateModel.getPartitionSetting() == null) {
            // Without partition settings only the two helper steps above have run; no axis is
            // expanded and the size counters keep their previous values.
            return;
        }

        // 初始化单元格数量配置
        initCellSizeConfig();

        // Model and business model ids of the template feed the relation map lookup below.
        BgTemplate templateBaseInfo = templateModel.getTemplateBaseInfo();
        Long modelId = templateBaseInfo.getModelID();
        Long bizModel = templateBaseInfo.getBizModel();
        // Only the string flag "1" enables dimension relations; any other value leaves the
        // relation map and list at their current values.
        if ("1".equals( templateBaseInfo.getIsDimRelation() )) {
            dimRelList = templateBaseInfo.getDimRelations();
            dimRelMap  = DimensionRelationUtils.getRelationMap(modelId, bizModel, dimRelList);
        }

        // 报表流程下解析模板变量的取值
        Map<String, Map<String, String>> varValus = null;
        // Only inside a report process (non-empty process id) with a variable template: the spread
        // type is forced to report and variable values are resolved for that process.
        if( IDUtils.isNotEmptyLong( getProcessId() ) && TemplateVarUtil.isVarTemplate(templateModel)){
            templateBaseInfo.setSpreadType( SpreadTypeEnum.SPREADTYPE_REPORT.getIndex() );
            varValus = EbSpreadManagerHelper.getDimVarMap(templateModel, getProcessId(), getProcessType(), getModelobj() );

            // 加载系统当前变量值
            if (MapUtils.isNotEmpty(getSysCurVarValueMap())){
                // Each system current variable contributes only the first element of its value
                // set, stored under the key "@SYS_CUR".
                Map<String, Set<String>> sysCurVarValueMap = getSysCurVarValueMap();
                for (Map.Entry<String, Set<String>> entry : sysCurVarValueMap.entrySet()){
                    Map<String, String> map = varValus.get(entry.getKey());
                    if (MapUtils.isNotEmpty(map)){
                        // An existing non-empty map for the variable gets the entry added in
                        // place.
                        map.put("@SYS_CUR", entry.getValue().iterator().next());
                    }else{
                        // A missing or empty map is replaced by an immutable single-entry map.
                        varValus.put(entry.getKey(), ImmutableMap.of("@SYS_CUR", entry.getValue().iterator().next()));
                    }
                }
            }
        }

        // 获取变量编码对应变量名称的映射关系
        Map<String, Map<String, String>> varNumberNameMap = null;

        // This is the opposite case of the block above (no process id), so at most one of varValus
        // and varNumberNameMap is non-null.
        if( IDUtils.isEmptyLong( getProcessId() ) && TemplateVarUtil.isVarTemplate(templateModel)){
            varNumberNameMap = TemplateVarCommonUtil.getVarIDNumberMap( "isNeedVar", templateModel.getModelId() );
        }

        // key: dimNum,value: <memNum,coordinate>  且过滤掉不存在的成员
        Map<String, Map<String, Set<Integer>>> memberScope = new HashMap<>(16);
        // key: dimNum_partNumber ; row col members
        Map<String, Set<Member>> rowColDimMembers = resolveMemberScope(templateModel, varValus, varNumberNameMap, memberScope);

        // 启用样式单元格
        getEbook().getSheet(0).setStyleCell(true);

        // Header ids and names are filled from the axis dimensions before any cell is built, so
        // header cells read the current names.
        initHeaderInfos(templateModel.getAreaRangeEntry().getColHeaders(), templateModel.getAreaRangeEntry().getColdimensions());
        initHeaderInfos(templateModel.getAreaRangeEntry().getRowHeaders(), templateModel.getAreaRangeEntry().getRowdimensions());
        //构建报表维度只读规则集合
        if( hiddenSettingMap.isEmpty() && IDUtils.isNotEmptyLong( getProcessId() )){
            // Hidden settings are built from the template's read-only setting list and the
            // resolved variable values, so variables in those settings are already substituted.
            hiddenSettingMap = TemplateRowColReadOnlyHelper.getRowColHiddenSettingMap( getModelCacheHelper(),
                    TemplateProcessHelper.queryReadOnlySettingPojoList(templateModel.getTemplateIdLong()), varValus, templateModel.getModelId() );
        }
        //构建列分区
        buildReportColPartition(templateModel, rowColDimMembers);
        /*
            根据剩下可使用的单元格数量限制，来限定行大小maxRowSize，结束后再执行行主轴展开。
         */
        int totalColSize = currColSize + templateModel.getAreaRangeEntry().getRowHeaders().size();
        // Rows get whatever cell budget the columns leave. Example: maxCellSize 200000, 300
        // columns built and 2 row headers give 302, so maxRowSize = 200000 / 302 = 662. With no
        // columns and no row headers, 50000 is used to avoid dividing by zero. This replaces the
        // field's default of 500 on every build.
        this.maxRowSize = totalColSize == 0 ? 50000 : maxCellSize / totalColSize;
        // Rows must come after columns because maxRowSize above depends on currColSize.
        buildReportRowPartition(templateModel, rowColDimMembers);

        // 合并行列相同的维度
        EbSpreadManagerHelper.mergeRowColDimensionCross(templateModel, this);
    }

    /**
     * 初始化单元格数量配置：maxColSize、maxCellSize，并重置当前行列数量
     */
    private void initCellSizeConfig(){
        // The column limit always comes from configuration; the cell budget depends on whether a
        // report process is active.
        maxColSize = SpreadConfigUtils.getMaxDynamicColSize();
        if ( IDUtils.isNotEmptyLong( getProcessId() )){
            maxCellSize = SpreadConfigUtils.getReportTemplateCellSize();
        } else {
            maxCellSize = SpreadConfigUtils.getTemplateCellSize();
        }

        // Counters restart at zero so that a repeated build does not count the cells of an earlier
        // run against the limits.
        setCurrColSize(0);
        setCurrRowSize(0);
    }


    /**
     * Copies id and name onto matching headers: "Dimension" headers match by dimension number, and
     * "Property" headers match by their referenced dimension and then by property number, with the
     * first matching property entry winning. Headers of other types, or with no match, are left
     * unchanged. A null list on either side does nothing.
     */
    private void initHeaderInfos(List<IHeaderInfo> headerInfos, List<IDimension> dimensions) {
        if (headerInfos == null || dimensions == null) {
            return;
        }
        for (IDimension dimension : dimensions) {
            for (IHeaderInfo headerInfo : headerInfos) {
                if ("Dimension".equals(headerInfo.getType()) && dimension.getNumber().equals(headerInfo.getNumber())) {
                    headerInfo.setId(dimension.getId());
                    headerInfo.setName(dimension.getName());
                } else if ("Property".equals(headerInfo.getType())
                        && dimension.getNumber().equals(headerInfo.getRefDimension())
                        && dimension.getPropertyEntries() != null) {
                    for (PropertyEntry propertyEntry : dimension.getPropertyEntries()) {
                        if (propertyEntry.getNumber().equals(headerInfo.getNumber())) {
                            headerInfo.setId(propertyEntry.getId());
                            headerInfo.setName(propertyEntry.getName());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 构建报表列分区内容 <br/>
     * 注意：
     * <li>
     * colHeaders、rowHeaders 模板上的列标题、行标题。这两个配置属性包含（成员，属性）<br/>
     * 获取时，需要根据类型区分：Dimension=>成员 Property=>属性
     * </li>
     */
    private void buildReportColPartition(ITemplateModel templateModel,  Map<String, Set<Member>>  allDimension_Members ) {
        // rowPartitions is read only to find out whether the first row partition has metric
        // members, so at least one row partition must exist.
        IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
        List<RowColPartition> rowPartitions = partitionSetting.getRowPartition();
        List<RowColPartition> colPartitions = partitionSetting.getColPartition();

        //起始坐标为该区域的行维度左上角坐标
        List<IHeaderInfo> rowHeaders = templateModel.getAreaRangeEntry().getRowHeaders();
        List<IHeaderInfo> colHeaders = templateModel.getAreaRangeEntry().getColHeaders();

        // Index 0 of the converted position is used as the column and index 1 as the row.
        int[] xy_start = ExcelUtils.pos2XY(partitionSetting.getPartitionInfo().getStartposition());

        int dimRowStart = xy_start[1];
        int dimColStart = xy_start[0];
        // 行数据区域的开始列index
        int valueColStart = dimColStart + rowHeaders.size();

        // 若设置有自定义指标维度
        int metricIndex = -1;
        // Whether custom metric members exist is decided from the first row partition only, even
        // though columns are being built.
        if (rowPartitions.get(0).getMetricDimMmebers().size() > 0) {
            // 指标维度单元格属性
            Boolean metricInRow = templateModel.getAreaRangeEntry().isMetricInRow();
            boolean rowHasMetric = false;

            // 在行标题中查找指标维度，记录其所在列
            for (int i = 0; i < rowHeaders.size(); i++) {
                IHeaderInfo headerInfo = rowHeaders.get(i);

                // 匹配到了指标维度，直接跳出循环
                if (SysDimensionEnum.Metric.getNumber().equals(headerInfo.getNumber())) {
                    // The stored metric column is an absolute sheet column: dimColStart plus the
                    // header position.
                    setMetricColIndex(dimColStart + i);

                    rowHasMetric = true;
                    break;
                }
            }

            // 设置了指标在行上显示，但行标题中没有指标维度，数据区域的开始列需要再加1
            if (!rowHasMetric && metricInRow != null && metricInRow) {
                // Reserves a column for metric names when metrics are shown on rows but no row
                // header holds them. Example: dimColStart 0 with 2 row headers gives valueColStart
                // 2, and this makes it 3.
                valueColStart++;
            }
        }

        // 查找指标维度在列标题中的位置（跳过属性）
        for (int i = 0; i < colHeaders.size(); i++) {
            // The loop index still counts skipped property headers, so metricIndex is a position
            // in the full header list.
            IHeaderInfo headerInfo = colHeaders.get(i);
            String type = headerInfo.getType();
            //跳过属性
            if ("Property".equals(type)) {
                continue;
            }

            // The metric goes into the column combinations only when metricInRow is explicitly
            // false; null leaves metricIndex at -1.
            Boolean metricInRow = templateModel.getAreaRangeEntry().isMetricInRow();
            //指标不在行上显示时，metricIndex为指标维度在列标题中的位置
            if (SysDimensionEnum.Metric.getNumber().equals(headerInfo.getNumber()) && metricInRow != null && !metricInRow) {
                metricIndex = i;
                break;
            }
        }

        // These boundaries tell the sheet where the dimension cells end and the value cells begin.
        ISheet sheet = getSheet();
        // 设置行列维度区与数据区的边界位置
        sheet.setDimColStart(dimColStart);
        sheet.setValueAreaColStart(valueColStart);
        // col tracks the first sheet column of the current partition and advances by the number of
        // combinations each partition kept.
        boolean isMergeCell = isMergeCell(templateModel);
        int col = valueColStart;

        // Member cells of the same dimension, member and partition share one CellDimMember through
        // cdmMap, across all column partitions of this build.
        IModelCacheHelper modelCache = getModelCacheHelper();
        // 方格维度成员缓存，key: 维度_成员_分区
        /* 例如如下结构
                X1  X2
            y1  C1  C2
            y2  C3  C4
            方格维度为X,Y，变量CellDimMem包含的维度
         */
        Map<String, CellDimMember> cdmMap = new HashMap<>(16);
        // 获取所有长编码显示的维度集合
        List<String> longDisplayDimNums = ReportHelper.getLongDisplayDimNums(MemberDisplayTypeEnum.LONGNUMBER.getIndex(), getModelCacheHelper());

        // Once currColSize reaches maxColSize, the flag is set and all remaining partitions are
        // skipped, not partly built.
        for (int partNumber = 0; partNumber < colPartitions.size(); partNumber++) {
            if (currColSize >= maxColSize) {
                overColLimit = true;
                break;
            }
            // Each partition expands on its own; its first column is the previous partition's last
            // column plus one.
            RowColPartition colPartition = colPartitions.get(partNumber);

            // The entry list is copied so that inserting the synthetic metric entry does not
            // change the partition's own configuration.
            List<IRowColDimensionEntry> dimensionEntryList = new ArrayList<>(colPartition.getRowColDimensionEntries());
            Map<String, IRowColDimensionEntry> dimensionEntryMap = new HashMap<>(16);
            List<IMetricDimMmeber> metricDimMembers = colPartition.getMetricDimMmebers();


            // metricDimMemberMap stays empty when metricIndex is -1, so storePartDimMem then never
            // builds MetricCellDimMember objects for this partition.
            Map<String, IMetricDimMmeber> metricDimMemberMap = new HashMap<>(metricDimMembers.size());
            // Builds a synthetic metric entry from the partition's metric members and the cached
            // Metric dimension so the metric joins the column product.
            if (metricIndex >= 0) {
                DefaultRowColDimensionEntry metricEntry = new DefaultRowColDimensionEntry();
                Dimension dimension = getModelCacheHelper().getDimension(SysDimensionEnum.Metric.getNumber());
                // add metric dimension
                metricEntry.setDimension(new DefaultDimension(dimension.getId(),dimension.getName(),dimension.getNumber(),dimension.getSeq()));
                // add metric dim member
                metricDimMembers.forEach(m -> {
                    metricEntry.addOneMember(new DefaultDimMember(m.getId(),m.getName(),m.getNumber(),m.getScope()));
                    metricDimMemberMap.put(m.getNumber(),m);
                });

                // 放入指定位置
                if (dimensionEntryList.size() > metricIndex) {
                    // Inserts at the header position. Example: entries [A, B] with metricIndex 1
                    // become [A, Metric, B]; with metricIndex 5 the entry is appended, giving [A,
                    // B, Metric].
                    dimensionEntryList.add(metricIndex, metricEntry);
                } else {
                    dimensionEntryList.add(metricEntry);
                }
            }

            // A LinkedHashMap keeps dimension order equal to dimensionEntryList, which lets
            // colMembers.get(i) below line up with dimensionEntryList.get(i).
            Map<String, List<Member>> colDimMemMap = new LinkedHashMap<>(dimensionEntryList.size());
            //维度成员下的属性
            Map<String, Map<String, List<PropertyObj>>> curDimMemProps = new LinkedHashMap<>();
            //记录维度及属性在列标题中的位置，用于同步构造列及列属性模板单元格
            Map<String, Integer> curDimPropIndexes = new HashMap<>(16);
            // Fills colDimMemMap and curDimMemProps for this partition only; dimensionEntryMap is
            // filled but not read afterwards in this method.
            initPartDimMem(templateModel, allDimension_Members, partNumber, metricDimMembers, dimensionEntryList, dimensionEntryMap, colDimMemMap, curDimMemProps);

            // 组合列维度成员 - 获取所有列轴数据
            List<Map<String, Set<String>>> colHiddenList = hiddenSettingMap.get( colPartition.getRowColNumber() );

            // The limit check uses currColSize from before this partition, so the partition can
            // use at most maxColSize - currColSize columns.
            List<List<Member>> colList = filterByDimRel(false, currColSize, maxColSize, modelCache, colDimMemMap,colHiddenList);
            currColSize += colList.size();
            // 当前列维度成员暂存器
            Map<String, Pair<String, Integer>> lastDimMemMap = new HashMap<>(dimensionEntryList.size());

            // Starts one column before the partition because the loop increments before use.
            int cellColIndex = col - 1;
            for (List<Member> colMembers : colList) {
                cellColIndex++;
                //缓存当前列维度成员的跨度信息
                Map<Integer, Integer> dimSpanInfo = new HashMap<>(colMembers.size());
                // One pass per dimension of the combination, outer dimension first, which
                // calcSpanAndPos needs to cap inner spans.
                for (int i = 0; i < colMembers.size(); i++) {
                    IRowColDimensionEntry dimensionEntry = dimensionEntryList.get(i);
                    String dimNum = dimensionEntry.getDimension().getNumber();
                    Member current_member = colMembers.get(i);
                    String memNum = current_member.getNumber();
                    // Column partitions look up their dimension views under "c" plus the partition
                    // index.
                    Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNum, "c" + partNumber);

                    //构建维度成员单元格，计算合并单元格的跨度及位置
                    Pair<Integer,Integer> spanAndPos = calcSpanAndPos(i, cellColIndex, dimNum, memNum, lastDimMemMap, dimSpanInfo, isMergeCell);
                    // cellCol is the first column of the merged run, not necessarily the current
                    // column.
                    int span = spanAndPos.getLeft();
                    int cellCol = spanAndPos.getRight();

                    // Also records where dimensions and properties sit in the column headers into
                    // curDimPropIndexes, which showProperty reads.
                    int curDimIndex = DimPropertyHelper.getDimAndPropPos(colHeaders, dimNum, curDimPropIndexes);

                    // Column-axis member cells are laid out in rows: the header position picks the
                    // row, and the span stretches across columns.
                    StyleCell cell = buildCell(dimRowStart + curDimIndex, cellCol, span, true, dimNum, memNum, viewId, current_member, longDisplayDimNums, modelCache);
                    //按默认显示类型设置单元格值
                    setCellValueByDefaultDisplayType(cell);
                    //对存在长编码的单元格进行属性赋值
                    setCellValueByLongDisplayType(cell, longDisplayDimNums);
                    // These lists belong to the base class and collect, per column position, the
                    // dimension members that data refresh later uses.
                    List<String> partDims = getColpartitionDims();
                    List<List<CellDimMember>> partDimMems = getColpartitionDimMems();
                    //用于刷新时候数据加载。
                    storePartDimMem(cellColIndex, partNumber, true, dimNum, memNum, current_member, cdmMap, partDims, partDimMems, modelCache, metricDimMemberMap);
                    //对有属性的单元显示属性内容
                    Map<String, List<PropertyObj>> memPropMap = curDimMemProps.get(dimNum);
                    // memPropMap is null for dimensions without properties; showProperty then
                    // either returns early or finds no property count.
                    showProperty(dimRowStart, cellCol, span, true, dimNum, dimensionEntry, current_member, memPropMap, curDimPropIndexes, longDisplayDimNums);
                }
            }

            //下一个分区的起始列
            col += colList.size();
        }
    }

    /**
     * <h1>构建维度属性单元格</h1>
     * <p>
     * 根据当前维度的属性信息构建对应的属性单元格，并将属性赋值
     * </p>
     *
     */
    private void showProperty(int indexStart, int cellIndex, int span, boolean isCol, String dimNum, IRowColDimensionEntry dimensionEntry, Member current_member, Map<String, List<PropertyObj>> curDimMemProps, Map<String, Integer> curDimPropIndexes, List<String> longDisplayDimNums) {
        // 若用户设置不展示属性则不需要展示
        if (!isShowProperty()) {
            // With properties hidden, no property cell is written, although initPartDimMem has
            // also skipped fetching them.
            return;
        }
        //构建维度属性单元格，若维度存在属性则需插入属性
        int curPropertyCount = dimensionEntry.getDimension() == null ? 0 : dimensionEntry.getDimension().getPropertyEntries().size();
        // The number of property cells comes from the dimension's configured property entries, not
        // from the values the member actually has.
        if (curPropertyCount > 0) {
            // Property values of the current member, keyed by member number in the map built by
            // initPartDimMem.
            List<PropertyObj> customProperties = curDimMemProps.get(current_member.getNumber());

            for (int pos = 0; pos < curPropertyCount; pos++) {
                if (dimensionEntry.getDimension() != null) {
                    String propertyTypeNum = dimensionEntry.getDimension().getPropertyEntries().get(pos).getNumber();
                    String propertyTypeName = dimensionEntry.getDimension().getPropertyEntries().get(pos).getName();
                    // A property with no value for this member still gets a cell, with empty name
                    // and number.
                    String propertyNum = "";
                    String propertyName = "";

                    if (customProperties != null) {
                        for (PropertyObj propObj : customProperties) {
                            if (propObj.getNumber().equals(propertyTypeNum)) {
                                // Only the first value entry of a matching property is shown.
                                propertyNum = propObj.getPropertyValueEntries().get(0).getNumber();
                                propertyName = propObj.getPropertyValueEntries().get(0).getName();
                                break;
                            }
                        }
                    }

                    // A property that has no header position recorded by getDimAndPropPos gets no
                    // cell.
                    Integer index = curDimPropIndexes.get(propertyTypeNum);
                    if ( index != null) {
                        // 属性单元格在维度成员的旁边
                        int rowIndex;
                        int colIndex;
                        int rowCount;
                        int colCount;

                        // 列主轴展开，属性占一行
                        if (isCol) {
                            // On the column axis the property sits on its header row and spans the
                            // same columns as the member cell. Example: indexStart 2, index 1,
                            // span 3 gives row 3, one row high and 3 columns wide.
                            rowIndex = indexStart + index;
                            colIndex = cellIndex;
                            rowCount = 1;
                            colCount = span;
                        } else {
                            // 行主轴展开，属性占一列
                            rowIndex = cellIndex;
                            colIndex = indexStart + index;
                            rowCount = span;
                            colCount = 1;
                        }

                        // The user object carries dimension, member, property type and value, so
                        // the cell can be mapped back to its member property.
                        ECell propertyCell = getECell(rowIndex, colIndex, propertyName, propertyNum, new ESpanInfo(rowCount, colCount));
                        // 设置单元格userdata
                        DimPropertyHelper.setPropertyCellUserObject(
                                propertyCell, dimNum, current_member.getNumber(), propertyTypeNum, propertyTypeName, propertyNum);
                        //按默认显示类型设置单元格值
                        setCellValueByDefaultDisplayType(propertyCell);
                        //对存在长编码的单元格进行属性赋值
                        setCellValueByLongDisplayType((StyleCell) propertyCell, longDisplayDimNums);
                    }
                }
            }
        }
    }

    /**
     * <h1>存储当前维度成员信息</h1>
     * <p>
     * 数据刷新时，需要根据方格维度信息查找对应的成员。
     * </p>
     * <p>
     * <li>同一分区内相同维度成员的CellDimMember通过cellDimMemMap复用</li>
     * <li>partDims记录当前主轴上所包含的维度</li>
     * </p>
     */
    private void storePartDimMem(int cellIndex, int partNumber, boolean isCol, String dimNum, String memNum, Member current_member, Map<String, CellDimMember> cellDimMemMap, List<String> partDims, List<List<CellDimMember>> partDimMems, IModelCacheHelper modelCache, Map<String, IMetricDimMmeber> metricDimMemberMap) {
        // 找到当前位置上的维度成员集合。
        List<CellDimMember> dimMems = partDimMems.get(cellIndex);
        // partDimMems must already have a slot at cellIndex (List.get throws otherwise); only an
        // empty slot gets a fresh list.
        if (dimMems == null) {
            dimMems = new ArrayList<>();
        }

        // 存储类型为3的成员，取视图中真实成员的叶子标识
        boolean isLeaf = current_member.isLeaf();
        // For storage type "3" the leaf flag is taken from the same-numbered member in the
        // dimension's selected view rather than from the member itself.
        if ("3".equals(current_member.getStorageType())) {
            isLeaf = modelCache.getMember(current_member.getDimension().getNumber(),
                    getDimemsionViews()
                            .get(current_member.getDimension().getNumber()),
                    memNum).isLeaf();
        }

        // Example key: dimension "A", member "M1", partition 2 gives "A_M1_2". Repeated cells of
        // that member in that partition reuse one object.
        String cdmKey = dimNum + "_" + memNum + "_" + partNumber;
        CellDimMember cdm = cellDimMemMap.get(cdmKey);
        if (cdm == null) {
            String prefix = isCol ? "c" : "r";
            String partition = prefix + partNumber;
            // A MetricCellDimMember, carrying decimals, sign, data type and use, is created only
            // for metric members listed in this partition's metric settings; every other member
            // gets a plain CellDimMember.
            if (SysDimensionEnum.Metric.getNumber().equals(dimNum) && metricDimMemberMap.containsKey(memNum)) {
                IMetricDimMmeber metricDimMember = metricDimMemberMap.get(memNum);
                MetricCellDimMember metricCdm = new MetricCellDimMember(true, memNum);
                metricCdm.setDecimalnum(metricDimMember.getDecimalnum());
                metricCdm.setSign(metricDimMember.getSign());
                metricCdm.setMetric(true);
                metricCdm.setDatatype(getMetricDatatypeMap().get(memNum));
                if (StringUtils.isNotEmpty(metricDimMember.getUse())) {
                    metricCdm.setUse(metricDimMember.getUse());
                }
                metricCdm.setPartition(partition);
                cdm = metricCdm;
            } else {
                cdm = new CellDimMember(isLeaf, memNum, partition);
            }

            // The disabled flag is copied only when the object is created; later reuses keep it.
            cdm.setDisable(current_member.isDisable());
            cellDimMemMap.put(cdmKey, cdm);
        }

        // 包含当前方格维度
        dimMems.add(cdm);

        // 若作用域记录维度不存在当前维度，则存入当前模板维度集合。
        if (partDims.size() < dimMems.size() && !partDims.contains(dimNum)) {
            // A dimension is registered only when this position now holds more members than
            // partDims lists. Example: the first cell with A then B adds A (1 > 0) and then B (2 >
            // 1); later positions have equal sizes and add nothing.
            partDims.add(dimNum);
        }

        // 回写当前位置的维度成员集合
        partDimMems.set(cellIndex, dimMems);
    }

    /**
     * <h1>构建维度成员单元格</h1>
     * <p>
     * 根据维度及对应成员等信息创建单元格
     * </p>
     */
    private StyleCell buildCell(int cellRow, int cellCol, int span, boolean isCol, String dimNum, String memNum, Long viewId, Member current_member, List<String> longDisplayDimNums, IModelCacheHelper modelCache) {
        // The span runs across columns for column-axis cells and down rows for row-axis cells; the
        // other direction keeps its default.
        ESpanInfo spanInfo = new ESpanInfo();
        if (isCol) {
            spanInfo.setColcount(span);
        } else {
            spanInfo.setRowcount(span);
        }
        // 维度和成员一一对应，使用StyleCell即可
        StyleCell cell = getStyleECell(cellRow, cellCol, current_member.getName(), memNum, spanInfo);
        // Merged member cells are centred vertically.
        cell.setvAlign(VerticalAlignEnum.Center.getIndex());
        // The user object keys "dimnumber", "number" and "name" identify the member behind the
        // cell; short number and simple name are added only when non-empty.
        cell.setUserObject("dimnumber", dimNum).setUserObject("number", memNum).setUserObject("name", current_member.getName());
        if (StringUtils.isNotEmpty(current_member.getShowNumber())) {
            cell.setUserObject("shnum", current_member.getShowNumber());
        }
        if (StringUtils.isNotEmpty(current_member.getSimpleName())) {
            cell.setUserObject("simplename", current_member.getSimpleName());
        }
        // The leaf flag written here is the member's own, unlike storePartDimMem, which swaps it
        // for storage type "3" members.
        cell.setUserObject("isLeaf", current_member.isLeaf()).setUserObject("level", current_member.getLevel());
        //判断是否展示长编码数据
        if (longDisplayDimNums != null && longDisplayDimNums.contains(dimNum)) {
            // Long number and long name are written only for dimensions configured to show long
            // numbers.
            cell.setUserObject("longnumber", current_member.getLongNumber());
            //根据父级路径生成长名称
            if (modelCache != null) {
                // The long name is built from the member's parents in the given view, so it needs
                // both a model cache and a non-empty long number.
                if (StringUtils.isNotEmpty(current_member.getLongNumber()))
                    cell.setUserObject("longname", current_member.getLongName(modelCache.getParentsByOrder(viewId, current_member, false)));
            }
        }
        // The caller still sets the display value from the default and long display types after
        // this returns.
        return cell;

    }

    /**
     * <h1>计算合并单元格跨度</h1>
     * <p>
     * 获取当前维度的上一个成员及其跨度，若与当前成员一致且需要合并，则在其基础上叠加1，否则跨度为1
     * </p>
     * <p>
     * 若叠加后的跨度大于上一个维度的跨度，则当前跨度取上一个维度的跨度
     * </p>
     * <p>
     * <b>返回</b>：跨度、合并后单元格的起始位置
     * </p>
     * @param index         维度在成员组合中的序号
     * @param cellPos       当前单元格位置
     * @param dimNum        维度编码
     * @param memNum        成员编码
     * @param lastDimMemMap 各维度上一个成员及其跨度
     * @param dimSpanInfo   当前组合中各维度的跨度
     * @param isMergeCell   是否合并单元格
     * @return 跨度及起始位置
     */
    private Pair<Integer, Integer> calcSpanAndPos(int index, int cellPos, String dimNum, String memNum, Map<String, Pair<String, Integer>> lastDimMemMap, Map<Integer, Integer> dimSpanInfo, boolean isMergeCell) {
        // Example with dims A,B and rows (A1,B1), (A1,B2), (A2,B1). Row 0: A has no entry, is
        // seeded as (A1,0), so span 1 at pos 0. Row 1: A1 matches (A1,1), giving span 2 and pos
        // 1-2+1 = 0, so the cell is requested again at position 0 with span 2. B2 differs from B1,
        // so span 1. Row 2: A2 differs, so span 1 at pos 2.
        int span = 1;
        int realCellPos = cellPos;

        // The first member seen for a dimension is seeded with span 0, so the equality branch
        // below gives 1 and the position stays unchanged.
        Pair<String, Integer> lastMemInfo = lastDimMemMap.computeIfAbsent(dimNum, k -> Pair.of(memNum, 0));
        // 若相邻两个成员相等，则需要合并
        if (isMergeCell && lastMemInfo.getKey().equals(memNum)) {
            // An inner dimension may not span more than the dimension before it in this
            // combination. Example: rows (A1,B1), (A2,B1): B1 would reach span 2, but A2 has span
            // 1, so B1 stays at 1 and is not merged across the A boundary.
            span += lastMemInfo.getValue();

            // 取前一个维度的跨度，若当前跨度大于前一个维度的跨度，则需要改变当前跨度值
            if (index != 0) {
                Integer preDimSpan = dimSpanInfo.get(index - 1);
                if (preDimSpan != null && span > preDimSpan) {
                    span = preDimSpan;
                }
            }

            // 合并后单元格的起始位置
            realCellPos = cellPos - span + 1;
        }

        //存储维度及成员，以便后续获取同一个维度上的上一个成员进行对比是否合并单元格
        lastDimMemMap.put(dimNum, Pair.of(memNum, span));
        // Stored per index so the next dimension of this combination can read its cap.
        dimSpanInfo.put(index, span);
        return Pair.of(span, realCellPos);
    }

    /**
     * <h1>根据检验条件过滤笛卡尔积</h1>
     * <p>
     * 根据维度依赖及隐藏设置，过滤掉不满足的成员组合。
     * </p>
     * @param isRow         是否为行，若不为行则为列
     * @param currSize      当前行或列的size
     * @param maxSize       行或列的最大size
     * @param modelCache    模型维度缓存
     * @param dimMemMap     当前维度成员数据
     * @param hiddenSettingList 隐藏的成员组合设置
     * @return 符合维度依赖成员数据集合
     */
    private List<List<Member>> filterByDimRel(boolean isRow, int currSize, int maxSize, IModelCacheHelper modelCache, Map<String, List<Member>> dimMemMap, List<Map<String,Set<String>>> hiddenSettingList ) {
        //判断成员笛卡尔积是否超过阈值
        AtomicLong atomicLong = new AtomicLong(1L);
        // Product of member counts; any dimension with no members makes it 0, and the list of
        // combinations is then empty.
        dimMemMap.values().forEach(dimMembers -> atomicLong.set(atomicLong.get() * dimMembers.size()));
        long memCartesianSize = atomicLong.get();
        log.info("dimSize:{} memCartesianSize:{}", dimMemMap.size(), memCartesianSize);
        // The limit is 200 * 10000 = 2,000,000 combinations; a negative product catches long
        // overflow.
        if (memCartesianSize > maxMemCartesianSize || memCartesianSize < 0) {
            throw new KDBizException(ResManager.loadResFormat("超过模板行或列最大笛卡尔积数:%1，请缩小行或列的成员范围。", "EbSpreadManager_4", "epm-eb-spread", maxMemCartesianSize));
        }

        // 报表流程中，页面维度成员固定，参与维度依赖校验
        Map<String, String> pageDimMem = new LinkedHashMap<>(16);
        // Page dimension members are fixed only in a report process; outside it, relations are
        // checked on axis members alone.
        if( IDUtils.isNotEmptyLong( getProcessId() )){
            Map<String, PageViewDimMember> pageViewDims = getPageViewDims();
            pageViewDims.forEach((dimNum, pageViewDim) -> pageDimMem.put(dimNum, pageViewDim.getNumber()));
        }

        //构造所有非指标维度成员分布
        Set<String> dimNumSet = dimMemMap.keySet();
        // memMap starts from the page members; each combination then overwrites the axis
        // dimensions. An axis dimension with the same number as a page dimension replaces it.
        Map<String, String> memMap = new HashMap<>(pageDimMem);

        // Outside a report process the variable check below runs for every combination.
        boolean isReport = IDUtils.isNotEmptyLong(getProcessId() );

        List<List<Member>> memList = new ArrayList<>(dimMemMap.values());
        // Guava's cartesianProduct returns combinations with the first map dimension varying
        // slowest, as in the class comment; copying into an ArrayList builds every combination
        // before any is filtered.
        List<List<Member>>  memListList = new ArrayList<>(Lists.cartesianProduct(memList));
        Iterator<List<Member>> iterator = memListList.iterator();

        // The capacity is the full product, up to two million entries, even when the limit keeps
        // far fewer.
        List<List<Member>> resultList = new ArrayList<>((int) memCartesianSize);

        // A partition that starts with no budget left sets the axis flag and contributes no
        // combinations.
        int limitSize = maxSize - currSize;
        if (limitSize <= 0) {
            if (isRow) {
                overRowLimit = true;
            } else {
                overColLimit = true;
            }
            return resultList;
        }

        // 根据维度依赖校验，过滤成员
        int dataCount = 0;
        while (iterator.hasNext()) {
            List<Member> members = iterator.next();

            //移除上一组合中当前主轴维度的成员
            dimNumSet.forEach(memMap::remove);

            // Members are keyed by their own dimension number, which is expected to match the map
            // keys removed above.
            for (Member member : members) {
                String dimNum = member.getDimension().getNumber();
                String memNum = member.getNumber();
                memMap.put(dimNum, memNum);
            }

            // 非报表状态下，含变量的组合不做维度依赖校验
            boolean hasVar = false;
            // Outside a report process, a combination holding any variable member skips the
            // relation check, because variables have no real members to relate; the hidden check
            // still applies.
            if(!isReport) {
                hasVar = memMap.entrySet().stream()
                        .anyMatch(entry -> TemplateVarCommonUtil.checkIsVar(entry.getValue(), entry.getKey()));
            }

            // A combination is kept when it is a variable combination or has a valid relation, and
            // also is not a hidden combination; an empty hidden list hides nothing.
            if((hasVar || DimensionRelationUtils.isValidRelation(modelCache, bizModelId, currPeriodId, memMap, dimRelMap, dimRelList))
                    && (CollectionUtils.isEmpty(hiddenSettingList) || !TemplateRowColReadOnlyHelper.isHiddenCombination(hiddenSettingList,memMap)) ){
                resultList.add(members);
            }else{
                // 非法组合直接跳过
                continue;
            }

            // 提前判断是否到达上限
            if (++dataCount >= limitSize) {
                // The flag is set as soon as the kept count reaches the limit, even if no further
                // combinations exist. Example: limit 3 with exactly 3 valid combinations sets it.
                if (isRow) {
                    overRowLimit = true;
                } else {
                    overColLimit = true;
                }
                break;
            }
        }

        // Combinations come back in product order, each list ordered like dimMemMap's keys.
        return resultList;
    }

    /**
     * <h1>构建每个分区内的维度成员信息</h1>
     * <p>
     * 暂存每个维度的成员集合；并且收集其维度属性信息放到对应的属性集合中备用。
     * </p>
     *
     * @param templateModel     模板信息
     * @param allDimension_Members 当前分区维度成员信息，key: dimNum_partNumber
     * @param partNumber        当前分区编码
     * @param metricDimMembers  固定分区内的指标维度成员
     * @param dimensionEntryList 维度显示配置信息
     * @param dimensionEntryMap 用于查询当前维度配置信息
     * @param dimMemMap         存储当前分区每个维度的成员数据集合
     * @param dimMemProps       维度成员的属性集合
     */
    private void initPartDimMem(ITemplateModel templateModel, Map<String, Set<Member>> allDimension_Members,
                                int partNumber, List<IMetricDimMmeber> metricDimMembers, List<IRowColDimensionEntry> dimensionEntryList,
                                Map<String, IRowColDimensionEntry> dimensionEntryMap,
                                Map<String, List<Member>> dimMemMap, Map<String, Map<String, List<PropertyObj>>> dimMemProps) {
        // Every entry in dimensionEntryList, including the inserted metric entry, gets a member
        // list in dimMemMap.
        for (IRowColDimensionEntry dimensionEntry : dimensionEntryList) {
            String dimNum = dimensionEntry.getDimension().getNumber();
            // Scope members are stored per dimension and partition index, e.g. "A_0"; row and
            // column partitions with the same index use the same key.
            String current_mapKey = dimNum + "_" + partNumber;
            Set<Member> temp = allDimension_Members.get(current_mapKey);
            // A dimension with no resolved scope starts empty; unless metric members are added
            // below, it makes the whole product empty.
            if (temp == null) {
                temp = new LinkedHashSet<>();
            }
            // Copied so that adding metric members does not change the shared scope map.
            Set<Member> current_members = new LinkedHashSet<>(temp);
            // 若是指标维度，成员为实际选项的成员
            if (SysDimensionEnum.Metric.getNumber().equals(dimNum)) {
                // Metric members are added after any scope members, in the order of the metric
                // settings; the LinkedHashSet drops duplicates.
                for (IMetricDimMmeber metricDimMember : metricDimMembers) {

                    // A variable metric becomes a synthetic Member with its own synthetic
                    // Dimension, whose id is the member id; it gets a name in the current language
                    // so cells can show it.
                    if(TemplateVarCommonUtil.checkIsVar(metricDimMember.getNumber(),dimNum)){
                        Member varMember = new Member();
                        varMember.setId(metricDimMember.getId());
                        varMember.setNumber(metricDimMember.getNumber());
                        varMember.setName(metricDimMember.getName());
                        varMember.addName(Lang.get(),metricDimMember.getName());
                        Dimension dim =new Dimension();
                        dim.setNumber(dimNum);
                        dim.setShortNumber(dimNum);
                        dim.setId(varMember.getId());
                        dim.setName(metricDimMember.getName());
                        varMember.setDimension(dim);
                        current_members.add(varMember);
                        continue;
                    }
                    // Real metrics are looked up in the cache with view 0 and the configured
                    // scope, which may yield several members.
                    List<Member> member = getModelCacheHelper().getMember(SysDimensionEnum.Metric.getNumber(), 0L, metricDimMember.getNumber(), metricDimMember.getScope());
                    current_members.addAll(member);
                }
            }
            // Insertion order here sets the dimension order of the product in filterByDimRel.
            dimMemMap.put(dimNum, new ArrayList<>(current_members));
            // Filled for each dimension; neither axis-building method reads it after this call.
            dimensionEntryMap.put(dimNum, dimensionEntry);
            // 获取维度的属性集合
            if (isShowProperty()) {
                // Properties are fetched in one query per dimension only when properties are shown
                // and the dimension has property entries.
                int curPropertyCount = dimensionEntry.getDimension() == null ? 0 : dimensionEntry.getDimension().getPropertyEntries().size();
                if (curPropertyCount > 0) {
                    List<String> memNumbers = current_members.stream().map(Member::getNumber).collect(Collectors.toList());
                    Map<String, List<PropertyObj>> memPropMap = dimMemProps.computeIfAbsent(dimNum, k -> new HashMap<>(16));
                    // Results are merged into the dimension's map keyed by member number, which
                    // showProperty reads.
                    memPropMap.putAll(DimPropertyHelper.queryMembersCustomProperties(memNumbers, templateModel.getModelId(), dimNum));
                }
            }
        }
    }

    /**
     * <h1>构建报表行分区内容</h1>
     * @param templateModel
     * @param allDimension_Members
     */
    private void buildReportRowPartition(ITemplateModel templateModel, Map<String, Set<Member>> allDimension_Members) {
        // Mirrors buildReportColPartition with rows and columns swapped, and adds indentation of
        // the first row dimension.
        IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
        List<RowColPartition> rowPartitions = partitionSetting.getRowPartition();

        //起始坐标为该区域的行维度左上角坐标
        List<IHeaderInfo> rowHeaders = templateModel.getAreaRangeEntry().getRowHeaders();
        List<IHeaderInfo> colHeaders = templateModel.getAreaRangeEntry().getColHeaders();

        // Index 1 of the converted start position is used as the row and index 0 as the column, as
        // on the column side.
        int[] xy_start = ExcelUtils.pos2XY(partitionSetting.getPartitionInfo().getStartposition());
        // valueRowStart below puts the data rows right after the column header rows.
        int dimRowStart = xy_start[1];
        int dimColStart = xy_start[0];
        // 数据区域起始行 = 维度起始行 + 列头行数
        int valueRowStart = dimRowStart + colHeaders.size();

        // Stays -1 unless a Metric row header exists; it is then its position in the full header
        // list.
        int metricIndex = -1;
        // 若设置有自定义指标维度
        if (rowPartitions.get(0).getMetricDimMmebers().size() > 0) {
            // 指标维度在模板上的属性
            Boolean metricInRow = templateModel.getAreaRangeEntry().isMetricInRow();
            // 标识：是否在列上发现指标维度
            boolean colHasMetric = false;

            // 在列标题中查找指标维度，记录其所在行
            for (int i = 0; i < colHeaders.size(); i++) {
                // Looks for the metric among column headers to record its absolute sheet row.
                IHeaderInfo headerInfo = colHeaders.get(i);

                // 匹配到了指标维度，直接跳出循环
                if (SysDimensionEnum.Metric.getNumber().equals(headerInfo.getNumber())) {
                    // The stored metric row is absolute: dimRowStart plus the header position.
                    setMetricRowIndex(dimRowStart + i);
                    colHasMetric = true;
                    break;
                }
            }

            // 指标维度不在列标题中，且设置了指标不在行上显示，则数据区域的开始行加1
            if (!colHasMetric) {
                // Reserves a header row for metric names when metrics are shown on columns but no
                // column header holds them. Example: dimRowStart 0 and 3 column headers give 3,
                // which becomes 4.
                if (metricInRow != null && !metricInRow) {
                    valueRowStart++;
                }
            }
        }

        // 查找指标维度在行标题中的位置（跳过属性）
        Optional<IHeaderInfo> first = rowHeaders.stream().filter(x -> x.getNumber().equals(SysDimensionEnum.Metric.getNumber())).findFirst();
        // Unlike the column side, this does not check metricInRow. Property headers are counted
        // before being skipped. Example: headers [A, propP, Metric] give metricIndex 0, 1, 2,
        // stopping at 2.
        if (first.isPresent()) {
            for (IHeaderInfo headerInfo : rowHeaders) {
                String type = headerInfo.getType();
                metricIndex++;
                //跳过属性
                if ("Property".equals(type)) {
                    continue;
                }
                //匹配到指标维度，metricIndex为其所在位置
                if (SysDimensionEnum.Metric.getNumber().equals(headerInfo.getNumber())) {
                    break;
                }
            }
        }


        // Row-side boundaries go onto the same sheet whose column boundaries were set during the
        // column build.
        ISheet sheet = getSheet();
        // 设置行列维度区与数据区的边界位置
        sheet.setDimRowStart(dimRowStart);
        sheet.setValueAreaRowStart(valueRowStart);
        boolean isMergeCell = isMergeCell(templateModel);
        // row is the first sheet row of the current partition and advances by the number of rows
        // each partition kept.
        int row = valueRowStart;

        IModelCacheHelper modelCache = getModelCacheHelper();

        // 方格维度成员缓存，key: 维度_成员_分区
        Map<String, CellDimMember> cdmMap = new HashMap<>(16);

        // 获取所有长编码显示的维度集合
        List<String> longDisplayDimNums = ReportHelper.getLongDisplayDimNums(MemberDisplayTypeEnum.LONGNUMBER.getIndex(), getModelCacheHelper());
        // Row partition indices restart at 0 and also name the partitions in the indent index.
        for (int partNumber = 0; partNumber < rowPartitions.size(); partNumber++) {
            // maxRowSize here is the value derived from the remaining cell budget in
            // buildReportManager.
            if (currRowSize >= maxRowSize) {
                overRowLimit = true;
                break;
            }
            RowColPartition rowPartition = rowPartitions.get(partNumber);
            // 清空上一个分区的缩进栈
            indentStack.clear();
            // The indent stack has just been cleared, so levels never carry over between
            // partitions; partitionIndentMembers is not cleared.
            List<IRowColDimensionEntry> dimensionEntryList = new ArrayList<>(rowPartition.getRowColDimensionEntries());
            Map<String, IRowColDimensionEntry> dimensionEntryMap = new HashMap<>(16);
            List<IMetricDimMmeber> metricDimMembers = rowPartition.getMetricDimMmebers();

            // Stays empty unless the metric is inserted into the row dimensions.
            Map<String, IMetricDimMmeber> metricDimMemberMap = new HashMap<>(metricDimMembers.size());
            // 指标维度插入到行维度中的对应位置
            if (metricIndex >= 0) {
                DefaultRowColDimensionEntry metricEntry = new DefaultRowColDimensionEntry();
                Dimension dimension = getModelCacheHelper().getDimension(SysDimensionEnum.Metric.getNumber());
                // add metric dimension
                metricEntry.setDimension(new DefaultDimension(dimension.getId(),dimension.getName(),dimension.getNumber(),dimension.getSeq()));
                // add metric dim member
                metricDimMembers.forEach(m -> {
                    metricEntry.addOneMember(new DefaultDimMember(m.getId(),m.getName(),m.getNumber(),m.getScope()));
                    metricDimMemberMap.put(m.getNumber(),m);
                });

                // 放入指定位置
                if (dimensionEntryList.size() > metricIndex) {
                    // Same placement rule as for columns: insert at metricIndex, or append when
                    // the list is shorter.
                    dimensionEntryList.add(metricIndex, metricEntry);
                } else {
                    dimensionEntryList.add(metricEntry);
                }
            }

            Map<String, List<Member>> rowDimMemMap = new LinkedHashMap<>(dimensionEntryList.size());
            //维度成员下的属性
            Map<String, Map<String, List<PropertyObj>>> curDimMemProps = new LinkedHashMap<>();
            //记录维度及属性在行标题中的位置，用于同步构造行及行属性模板单元格
            Map<String, Integer> curDimPropIndexes = new HashMap<>(16);
            // rowDimMemMap keeps dimension order aligned with dimensionEntryList for the index
            // lookups in the loop below.
            initPartDimMem(templateModel, allDimension_Members, partNumber, metricDimMembers, dimensionEntryList, dimensionEntryMap, rowDimMemMap, curDimMemProps);

            // 组合行维度成员 - 当前分区下所有存在的行轴数据
            List<Map<String, Set<String>>> rowHiddenList = hiddenSettingMap.get( rowPartition.getRowColNumber() );
            // Rows use the budget that remains from maxRowSize after earlier row partitions.
            List<List<Member>> rowList = filterByDimRel(true, currRowSize, maxRowSize, modelCache, rowDimMemMap, rowHiddenList);
            currRowSize += rowList.size();
            // 当前行维度成员暂存器
            Map<String, Pair<String, Integer>> lastDimMemMap = new HashMap<>(dimensionEntryList.size());
            // Holds the previous row's first-dimension member and its span, so changes of that
            // member can be detected.
            Pair<Member, Integer> preRowMemSpan = null;
            // Cells of the current run of one first-dimension member; with merging on, several of
            // them come from the same member.
            List<StyleCell> currentMemberCells = new ArrayList<>();
            // First sheet row of that run; -1 until the first row is seen.
            int firstRowOfCurrentMember = -1;
            // 循环中先自增，因此从起始行的前一行开始
            int cellRowIndex = row - 1;
            for (List<Member> rowMembers : rowList) {
                cellRowIndex++;
                // 缓存当前行维度成员的跨度信息
                Map<Integer, Integer> dimSpanInfo = new HashMap<>(rowMembers.size());
                // Dimension index 0 is the outermost row dimension, the only one indented.
                for (int i = 0; i < rowMembers.size(); i++) {
                    IRowColDimensionEntry dimensionEntry = dimensionEntryList.get(i);
                    String dimNum = dimensionEntry.getDimension().getNumber();
                    Member current_member = rowMembers.get(i);
                    String memNum = current_member.getNumber();
                    // Row partitions look up their dimension views under "r" plus the partition
                    // index.
                    Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNum, "r" + partNumber);

                    // 构建维度成员单元格，计算合并单元格的跨度及位置
                    Pair<Integer,Integer> spanAndPos = calcSpanAndPos(i, cellRowIndex, dimNum, memNum, lastDimMemMap, dimSpanInfo, isMergeCell);
                    // cellRow is the first row of the merged run, where the cell is placed.
                    int span = spanAndPos.getLeft();
                    int cellRow = spanAndPos.getRight();

                    int curDimIndex = DimPropertyHelper.getDimAndPropPos(rowHeaders, dimNum, curDimPropIndexes);

                    // Row-axis member cells sit in the column given by the header position,
                    // spanning down rows.
                    StyleCell cell = buildCell(cellRow, dimColStart + curDimIndex, span, false, dimNum, memNum, viewId, current_member, longDisplayDimNums, modelCache);
                    //按默认显示类型设置单元格值
                    setCellValueByDefaultDisplayType(cell);
                    //对存在长编码的单元格进行属性赋值
                    setCellValueByLongDisplayType(cell, longDisplayDimNums);
                    // These base-class lists collect, per row position, the members that data
                    // refresh later uses.
                    List<String> partDims = getRowpartitionDims();
                    List<List<CellDimMember>> partDimMems = getRowpartitionDimMems();
                    //用于刷新时候数据加载。
                    storePartDimMem(cellRowIndex, partNumber, false, dimNum, memNum, current_member, cdmMap, partDims, partDimMems, modelCache, metricDimMemberMap);
                    // 对有属性的单元显示属性内容
                    Map<String, List<PropertyObj>> memPropMap = curDimMemProps.get(dimNum);
                    // Properties of row members go into columns next to the member column,
                    // spanning the same rows.
                    showProperty(dimColStart, cellRow, span, false, dimNum, dimensionEntry, current_member, memPropMap, curDimPropIndexes, longDisplayDimNums);


                    // 若需要处理行缩进，仅处理第一个行维度的成员
                    if ( isNeedHandleIndents() && i == 0 ) {

                        // The first row only records the run start; later rows compare the member
                        // number with the previous one.
                        if (preRowMemSpan != null) {
                            Member preRowMem = preRowMemSpan.getKey();

                            // 当本轮成员与上一轮成员不一致时，进行缩进配置的解析写入。
                            if(!preRowMem.getNumber().equals(memNum)) {
                                // When the first-dimension member changes, the completed run of
                                // the previous member is indented before a new run starts.
                                putIntoIndentCells(modelCache,partNumber,currentMemberCells, firstRowOfCurrentMember, viewId, preRowMem, preRowMemSpan.getRight());
                                // 重置当前行维度的单元格集合及相关信息
                                currentMemberCells = new ArrayList<>();
                                // The new run begins on the row where the member changed.
                                firstRowOfCurrentMember = cellRowIndex;
                            }
                        } else {
                            // 首次赋初始值
                            firstRowOfCurrentMember = cellRowIndex;
                        }

                        // 添加当前单元格到集合中
                        currentMemberCells.add(cell);
                        // 更新上一个维度成员
                        preRowMemSpan = Pair.of(current_member, span);
                    }

                }
            }

            // 补充本轮解析漏掉的最后一个维度及缩进配置信息
            if( isNeedHandleIndents() && preRowMemSpan != null && ! currentMemberCells.isEmpty() ){
                // The last run never meets a changing member inside the loop, so it is flushed
                // here.
                Member preRowMem = preRowMemSpan.getKey();
                String dimNum = preRowMem.getDimension().getNumber();
                // The view id is recomputed because the one inside the loop belonged to the last
                // dimension visited, not necessarily the first.
                Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNum, "r" + partNumber);
                putIntoIndentCells(modelCache,partNumber,currentMemberCells, firstRowOfCurrentMember, viewId, preRowMem, preRowMemSpan.getRight());
            }

            // 本轮结束后，转为下一个分区的起始行。
            row += rowList.size();
        }
    }

    /**
     * A missing template base info or an unset merge flag both count as no merging.
     */
    protected boolean isMergeCell( ITemplateModel templateModel ){
        BgTemplate templateBaseInfo = templateModel.getTemplateBaseInfo();
        if( templateBaseInfo != null && templateBaseInfo.isMergeCell() != null){
            return templateBaseInfo.isMergeCell();
        }

        return false;
    }

    /**
     * Computes the level once from the run's first cell; the remaining cells copy the indent only
     * when that level is above 0.
     */
    private void putIntoIndentCells(IModelCacheHelper modelCache,int partNumber, List<StyleCell> rowCells, int firstRowIndex, Long viewId, Member member, int memSpan) {
        // An empty run changes nothing, including the indent stack.
        if (rowCells.isEmpty()) {
            return;
        }

        // 处理当前行维度第一个单元格
        putIntoIndentCells(modelCache,partNumber,rowCells.get(0), firstRowIndex, viewId, member, memSpan);

        // 成员缩进信息放入到单元格中
        if (member instanceof LevelMember && ((LevelMember) member).getReal_level()>0) {
            // 处理当前行维度剩余单元格
            for(int j = 1; j < rowCells.size(); j++) {
                // Reads the real level just stored on the member, so all rows of a merged member
                // get the same indent.
                putIntoIndentCells(member, rowCells.get(j));
            }
        }
    }

    /**
     * 计算成员的缩进层级，并放入到成员及单元格中。
     * @param modelCache 模型维度对象
     * @param partNumber 当前展开轴属于第几个分区
     * @param rowCell 主轴展开表格中的某一个单元格
     * @param cellRowIndex 当前成员的起始行
     * @param viewId        当前成员所属维度的视图ID
     * @param member     当前行维度第一个成员
     * @param memSpan       成员跨度
     */
    private void putIntoIndentCells(IModelCacheHelper modelCache,int partNumber, StyleCell rowCell, int cellRowIndex, Long viewId, Member member, int memSpan) {
        // Members without level information get no indent and are not pushed, so they cannot act
        // as ancestors for later rows.
        if (!(member instanceof LevelMember)) {
            return;
        }

        String dimNum = member.getDimension().getNumber();

        LevelMember levelMember = (LevelMember) member;

        // 弹出所有非当前成员的祖先成员（即兄弟、堂兄弟或无关成员）
        while (!indentStack.isEmpty() && !isAncestorOf(indentStack.peek().member, member, dimNum, viewId, modelCache)) {
            // Pops until the top is an ancestor of this member. Example order P, C1 (child of P),
            // G (child of C1), C2 (child of P): P gets 0, C1 gets 1 and G gets 2. For C2, G and C1
            // are popped and P remains, so C2 gets 1.
            indentStack.pop();
        }

        // 计算当前成员层级：栈顶为祖先成员则使用栈顶层级+1，否则为0
        int level = indentStack.isEmpty() ? 0 : indentStack.peek().level + 1;

        // 父成员不在视图中时，通过分区内兄弟成员恢复层级
        if (level == 0 && !IDUtils.isEmptyLong(member.getParentId())
                && modelCache.getMember(dimNum, viewId, member.getParentId()) == null) {
            // Used when the parent is absent from the view: a member already indexed in this
            // partition with the same parent supplies the level, so siblings line up.
            Integer siblingLevel = findSiblingInPartitionIndex(partNumber, dimNum, viewId, member.getParentId(), modelCache);
            if (siblingLevel != null) {
                // When no sibling is found the level stays 0.
                level = siblingLevel;
            }
        }

        // The level is stored on the member object itself, which the list overload reads to indent
        // the rest of the run.
        levelMember.setReal_level(level);

        // 层级大于0时，对单元格设置缩进
        if (level > 0) {
            // Only indented members go into the partition index, so sibling recovery never returns
            // level 0.
            putIntoIndentCells(member, rowCell);
            // 将当前成员的层级记录到分区内索引中，供跨父节点时层级恢复使用
            addToPartitionIndentIndex(partNumber, member.getNumber(), level);
        }

        // 将当前成员入栈：无论缩进级别为何，都需要入栈以维持层级链
        indentStack.push(new IndentStackEntry(member, level));
    }

    /**
     * 将成员的缩进层级记录到分区索引中
     * @param partNumber  当前分区编号
     * @param memberNumber 成员编码
     * @param realLevel   该成员的实际缩进层级
     */
    private void addToPartitionIndentIndex(int partNumber, String memberNumber, int realLevel) {
        // Same member number in the same partition overwrites the earlier level.
        partitionIndentMembers.computeIfAbsent(partNumber, k -> new HashMap<>(16)).put(memberNumber, realLevel);
    }

    /**
     * 在分区索引中查找与指定父节点相同的兄弟成员，返回找到的第一个兄弟的缩进层级
     * @param partNumber    当前分区编号
     * @param dimNum        维度编码
     * @param viewId        维度视图ID
     * @param parentId      当前成员的父节点ID
     * @param modelCache    模型缓存
     * @return 兄弟节点的缩进层级，未找到则返回null
     */
    private Integer findSiblingInPartitionIndex(int partNumber, String dimNum, Long viewId, Long parentId, IModelCacheHelper modelCache) {
        // No indented member in this partition yet means no sibling level can be recovered.
        Map<String, Integer> partMap = partitionIndentMembers.get(partNumber);
        if (partMap == null) {
            return null;
        }
        // Returns the level of the first sibling found in HashMap iteration order; members missing
        // from the view are skipped.
        for (Map.Entry<String, Integer> entry : partMap.entrySet()) {
            Member m = modelCache.getMember(dimNum, viewId, entry.getKey());
            if (m != null && parentId.equals(m.getParentId())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 判断 potentialAncestor 是否是 member 的祖先成员（通过 parentId 链向上追溯）
     * 用于在缩进栈中判断当前成员是否是栈顶成员的子孙，从而决定是否需要出栈。
     * @param potentialAncestor 可能的祖先成员（栈顶成员）
     * @param member            待判断的成员
     * @param dimNum            维度编码
     * @param viewId            维度视图ID
     * @param modelCache        模型缓存
     * @return true 如果 potentialAncestor 是 member 的祖先
     */
    private boolean isAncestorOf(Member potentialAncestor, Member member, String dimNum, Long viewId, IModelCacheHelper modelCache) {
        // Walks parents through the view until the ancestor's id is found, the parent id is empty,
        // or a parent is missing from the view; a missing link makes the answer false.
        Long currentParentId = member.getParentId();
        while (!IDUtils.isEmptyLong(currentParentId)) {
            if (currentParentId.equals(potentialAncestor.getId())) {
                return true;
            }
            Member parent = modelCache.getMember(dimNum, viewId, currentParentId);
            if (parent == null) {
                break;
            }
            currentParentId = parent.getParentId();
        }
        return false;
    }

    public void setCurrColSize(int currColSize) {
        this.currColSize = currColSize;
    }

    public void setCurrRowSize(int currRowSize) {
        this.currRowSize = currRowSize;
    }

    /**
     * Used together with currPeriodId in every dimension-relation check; both default to 0.
     */
    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    /**
     * Passed to DimensionRelationUtils.isValidRelation with bizModelId.
     */
    public void setCurrPeriodId(Long currPeriodId) {
        this.currPeriodId = currPeriodId;
    }

    /**
     * 是否超过行构建数量限制
     * @return true已超过限制
     */
    public boolean isOverRowLimit() {
        // Set when a row partition was skipped or cut short by the row limit, or when the kept
        // rows exactly reached it.
        return this.overRowLimit;
    }

    /**
     * 是否超过列构建数量限制
     * @return true已超过限制
     */
    public boolean isOverColLimit() {
        // Set when a column partition was skipped or cut short by maxColSize, or when the kept
        // columns exactly reached it.
        return this.overColLimit;
    }
}
