/*
 * Static helpers that prepare an IEbSpreadManager from an ITemplateModel. They pick the manager
 * type, load model and dataset data, merge dimension views, register hidden dimensions, and check
 * viewpoint permissions. They also resolve page-dimension member ranges, place a spanning corner
 * cell, and apply system-currency views. Most methods write into maps held by the manager, such as
 * dimension views, page view dims and all-dimension members. resolvePageMemberScope reads the
 * manager's views, model object, process data and permission cache, so initModelObj and
 * initDimensionViews must run before it; otherwise views fall back to 0 and variable lookups
 * cannot use the model id.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.orm.EbTemplateVersionEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class EbSpreadManagerHelper {

    /**
     * V2 templates get EbSpreadManagerV2, with bizModelId and periodId set only when they are
     * non-empty. Any other version string, including null, gets a plain EbSpreadManager.
     */
    public static IEbSpreadManager getSpreadManager(ITemplateModel templateModel,
                                                    Long bizModelId,
                                                    Long periodId) {

        String tempVersion = templateModel.getTemplateBaseInfo().getTempversionString();
        if (EbTemplateVersionEnum.V2.name().equals(tempVersion)) {
            // 动态账套去模板
            EbSpreadManagerV2 ebSpreadManagerV2 = new EbSpreadManagerV2();
            if (IDUtils.isNotEmptyLong(bizModelId)) {
                ebSpreadManagerV2.setBizModelId(bizModelId);
            }
            if (IDUtils.isNotEmptyLong(periodId)) {
                ebSpreadManagerV2.setCurrPeriodId(periodId);
            }
            return ebSpreadManagerV2;
        } else {
            return new EbSpreadManager();
        }
    }


    /**
     * init modelObj
     *
     * @param templateModel
     * @param spreadManager
     */
    public static void initModelObj(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        Long modelid = templateModel.getModelId();
        QFilter qFilter = new QFilter("id", "=", modelid);
        // Reads at most one epm_model row by id. If no row exists, the manager's model object is
        // left untouched.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("EBSpreadManager", "epm_model", "shownumber, name", new QFilter[]{qFilter}, null, 1)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                String number = row.getString("shownumber");
                String name = row.getString("name");
                spreadManager.setModelobj(new BaseEntry(modelid, number, name));
            }
        }
    }

    /**
     * 初始化视图，在数据集里面的不变，模板中变化的会变
     *
     * @param templateModel
     * @param spreadManager
     */
    public static void initDimensionViews(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        // Nothing happens unless the template carries a dataset id. The dataset is then loaded to
        // get its business model, and the dataset record is assumed to exist.
        if (templateModel != null && templateModel.getTemplateBaseInfo() != null && templateModel.getTemplateBaseInfo().getDatasetID() != null) {
            Long datasetId = templateModel.getTemplateBaseInfo().getDatasetID();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(datasetId, "eb_dataset", "businessmodel");
            spreadManager.setBusModelid(dynamicObject.getLong("businessmodel.id"));
            spreadManager.setDatasetid(dynamicObject.getLong("id"));
            spreadManager.setDimMemDefaultDisplayType(templateModel.getTemplateBaseInfo().getDimMemDefaultDisplayType());
            Map<String, Long> dimensionViews = spreadManager.getDimemsionViews();
            // Dataset views are put first and template views after, so for a dimension in both the
            // template's view wins. For example, dataset Account→1 and template Account→2 leave
            // Account→2. Entries already in the manager's map are overwritten by either source.
            Map<String, Long> viewsByDataSet = spreadManager.getModelCacheHelper().getViewsByDataSet(spreadManager.getDatasetid());
            if (viewsByDataSet != null) {
                dimensionViews.putAll(viewsByDataSet);
            }
            Map<String, Long> templateDimViews = templateModel.getDimemsionViews();
            if (templateDimViews != null && templateDimViews.size() > 0) {
                dimensionViews.putAll(templateDimViews);
            }
        }
    }

    /**
     * 隐藏维度其实是一个pageDim，放入到pagedim就行了
     *
     * @param templateModel
     */
    public static void buildHideDimsIntoAllDimension(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        List<IViewPointDimensionEntry> hideDims = templateModel.getHidedimentry();

        if (hideDims != null) {
            for (IViewPointDimensionEntry hideDim : hideDims) {
                // Each hidden dimension is pinned to its single member: a one-element set in the
                // all-dimension map and a PageViewDimMember flagged true. A later hidden entry for
                // the same dimension replaces an earlier one.
                spreadManager.getAlldimensionWithMembers().put(hideDim.getDimension().getNumber(), Sets.newHashSet(hideDim.getMember().getNumber()));
                PageViewDimMember pageViewDimMember = new PageViewDimMember(hideDim.getMember().getNumber(), true);
                spreadManager.getPageViewDims().put(hideDim.getDimension().getNumber(), pageViewDimMember);
            }
        }
    }

    /**
     * 视图维度成员权限检查
     *
     * @param templateModel
     * @param spreadManager
     */
    public static void checkViewMemberPermission(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        if (!spreadManager.isNeedCheckPerm()) {
            return;
        } else {
            for (IViewPointDimensionEntry iViewPointDimensionEntry : templateModel.getViewpointmembentry()) {
                String dimNumber = iViewPointDimensionEntry.getDimension().getNumber();
                String memberNum = iViewPointDimensionEntry.getMember().getNumber();
                // The view comes from the template's own dimension-view map, not the manager's
                // merged map, and may be null.
                Long dimViewId = templateModel.getDimensionView().get(dimNumber);

                // The first viewpoint member without permission stops the whole check with a
                // KDBizException naming the dimension.
                if (spreadManager.getMemberPerm().isNoperm(dimNumber, memberNum, dimViewId)) {
                    throw new KDBizException(ResManager.loadResFormat("编码为：%1 的维度没有有权的成员，请联系管理员处理。", "EbSpreadManager_1", "epm-eb-spread", dimNumber));
                }
            }
        }
    }

    /**
     * 解析页面维度的成员范围
     *
     * @param templateModel
     * @param spreadManager
     * @return
     */
    public static Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        //维度编码->成员集合
        Map<String, Set<Member>> pagedim_boundary = new HashMap<>(templateModel.getPagemembentry().size());

        // The result maps each page dimension number to its permitted members in lookup order.
        // Variable values are loaded only for a report variable template running under a process.
        // The variable number-to-name map is loaded only for a report with no process, for showing
        // default values.
        boolean isReport = TemplateVarUtil.isReport(templateModel);
        boolean isVarTemplate=TemplateVarUtil.isVarTemplate(templateModel);
        Long processId = spreadManager.getProcessId();
        String processType = spreadManager.getProcessType();
        boolean needCheckPerm = spreadManager.isNeedCheckPerm();
        IMemberPermCache memberPerm = spreadManager.getMemberPerm();
        IBaseEntry modelObj = spreadManager.getModelobj();
        IModelCacheHelper modelCache = spreadManager.getModelCacheHelper();
        Map<String, Long> dimensionViews = spreadManager.getDimemsionViews();
        Map<String, List<Long>> approveBillDimMembers = spreadManager.getApproveBillDimMembers();
        /*
         * 版本变量分配取值
         */
        Map<String, Map<String, String>> varValus = null;
        if (isReport && processId != null&&isVarTemplate) {
            varValus = getDimVarMap(templateModel, processId, processType, modelObj);
        }
        Map<String, Map<String, String>> varNumberNameMap = null;
        if (isReport && IDUtils.isNull(processId)) {
            varNumberNameMap = TemplateVarCommonUtil.getVarIDNumberMap("isNeedVar", templateModel.getModelId());
        }

        for (IPageDimensionEntry pageDimensionEntry : templateModel.getPagemembentry()) {

            String dimNumber = pageDimensionEntry.getDimension().getNumber();
            Long viewId = dimensionViews.get(dimNumber);
            // A missing view becomes 0 for the non-Entity lookups. The Entity branch still passes
            // the raw map value, which may be null.
            if (IDUtils.isNull(viewId)) {// 视图为空时置为0
                viewId = 0L;
            }
            // If the same dimension appears in two page entries, the second entry finds the first
            // set and adds to it.
            Set<Member> memberSet = pagedim_boundary.get(dimNumber);
            if (memberSet == null) {
                memberSet = new LinkedHashSet<>();
            }
            List<IDimensionMember> dimensionMembers = pageDimensionEntry.getMembers();
            DynamicObjectCollection varList = null;
            if (SysDimensionEnum.Entity.getNumber().equals(dimNumber)) {// 如果当前是公司维度
                // Entity members are looked up in one batch by number. Member scopes and variable
                // checks are not applied in this branch.
                Set<String> collect = dimensionMembers.stream().map(IBaseEntry::getNumber).collect(Collectors.toSet());
                List<Member> members = modelCache.getMembers(dimNumber, dimensionViews.get(dimNumber), collect);// 公司维度根据number,返回公司成员
                if(members!=null&&!members.isEmpty()){
                    for (Member member : members) {// 遍历公司维度集合
                        if (needCheckPerm && memberPerm.isNoperm(dimNumber, member.getNumber(), dimensionViews.get(dimNumber))) {// 如果成员没有权限，则跳过
                            continue;
                        }
                        memberSet.add(member);// 如果成员有权限，则加入到memberSet中
                    }
                }

            } else {
                for (IDimensionMember dimensionMember : dimensionMembers) {

                    boolean isVar=TemplateVarUtil.checkIsVar(dimensionMember, dimNumber);
                    if (isVar) {
						/*
						 * 流程场景下，使用流程/变量值确定取值
						 */
                        if (isReport && IDUtils.isNotNull(processId)) {
                            // The variable's number is overwritten in place on the template
                            // member, so the lookup below uses the resolved member. The change
                            // stays in templateModel after this call.
                            dimensionMember.setNumber(
                                    ReportVarUtil.getRealDimByVar(templateModel.getModelId(), dimensionMember.getNumber(), dimNumber, varValus));
                        }
                        if(!isReport){//非es模版变量添加至列表
                            // Outside reports, the variable is only recorded through addVar2DimLst
                            // and no member lookup happens. varList starts null for each dimension
                            // and is fed back into each later call.
                            varList = TemplateVarUtil.addVar2DimLst(templateModel.getModelId(), pageDimensionEntry.getDimension(), dimensionMember,
                                memberSet, null,varList);
                            continue;//变量维度直接跳过
                        }
                    }
                    // Expands the member by its scope under the resolved view, then drops members
                    // the user lacks permission for.
                    List<Member> members = modelCache.getMember(dimNumber, viewId, dimensionMember.getNumber(), dimensionMember.getScope());//非公司维度
                    if(members!=null&&!members.isEmpty()){
                        for (Member member : members) {
                            if (needCheckPerm && memberPerm.isNoperm(dimNumber, member.getNumber(), viewId)) {// 如果用户当前没有这个成员的权限
                                continue;
                            }
                            memberSet.add(member);
                        }
                    }
                    // In a report without a process, the variable's default member is appended
                    // after any members found by the lookup.
                    if(isReport && IDUtils.isNull(processId)&&isVar){
                        //如果没有流程，则需要变量默认值展示
                        Member member = TemplateVarUtil.getNewVarMember(templateModel.getModelId(), dimensionMember.getNumber(), dimNumber,varNumberNameMap,
                            modelCache);
                        if(member!=null){
                            memberSet.add(member);
                        }
                    }
                }
            }
            pagedim_boundary.put(dimNumber, memberSet);
        }
        //对审批过程单据内的维度成员过滤
        EbSpreadManagerHelper.replaceApproveBillDimMembers(pagedim_boundary, approveBillDimMembers);

        return pagedim_boundary;
    }

    public static Map<String, Map<String, String>> getDimVarMap(ITemplateModel templateModel, Long processId, String processType,
                                                                IBaseEntry modelObj) {
        // Process types other than REPORT, ANALYSIS and TASK get an empty map. For TASK, an
        // existing eb_taskprocess record with this id selects process values; otherwise values
        // come from the task list for this template.
        Map<String, Map<String, String>> varValus = Collections.emptyMap();//维度编码->（变量编码->变量值编码）
        if (ProcessTypeEnum.REPORT.getNumber().equals(processType) || ProcessTypeEnum.ANALYSIS.getNumber().equals(processType)) {//客户报表
            varValus = ReportVarUtil.getVarValues(processType, modelObj.getId(), processId, templateModel.getTemplateBaseInfo().getVarBase());
        } else if (ProcessTypeEnum.TASK.getNumber().equals(processType)) {//审批模版
            String formID = "eb_taskprocess";
            boolean exists = QueryServiceHelper.exists(formID, processId);
            if (exists) {
                //取流程数据
                varValus = ReportVarUtil.getVarValues(processType, modelObj.getId(), processId, templateModel.getTemplateBaseInfo().getVarBase());
            } else {
                //取任务数据
                varValus = ReportVarUtil.getVarValueByTaskList(modelObj.getId(), processId, templateModel.getTemplateBaseInfo().getId());
            }
        }
        return varValus;
    }

    private static void replaceApproveBillDimMembers(Map<String, Set<Member>> pagedim_boundary,
                                                     Map<String, List<Long>> approveBillDimMembers) {

        // 提审单据不为空
        if (approveBillDimMembers != null) {
            // Only dimensions present in both maps are narrowed, and others keep their full set.
            // Replacements are gathered first and applied after the loop, so the map is not
            // changed while it is iterated.
            Map<String, Set<Member>> replaceMap = new HashMap<>();
            for (Map.Entry<String, Set<Member>> pagedim : pagedim_boundary.entrySet()) {
                // 提审单据包含的维度
                if (approveBillDimMembers.containsKey(pagedim.getKey())) {
                    List<Long> billMemberIdList = approveBillDimMembers.get(pagedim.getKey());

                    // 取交集
                    Set<Member> members = pagedim.getValue();
                    Set<Member> commonPart = EbSpreadManagerHelper.getCommonPart(members, billMemberIdList);
                    replaceMap.put(pagedim.getKey(), commonPart);
                }
            }

            pagedim_boundary.putAll(replaceMap);
        }
    }

    /**
     * Keeps only members whose id is in ids, changing dimSet in place and returning it. For
     * example, ids {1,2,3} against [2,5] leave {2}, and an empty ids list leaves an empty set.
     */
    private static Set<Member> getCommonPart(Set<Member> dimSet, List<Long> ids) {
        // 转id
        List<Long> dimIds = dimSet.stream().map(BaseCache::getId).collect(Collectors.toList());
        dimIds.retainAll(ids);

        dimSet.removeIf(member -> !dimIds.contains(member.getId()));

        return dimSet;
    }

    public static void mergeRowColDimensionCross(ITemplateModel templateModel, IEbSpreadManager spreadManager) {
        int rowDims = spreadManager.getColpartitionDims().size();
        int colDims = spreadManager.getRowpartitionDims().size();

        // The corner cell is found by stepping back from the value-area start on the first sheet.
        // For example, a value area starting at (3,2) with 2 and 1 leaves a cell at (1,1) spanning
        // 2 rows and 1 column.
        int valueRowStart = spreadManager.getEbook().getSheet(0).getValueAreaRowStart();
        int valueColStart = spreadManager.getEbook().getSheet(0).getValueAreaColStart();

        // 显示属性时，计入属性维度
        if (spreadManager.isShowProperty()) {
            // Property counts are taken from the first column and row partitions only, and added
            // to the spans.
            IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
            List<RowColPartition> colPartitions = partitionSetting.getColPartition();
            List<RowColPartition> rowPartitions = partitionSetting.getRowPartition();

            // 获取属性个数
            int colPropertyCount = EbSpreadManagerHelper.getPropertyCount(colPartitions.get(0).getRowColDimensionEntries());
            int rowPropertyCount = EbSpreadManagerHelper.getPropertyCount(rowPartitions.get(0).getRowColDimensionEntries());
            rowDims += colPropertyCount;
            colDims += rowPropertyCount;

        }

        // The merge happens only with at least two header rows and one header column, and only if
        // the corner stays inside the sheet.
        if (rowDims > 1 && colDims > 0) {
            if (valueRowStart - rowDims >= 0 && valueColStart - colDims >= 0) {
                ECell cell = spreadManager.getEbook().getSheet(0).getECell(valueRowStart - rowDims, valueColStart - colDims);
                cell.setValue("  ");  // 空格占位
                cell.setSpanInfo(new ESpanInfo(rowDims, colDims));
            }
        }
    }

    /**
     * Sums the property entries of every dimension in the partition.
     */
    private static int getPropertyCount(List<IRowColDimensionEntry> dimEntrys) {
        int count = 0;
        for (IRowColDimensionEntry dimEntry : dimEntrys) {
            count += dimEntry.getDimension().getPropertyEntries().size();
        }
        return count;
    }

    public static void updateSysCurDimView(ITemplateModel templateModel,
                                           IEbSpreadManager spreadManager,
                                           Map<String, Long> sysCurViewMap) {
        // Templates without a system currency leave the manager unchanged. Manager types other
        // than the two handled below are also left unchanged.
        if (!TemplateModelHelper.hasSysCur(templateModel)) {
            return;
        }

        if (spreadManager instanceof EbSpreadManagerV2) {
            updateDynManager(templateModel, spreadManager, sysCurViewMap);
        } else if (spreadManager instanceof FixSpreadManager) {
            updateFixManager(templateModel, spreadManager, sysCurViewMap);
        }
    }

    private static void updateDynManager(ITemplateModel templateModel,
                                         IEbSpreadManager spreadManager,
                                         Map<String, Long> sysCurViewMap) {
        // For each row or column dimension that has a view in sysCurViewMap, every system-variable
        // member sets that view under the plain dimension number. The same view is also set under
        // the number joined by underscore to that member's part.
        Map<String, Collection<kd.epm.eb.common.model.Member>> rowColMemMap = templateModel.retrieveRowColMembersWithScope();
        if (MapUtils.isNotEmpty(rowColMemMap)) {
            for (Map.Entry<String, Collection<kd.epm.eb.common.model.Member>> entry : rowColMemMap.entrySet()) {
                String dimNumber = entry.getKey();
                Long viewId = sysCurViewMap.get(dimNumber);
                if (IDUtils.isEmptyLong(viewId)) {
                    continue;
                }

                Collection<kd.epm.eb.common.model.Member> members = entry.getValue();
                for (kd.epm.eb.common.model.Member member : members) {
                    if (TemplateVarCommonUtil.checkIsSysVar(member.getNumber(), member.getId(), member.getType())) {
                        spreadManager.getDimemsionViews().put(dimNumber, viewId);
                        spreadManager.getDimemsionViews().put(dimNumber + "_" + member.getPart(), viewId);
                    }
                }
            }
        }
    }

    private static void updateFixManager(ITemplateModel templateModel,
                                         IEbSpreadManager spreadManager,
                                         Map<String, Long> sysCurViewMap) {
        // Only areas whose row dims include Entity, have float infos, and have no fixed Entity
        // member in the Entity header column are changed.
        for (IMultiAreaSetting areaRange : templateModel.getAreaRanges()) {
            List<String> rowDims = areaRange.getRowdims();
            boolean hasEntity = rowDims.contains(SysDimensionEnum.Entity.getNumber());
            if (!hasEntity) {
                continue;
            }

            List<MultiAreaSetting.FloatInfo> floatInfos = areaRange.getFloatInfos();
            if (CollectionUtils.isEmpty(floatInfos)) {
                continue;
            }

            // If no row header is the Entity dimension, column 0 is checked.
            int entityIndex = 0;
            List<IHeaderInfo> rowHeaders = areaRange.getRowHeaders();
            for (int i = 0; i < rowHeaders.size(); i++) {
                IHeaderInfo headerInfo = rowHeaders.get(i);
                if (headerInfo != null && "Dimension".equals(headerInfo.getType())
                        && SysDimensionEnum.Entity.getNumber().equals(headerInfo.getNumber())) {
                    entityIndex = i;
                    break;
                }
            }

            boolean hasFixMember = false;
            // Any row whose cell at the Entity column carries a "number" user object counts as a
            // fixed member, and the whole area is skipped.
            for (List<ECell> list : areaRange.getAreaSheet().getTable()) {
                if (!CollectionUtils.isNotEmpty(list) || list.size() <= entityIndex) {
                    continue;
                }
                ECell cell = list.get(entityIndex);
                if (cell != null && cell.getUserObject() != null && cell.getUserObject("number") != null) {
                    hasFixMember = true;
                    break;
                }
            }
            if (hasFixMember) {
                continue;
            }

            // Records, per dimension, whether every member across this area's float partitions is
            // a system variable. Once a dimension is marked false it is skipped in later
            // partitions, so it stays false.
            Map<String, Boolean> dimAllSysVarMap = new HashMap<>(16);
            for (MultiAreaSetting.FloatInfo floatInfo : floatInfos) {
                for (IRowColDimensionEntry dimensionEntry : floatInfo.getPartition().getRowColDimensionEntries()) {
                    String dimNumber = dimensionEntry.getDimension().getNumber();

                    Long viewId = sysCurViewMap.get(dimNumber);
                    if (IDUtils.isEmptyLong(viewId)) {
                        continue;
                    }

                    boolean allSysVar = dimAllSysVarMap.computeIfAbsent(dimNumber, k -> true);
                    if (!allSysVar) {
                        continue;
                    }

                    for (IDimensionMember member : dimensionEntry.getMembers()) {
                        if (!TemplateVarCommonUtil.checkIsSysVar(member.getNumber(), member.getId(), member.getType())) {
                            allSysVar = false;
                            break;
                        }
                    }

                    dimAllSysVarMap.put(dimNumber, allSysVar);
                }
            }

            // Only dimensions whose members are all system variables get the view, keyed by the
            // dimension number joined by underscore to the area's start.
            dimAllSysVarMap.forEach((dimNumber, allSysVar) -> {
                Long viewId = sysCurViewMap.get(dimNumber);
                if (IDUtils.isEmptyLong(viewId)) {
                    return;
                }
                if (allSysVar) {
                    spreadManager.getDimemsionViews().put(dimNumber + "_" + areaRange.getAreaRangeStart(), viewId);
                }
            });

        }
    }
}
