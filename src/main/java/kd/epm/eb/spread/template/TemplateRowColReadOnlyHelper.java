/*
 * Builds and applies per-partition row and column member settings, read-only or hidden, for a
 * template. Setting pojos come from the page cache or are queried by template id.
 * getRowColReadOnlySettingMap turns them into a map from partition number to a list of
 * dimension-to-member-number sets. containMemberBoolean and isHiddenCombination test a cell's or a
 * combination's members against those sets, and the hidden-row, hidden-column and combination
 * filters build on them. When a template is copied, addRelatedDynReadOnlySet must run first to
 * collect cloned setting records by clone number, then saveRelatedReadOnlyConfig attaches and
 * saves them once the templates are saved. Other helpers prune settings whose members left the
 * partition scope and drop one partition's entries from two page cache keys.
 */
package kd.epm.eb.spread.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.template.MemberSettingTypeEnum;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.common.var.ReportVarUtil;
import kd.epm.eb.common.var.VarException;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 行列维度成员只读（隐藏）配置辅助类
 * 提供模板行列成员只读/隐藏配置的通用处理逻辑
 */
public class TemplateRowColReadOnlyHelper {

    /**
     * Used only to warn when a variable member cannot be resolved while the setting map is built;
     * that member is skipped.
     */
    private static final Log log = LogFactory.getLog(TemplateRowColReadOnlyHelper.class);

    /**
     * 清理指定分区的只读/隐藏设置缓存
     *
     * @param pageCache  页面缓存对象
     * @param partKey    分区编码
     */
    @SuppressWarnings("unchecked")
    public static void clearPartReadOnlyCache(IPageCache pageCache, String partKey){
        // A null cache or partition key leaves both cache keys untouched.
        if (pageCache == null || partKey == null){
            return;
        }

        // 获取 前端选择的  只读成员本地缓存
        String readOnlyInfo = pageCache.get("readonly_member_map");
        // If nothing is cached under the read-only key, nothing is removed, and the member setting
        // key is not rewritten either.
        if (readOnlyInfo == null){
            return;
        }

        // The cached value is a Base64-serialized list of setting pojos, and every pojo whose part
        // number equals partKey is dropped, whether read-only or hidden.
        List<TemplateRowColReadOnlySettingPojo> pojoList = (List<TemplateRowColReadOnlySettingPojo>) SerializationUtils.deSerializeFromBase64(readOnlyInfo);
        pojoList.removeIf(p -> partKey.equals(p.getPartNumber()));

        // The pruned list is written under both keys, so after this call the two keys hold the
        // same text even if they differed before.
        String serialized = SerializationUtils.serializeToBase64(pojoList);
        // 重新更新只读缓存
        pageCache.put("readonly_member_map" , serialized);
        // 同时更新成员设置缓存（与只读缓存为同一份数据）
        pageCache.put( "member_setting_map", serialized);
    }

    /**
     * 为克隆的模板添加关联的只读配置数据
     * <p>
     * 将源模板的行列只读配置克隆后收集到 map 中，供后续保存。
     * </p>
     *
     * @param toSaveReadOnlyObjMap 待保存的只读动态对象映射
     * @param sourceTemplate       来源模板
     * @param cloneobj             克隆的编码标识信息
     */
    public static void addRelatedDynReadOnlySet(Map<String, List<DynamicObject>> toSaveReadOnlyObjMap,
                                                DynamicObject sourceTemplate,
                                                DynamicObject cloneobj) {
        // The source template's setting record ids are fetched first. With none, the clone gets no
        // map entry at all, so saveRelatedReadOnlyConfig later skips it.
        List<Long> readOnlySetIds = TemplateProcessHelper.getReadOnlySettingIdsByTemplate(sourceTemplate.getLong("id"));
        if (CollectionUtils.isNotEmpty(readOnlySetIds)) {
            // The key is the clone's "number", because saveRelatedReadOnlyConfig matches saved
            // templates by that same field. A second call for the same number appends to the
            // existing list.
            List<DynamicObject> toSaveRelatedObjs = toSaveReadOnlyObjMap.get(cloneobj.getString("number"));
            if (toSaveRelatedObjs == null) {
                toSaveRelatedObjs = new ArrayList<>(16);
                toSaveReadOnlyObjMap.put(cloneobj.getString("number"), toSaveRelatedObjs);
            }

            // Records are loaded as eb_dyntempl_readonlymems entities by id, and null slots in the
            // returned array are skipped.
            DynamicObjectType readOnlySetType = EntityMetadataCache.getDataEntityType("eb_dyntempl_readonlymems");
            DynamicObject[] readOnlyDyns = BusinessDataServiceHelper.load(readOnlySetIds.toArray(new Object[readOnlySetIds.size()]), readOnlySetType);
            if (readOnlyDyns != null) {
                for (DynamicObject dynamicObject : readOnlyDyns) {
                    if (dynamicObject == null) {
                        continue;
                    }
                    // Only the clone is collected; its "template" reference is replaced later in
                    // saveRelatedReadOnlyConfig, once the saved template object exists.
                    toSaveRelatedObjs.add((DynamicObject) OrmUtils.clone(dynamicObject, true, true));
                }
            }
        }
    }

    /**
     * 保存关联的只读配置
     * <p>
     * 根据 save 操作返回的模板编码，为每个模板保存其关联的只读配置。
     * </p>
     *
     * @param savedTemplates       save 操作返回的已保存模板（DynamicObject 数组）
     * @param toSaveReadOnlyObjMap 待保存的只读动态对象映射
     */
    public static void saveRelatedReadOnlyConfig(Object[] savedTemplates,
                                                 Map<String, List<DynamicObject>> toSaveReadOnlyObjMap) {
        // A null result array or an empty map means there is nothing to save; the map itself must
        // not be null.
        if (savedTemplates == null || toSaveReadOnlyObjMap.isEmpty()) {
            return;
        }

        for (Object template : savedTemplates) {
            // Entries that are not DynamicObject are ignored, and each saved template is matched
            // to its collected clones by its "number".
            if (template instanceof DynamicObject) {
                List<DynamicObject> toSaveRelatedObjs = toSaveReadOnlyObjMap.get(((DynamicObject) template).getString("number"));
                if (toSaveRelatedObjs != null) {
                    for (DynamicObject relatedObj : toSaveRelatedObjs) {
                        // Every clone is pointed at the saved template before the whole list goes
                        // out in one save call per template.
                        relatedObj.set("template", template);
                    }
                    SaveServiceHelper.save(toSaveRelatedObjs.toArray(new DynamicObject[0]));
                }
            }
        }
    }

    /**
     * True when no pojo holds a non-empty condition list, including an empty input. For example,
     * [pojo with {}, pojo with {Entity: []}] gives true, and adding a pojo with {Account: [c1]}
     * gives false.
     */
    public static boolean checkIsEmpty(List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList){
        // 判断所有只读设置是否均为空
        for (TemplateRowColReadOnlySettingPojo readOnlySettingPojo : readOnlySettingPojoList) {
            Map<String, List<MemberCondition>> readOnlyInfoMap = readOnlySettingPojo.getReadOnlyInfoMap();
            if (MapUtils.isEmpty(readOnlyInfoMap)) {
                continue;
            }
            for (List<MemberCondition> memberConditionList : readOnlyInfoMap.values()) {
                if (!memberConditionList.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 校验只读配置中的成员是否仍然存在于维度成员列表中
     *
     * <p>
     * 遍历只读配置列表，对每个配置对应的分区维度成员条件，
     * 检查条件表中的成员是否仍在维度和数据范围内，
     * 剔除不存在的成员配置
     * </p>
     *
     * @param readOnlySettingPojoList 只读配置列表
     * @param partDimMemMap            分区对应的维度成员条件信息
     */
    public static void checkReadOnlyMemberQuote(List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList,
                                                Map<String, Map<String, List<MemberCondition>>> partDimMemMap) {
        // An explicit iterator lets whole pojos be removed during the loop without a
        // concurrent-modification failure.
        Iterator<TemplateRowColReadOnlySettingPojo> it = readOnlySettingPojoList.iterator();
        while (it.hasNext()) {
            TemplateRowColReadOnlySettingPojo pojo = it.next();
            String partNumber = pojo.getPartNumber();
            Long modelId = pojo.getModelId();

            // A pojo whose partition is no longer in partDimMemMap is removed entirely rather than
            // pruned.
            if (!partDimMemMap.containsKey(partNumber)) {
                it.remove();
                continue;
            }

            // 获取只读配置
            Map<String, List<MemberCondition>> readOnlyInfoMap = pojo.getReadOnlyInfoMap();
            // 所有维度成员条件
            Map<String, List<MemberCondition>> dimMemMap = partDimMemMap.get(partNumber);

            // For each dimension in the setting, the allowed numbers are the partition's own
            // conditions for that dimension, expanded through properties and ranges. If the
            // partition has no conditions for the dimension, the list stays empty, and every
            // non-variable condition of that dimension is removed.
            for (Map.Entry<String, List<MemberCondition>> entry : readOnlyInfoMap.entrySet()) {
                List<String> memberNumbers = new ArrayList<>();
                String dimNumber = entry.getKey();
                List<MemberCondition> optionalMemberConditions = dimMemMap.get(dimNumber);
                if (CollectionUtils.isNotEmpty(optionalMemberConditions)) {
                    memberNumbers.addAll(getMemberNumberByScopeAndProp(modelId, dimNumber, optionalMemberConditions));
                }

                List<MemberCondition> conditions = entry.getValue();
                // Variable conditions are kept whatever their number, since
                // getRowColReadOnlySettingMap resolves them later. Others must be in the expanded
                // scope. For example, if the scope expands to [A, A1, A2], a setting of [A1, B]
                // keeps only A1.
                conditions.removeIf(c -> !c.isVariable() && !memberNumbers.contains(c.getNumber()));
                entry.setValue(conditions);

            }

        }

    }

    /**
     * 根据范围和属性获取符合条件的成员编码
     * <p>
     * 遍历维度条件列表，根据条件类型（属性选择或成员选择），
     * 从模型缓存中查询符合条件的成员，
     * 并返回所有符合条件的成员编码集合。
     * </p>
     *
     * @param modelId       模型ID
     * @param dimNumber     维度编码
     * @param conditions    维度条件列表
     * @return 符合条件的成员编码集合
     */
    public static List<String> getMemberNumberByScopeAndProp(Long modelId, String dimNumber, List<MemberCondition> conditions){
        // Each condition's numbers are collected into a set before being appended. A number
        // reached by two conditions therefore appears twice in the returned list.
        List<String> result = new ArrayList<>(16);
        // Both caches are fetched once for the model and reused for every condition.
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        for (MemberCondition condition : conditions) {
            // The condition's view id narrows the lookup in both the property and the member
            // branch.
            Long viewIdLong = condition.getViewIdLong();
            if (condition.isProp()){
                Long propId = condition.getId();
                // The first lookup passes the condition id straight in as the property value. If
                // that finds nothing, the id is treated as a property id, the value is resolved by
                // the condition number, and the lookup runs again with that value's id; a number
                // with no such value adds nothing.
                List<Member> propertyMemberSort = memberPropCache.getMembersByPropValues(modelCacheHelper.getDimension(dimNumber).getId(), viewIdLong,
                        propId);
                if (CollectionUtils.isEmpty(propertyMemberSort)) {
                    CustomProperty property = memberPropCache.getProperty(propId);
                    if (property != null) {
                        CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(dimNumber, property.getNumber(), condition.getNumber());
                        if (propertyValue != null) {
                            propertyMemberSort = memberPropCache.getMembersByPropValues(modelCacheHelper.getDimension(dimNumber).getId(), viewIdLong,
                                    propertyValue.getId());
                        }
                    }
                }
                // A property condition that still matches no members after the fallback adds
                // nothing.
                if (CollectionUtils.isNotEmpty(propertyMemberSort)){
                    result.addAll(propertyMemberSort.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                }
            } else {
                // Non-property conditions expand the named member by the condition's range.
                // getRange must hold an integer string, or Integer.parseInt throws
                // NumberFormatException.
                List<Member> members = modelCacheHelper.getMember(dimNumber, viewIdLong, condition.getNumber(), Integer.parseInt(condition.getRange()));
                result.addAll(members.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
            }
        }
        return result;
    }

    /**
     * 获取行列维度成员只读设置映射
     * <p>
     * 根据模型缓存辅助类和模板行列只读设置pojo列表，
     * 构建出用于只读判断的行列只读设置映射结构。
     * </p>
     *
     * @param modelCacheHelper                  模型缓存辅助类
     * @param templateRowColReadOnlySettingPojoList         模板行列只读/隐藏设置pojo列表
     * @return 行列只读设置映射，key为模板分区编码，value为该分区下的只读设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColReadOnlySettingMap(IModelCacheHelper modelCacheHelper,
                                                                                         List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList){
        // With no type filter, read-only and hidden settings are merged into one map, and variable
        // conditions are looked up by their own number.
        return getRowColReadOnlySettingMap( modelCacheHelper, templateRowColReadOnlySettingPojoList, null);
    }

    /**
     * 获取行列维度成员只读设置映射（按设置类型过滤）
     * <p>
     * 根据模型缓存辅助类、模板行列只读/隐藏设置pojo列表，
     * 构建出用于判断的行列只读/隐藏设置映射结构。
     * </p>
     * <p>
     * 当 {@code settingType} 不为 null 时，仅处理 {@code settingType} 枚举值与给定枚举值一致的配置项。
     * 其中 pojo 的 {@code settingType} 枚举值为 null 视为只读（{@link MemberSettingTypeEnum#READONLY}）。
     * </p>
     *
     * @param modelCacheHelper                  模型缓存辅助类
     * @param templateRowColReadOnlySettingPojoList         模板行列只读/隐藏设置pojo列表
     * @param settingType                       设置类型（只读/隐藏），为 null 时返回所有类型
     * @return 行列只读/隐藏设置映射，key为模板分区编码，value为该分区下的只读/隐藏设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColReadOnlySettingMap(IModelCacheHelper modelCacheHelper,
                                                                                         List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList, MemberSettingTypeEnum settingType){
        // Filters by type but resolves no variables, so a variable condition only survives if its
        // literal number exists as a member.
        return getRowColReadOnlySettingMap( modelCacheHelper, templateRowColReadOnlySettingPojoList, settingType, null, null);
    }

    /**
     * 获取行列维度成员只读设置映射（支持变量成员解析）
     * <p>
     * 根据模型缓存辅助类、模板行列只读/隐藏设置pojo列表，
     * 构建出用于判断的行列只读/隐藏设置映射结构。
     * </p>
     * <p>
     * 当 {@code settingType} 不为 null 时，仅处理 {@code settingType} 枚举值与给定枚举值一致的配置项。
     * 其中 pojo 的 {@code settingType} 枚举值为 null 视为只读（{@link MemberSettingTypeEnum#READONLY}）。
     * </p>
     * <p>
     * 当 {@code varValues} 和 {@code modelId} 不为空时，解析变量成员为实际业务成员，并存入实际业务成员的编码。
     * </p>
     * <p>
     * 单次变量解析异常仅记录警告日志并跳过该成员。
     * </p>
     *
     * @param modelCacheHelper           模型缓存辅助类
     * @param templateRowColReadOnlySettingPojoList 模板行列只读/隐藏设置pojo列表
     * @param settingType                设置类型（只读/隐藏），为 null 时返回所有类型
     * @param varValues                  变量值映射，可为null
     * @param modelId                    模型ID，可为null
     * @return 行列只读/隐藏设置映射，key为模板分区编码，value为该分区下的只读/隐藏设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColReadOnlySettingMap(IModelCacheHelper modelCacheHelper,
                                                                                         List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList, MemberSettingTypeEnum settingType,
                                                                                         Map<String, Map<String, String>> varValues, Long modelId){
        // A null or empty list yields Collections.emptyMap, which is immutable, so callers must
        // not add to the result.
        if (CollectionUtils.isEmpty(templateRowColReadOnlySettingPojoList)) {
            return Collections.emptyMap();
        }
        Map<String, List<Map<String,Set<String>>>> resultMap = new HashMap<>(16);
        for (TemplateRowColReadOnlySettingPojo pojo : templateRowColReadOnlySettingPojoList) {
            // When a filter is given, a pojo with no type counts as READONLY. So a HIDDEN request
            // skips it, while a READONLY request keeps it.
            if (settingType != null) {
                MemberSettingTypeEnum pojoSettingType = pojo.getSettingType();
                // null 视为只读
                MemberSettingTypeEnum effectiveType = pojoSettingType == null ? MemberSettingTypeEnum.READONLY : pojoSettingType;
                if (effectiveType != settingType) {
                    continue;
                }
            }
            Map<String, List<MemberCondition>> readOnlyInfoMap = pojo.getReadOnlyInfoMap();
            // Pojos with no conditions or a blank part number contribute nothing, because the part
            // number becomes the result key.
            if (MapUtils.isEmpty(readOnlyInfoMap) || StringUtils.isBlank(pojo.getPartNumber())){
                continue;
            }

            // Each pojo becomes its own entry in the partition's list. Two pojos for one partition
            // are therefore separate alternatives in the matching methods, and their member sets
            // are never merged.
            Map<String,Set<String>> dimAndMemberMap = new HashMap<>(16);
            for (Map.Entry<String, List<MemberCondition>> entry : readOnlyInfoMap.entrySet()){
                String dimNumber = entry.getKey();
                List<MemberCondition> memberConditionList = entry.getValue();
                if (CollectionUtils.isEmpty(memberConditionList)) {
                    continue;
                }
                Set<String> memberStringSet = new HashSet<>(16);
                for (MemberCondition memberCondition : memberConditionList){
                    String memberNumber = memberCondition.getNumber();
                    // 解析变量成员为实际成员编码
                    if (memberCondition.isVariable() && MapUtils.isNotEmpty(varValues) && modelId != null) {
                        try {
                            memberNumber = ReportVarUtil.transVarNumToRealNum(modelId, dimNumber, memberNumber, varValues,
                                    ResManager.loadKDString("隐藏成员变量解析", "TemplateRowColReadOnlyHelper_01", "epm-eb-spread"));
                        } catch (VarException e) {
                            // 单次变量解析异常仅记录警告日志，跳过该成员
                            log.warn("隐藏成员变量解析失败，跳过该成员。维度：{}，变量：{}，原因：{}", dimNumber, memberCondition.getNumber(), e.getMessage());
                            continue;
                        }
                    }

                    // Members the cache cannot find for the view are dropped silently. The stored
                    // value is the number held by the cached member.
                    Member member = modelCacheHelper.getMember(dimNumber,memberCondition.getViewIdLong(), memberNumber);
                    if (member !=null ){
                        memberStringSet.add(member.getNumber());
                    }
                }
                // A dimension with no resolved members is left out. A pojo whose members all
                // vanish therefore adds no entry.
                if (!memberStringSet.isEmpty()) {
                    dimAndMemberMap.put(dimNumber,memberStringSet);
                }
            }

            if (!dimAndMemberMap.isEmpty()) {
                // The resulting shape is, for example, {K: [{Account: {A1, A2}, Entity: {E1}},
                // {Account: {A3}}]} for a partition number K with two pojos.
                resultMap.computeIfAbsent(pojo.getPartNumber(), k -> new ArrayList<>()).add(dimAndMemberMap);
            }

        }
        return resultMap;
    }

    /**
     * 根据模板ID获取行列维度只读设置映射
     * <p>
     * 根据模板ID查询出模板行列只读设置pojo数据，
     * 然后构建出用于只读判断的行列只读设置映射结构。
     * </p>
     *
     * @param modelCacheHelper 模型缓存辅助类
     * @param templateIdLong   模板ID
     * @return 行列只读设置映射，key为模板分区编码，value为该分区下的只读设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColReadOnlySettingMap(IModelCacheHelper modelCacheHelper, Long templateIdLong){
        // Any id that ObjUtils.nullOrZero rejects returns the immutable empty map without a query.
        if (ObjUtils.nullOrZero(new Long[]{templateIdLong})) {
            return Collections.emptyMap();
        }
        // No type filter is applied here, so the returned map mixes read-only and hidden settings
        // of the template.
        List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList =
                TemplateProcessHelper.queryReadOnlySettingPojoList(templateIdLong);
        return getRowColReadOnlySettingMap( modelCacheHelper, templateRowColReadOnlySettingPojoList);
    }


    /**
     * 获取行列维度成员隐藏设置映射
     * <p>
     * 根据模型缓存辅助类和模板行列隐藏设置pojo列表，
     * 构建出用于隐藏判断的行列隐藏设置映射结构。
     * </p>
     *
     * @param modelCacheHelper                  模型缓存辅助类
     * @param templateRowColReadOnlySettingPojoList         模板行列隐藏设置pojo列表
     * @return 行列隐藏设置映射，key为模板分区编码，value为该分区下的隐藏设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColHiddenSettingMap(IModelCacheHelper modelCacheHelper,
                                                                                         List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList){
        // Hidden settings only, with no variable resolution; read-only and untyped pojos are
        // skipped.
        return getRowColReadOnlySettingMap( modelCacheHelper, templateRowColReadOnlySettingPojoList, MemberSettingTypeEnum.HIDDEN);
    }

    /**
     * 获取行列维度成员隐藏设置映射（支持变量成员解析）
     * <p>
     * 根据模型缓存辅助类、模板行列隐藏设置pojo列表，
     * 构建出用于判断的行列隐藏设置映射结构。
     * </p>
     * <p>
     * 当 {@code varValues} 和 {@code modelId} 不为空时，解析变量成员为实际业务成员，并存入实际业务成员的编码。
     * </p>
     * <p>
     * 单次变量解析异常仅记录警告日志并跳过该成员。
     * </p>
     *
     * @param modelCacheHelper           模型缓存辅助类
     * @param templateRowColReadOnlySettingPojoList 模板行列隐藏设置pojo列表
     * @param varValues                  变量值映射，可为null
     * @param modelId                    模型ID，可为null
     * @return 行列隐藏设置映射，key为模板分区编码，value为该分区下的隐藏设置列表
     */
    public static Map<String, List<Map<String,Set<String>>>> getRowColHiddenSettingMap(IModelCacheHelper modelCacheHelper,
                                                                                         List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList,
                                                                                         Map<String, Map<String, String>> varValues, Long modelId){
        // Hidden settings only, with variable members resolved through varValues when varValues is
        // non-empty and modelId is set.
        return getRowColReadOnlySettingMap( modelCacheHelper, templateRowColReadOnlySettingPojoList, MemberSettingTypeEnum.HIDDEN, varValues, modelId);
    }

    /**
     * 判断行列设置映射中配置结构里的成员是否是该行列对应的成员
     *
     * @param rowColReadOnlySettingMap 行列设置映射
     * @param rowColNumberString       行列编码
     * @param dimMap                   维度及成员映射
     * @return 是否命中设置
     */
    public static boolean containMemberBoolean(Map<String, List<Map<String, Set<String>>>> rowColReadOnlySettingMap,
                                               String rowColNumberString,
                                               Map<String, CellDimMember> dimMap) {
        // Missing settings, a blank partition number or an empty cell map all count as no match.
        if (MapUtils.isEmpty(rowColReadOnlySettingMap) || StringUtils.isBlank(rowColNumberString) || MapUtils.isEmpty(dimMap)) {
            return false;
        }

        // Only the settings of this one partition are consulted; other partitions' entries never
        // match.
        List<Map<String, Set<String>>> settingList = rowColReadOnlySettingMap.get(rowColNumberString);
        if (CollectionUtils.isEmpty(settingList)) {
            return false;
        }

        // A setting matches when every dimension it shares with the cell contains the cell's
        // member, and at least one dimension is shared; any single matching setting is enough.
        // Setting dimensions the cell lacks are ignored. For example, setting {Account: {A1},
        // Entity: {E1}} matches cell {Account: A1} but not cell {Account: A1, Entity: E2}.
        for (Map<String, Set<String>> dimAndMemberMap : settingList) {
            boolean matchAllDims = true;
            boolean hasMatch = false;
            for (Map.Entry<String, CellDimMember> entry : dimMap.entrySet()) {
                CellDimMember cellDimMember = entry.getValue();
                // A null cell member is skipped rather than treated as a mismatch.
                if (cellDimMember == null) {
                    continue;
                }

                Set<String> memberNumberSet = dimAndMemberMap.get(entry.getKey());
                if (CollectionUtils.isEmpty(memberNumberSet)) {
                    continue;
                }

                // hasMatch stops a setting that shares no dimension with the cell from matching
                // every cell.
                hasMatch = true;
                if (!memberNumberSet.contains(cellDimMember.getDimMemberNumber())) {
                    matchAllDims = false;
                    break;
                }
            }

            if (hasMatch && matchAllDims) {
                return true;
            }

        }

        return false;
    }

    /**
     * 过滤维度成员组合，移除命中隐藏设置的组合
     *
     * @param memberCombinations 维度成员组合列表
     * @param hiddenSettingMap   行列隐藏设置映射
     * @param rowColNumber       当前分区对应的行列编码
     * @param dimNumbers         组合中对应的维度编码顺序列表
     * @return 过滤后的组合列表
     */
    public static List<List<Member>> filterHiddenCombinations(List<List<Member>> memberCombinations,
                                                              Map<String, List<Map<String, Set<String>>>> hiddenSettingMap,
                                                              String rowColNumber,
                                                              List<String> dimNumbers) {
        // On any empty input, or when this partition has no settings, the same list instance is
        // returned; only real filtering builds a new list.
        if (CollectionUtils.isEmpty(memberCombinations)
                || MapUtils.isEmpty(hiddenSettingMap)
                || StringUtils.isBlank(rowColNumber)
                || CollectionUtils.isEmpty(dimNumbers)) {
            return memberCombinations;
        }

        List<Map<String, Set<String>>> settingList = hiddenSettingMap.get(rowColNumber);
        if (CollectionUtils.isEmpty(settingList)) {
            return memberCombinations;
        }

        // Surviving combinations keep their original order.
        List<List<Member>> result = new ArrayList<>(memberCombinations.size());
        for (List<Member> combination : memberCombinations) {
            Map<String, String> dimMemNumberMap = new HashMap<>(dimNumbers.size());
            // Dimension i is paired with member i, and any extra entries in the longer of the two
            // lists are ignored.
            for (int i = 0; i < dimNumbers.size() && i < combination.size(); i++) {
                dimMemNumberMap.put(dimNumbers.get(i), combination.get(i).getNumber());
            }

            // A combination is kept only when no hidden setting matches it.
            if (!isHiddenCombination(settingList, dimMemNumberMap)) {
                result.add(combination);
            }
        }

        return result;
    }

    /**
     * 判断某个组合是否命中隐藏设置
     *
     * @param settingList   隐藏设置列表，每个元素为一组维度到成员集合的映射
     * @param dimMemNumberMap 当前组合的维度到成员编码映射
     * @return 是否命中隐藏设置
     */
    public static boolean isHiddenCombination(List<Map<String, Set<String>>> settingList,
                                              Map<String, String> dimMemNumberMap) {
        // This is stricter than containMemberBoolean: a setting dimension missing from the
        // combination fails that setting, while extra combination dimensions are ignored. For
        // example, setting {Account: {A1}, Entity: {E1}} does not hide {Account: A1}, but does
        // hide {Account: A1, Entity: E1, Period: P1}.
        for (Map<String, Set<String>> dimAndMemberMap : settingList) {
            boolean matchAllDims = true;
            boolean hasMatch = false;
            for (Map.Entry<String, Set<String>> entry : dimAndMemberMap.entrySet()) {
                Set<String> memberNumberSet = entry.getValue();
                // Empty member sets are skipped, so a setting made only of empty sets never
                // matches, because hasMatch stays false.
                if (CollectionUtils.isEmpty(memberNumberSet)) {
                    continue;
                }

                String memNum = dimMemNumberMap.get(entry.getKey());
                if (memNum == null) {
                    matchAllDims = false;
                    break;
                }

                hasMatch = true;
                if (!memberNumberSet.contains(memNum)) {
                    matchAllDims = false;
                    break;
                }
            }

            if (hasMatch && matchAllDims) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取需要隐藏的行索引列表
     *
     * @param hiddenSettingMap              行列隐藏设置映射
     * @param rowpartitionDimMems           每一行的行维度对应的维度成员列表
     * @param rowpartitionDims              行维度编码顺序列表
     * @param rowPartitionList              所有行分区
     * @param valueAreaRowStart             数据区域单元格起始行索引
     * @param maxRow                        结束行索引（不含）
     * @return 需要隐藏的行索引列表，按降序排序
     */
    public static List<Integer> getHiddenRowIndexes(Map<String, List<Map<String, Set<String>>>> hiddenSettingMap,
                                                     List<List<CellDimMember>> rowpartitionDimMems,
                                                     List<String> rowpartitionDims,
                                                     List<RowColPartition> rowPartitionList,
                                                     int valueAreaRowStart,
                                                     int maxRow) {
        // Missing settings, row members or partitions mean no row is hidden.
        if (MapUtils.isEmpty(hiddenSettingMap)
                || CollectionUtils.isEmpty(rowpartitionDimMems)
                || CollectionUtils.isEmpty(rowPartitionList)) {
            return Collections.emptyList();
        }

        // 检查隐藏设置是否包含行分区
        boolean containRow = hiddenSettingMap.keySet().stream()
                .anyMatch(k -> k.startsWith("r"));
        if (!containRow) {
            return Collections.emptyList();
        }

        // 隐藏行索引
        List<Integer> hiddenRows = new LinkedList<>();
        // Rows run over [valueAreaRowStart, maxRow), indexed absolutely, so rowpartitionDimMems
        // must have at least maxRow entries.
        for (int row = valueAreaRowStart; row < maxRow; row++) {
            // 行对应的维度成员顺序列表
            List<CellDimMember> dimMemList = rowpartitionDimMems.get(row);
            if (CollectionUtils.isEmpty(dimMemList)) {
                continue;
            }

            // 行维度成员映射
            Map<String, CellDimMember> rowDimMap = new LinkedHashMap<>(dimMemList.size());
            // Dimension codes are paired by position. rowpartitionDims needs at least as many
            // entries as each row's member list, or get throws.
            for (int i = 0; i < dimMemList.size(); i++) {
                rowDimMap.put(rowpartitionDims.get(i), dimMemList.get(i));
            }
            if (MapUtils.isEmpty(rowDimMap)) {
                continue;
            }

            // 获取行分区编码对应的成员
            CellDimMember partCdm = LambdaUtils.getTarget(rowDimMap.values(),
                    item -> item != null
                            && StringUtils.isNotEmpty(item.getPartition())
                            && item.getPartition().startsWith("r"));
            if (partCdm == null) {
                continue;
            }

            // 解析行分区索引值
            Integer idx = Convert.toInt(partCdm.getPartition().replace("r", ""));
            // 根据分区索引值获取分区对象
            RowColPartition rowColPartition = LambdaUtils.getIndexTarget(rowPartitionList, idx);
            if (rowColPartition == null) {
                continue;
            }

            // The partition's row-col number is the key into hiddenSettingMap, matching the part
            // numbers stored by getRowColReadOnlySettingMap.
            String readOnlyRowColNumber = rowColPartition.getRowColNumber();
            // 行维度成员命中隐藏设置则隐藏该行
            boolean containMemberBoolean = containMemberBoolean(hiddenSettingMap, readOnlyRowColNumber, rowDimMap);
            if (containMemberBoolean) {
                hiddenRows.add(row);
            }
        }

        // 降序排列
        return hiddenRows.stream()
                .sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());
    }

    /**
     * 获取需要隐藏的列索引列表
     *
     * @param hiddenSettingMap              行列隐藏设置映射
     * @param colpartitionDimMems           每一列的列维度对应的维度成员列表
     * @param colpartitionDims              列维度编码顺序列表
     * @param colPartitionList              所有列分区
     * @param valueAreaColStart             数据区域单元格起始列索引
     * @param maxCol                        结束列索引（不含）
     * @return 需要隐藏的列索引列表，按降序排序
     */
    public static List<Integer> getHiddenColIndexes(Map<String, List<Map<String, Set<String>>>> hiddenSettingMap,
                                                     List<List<CellDimMember>> colpartitionDimMems,
                                                     List<String> colpartitionDims,
                                                     List<RowColPartition> colPartitionList,
                                                     int valueAreaColStart,
                                                     int maxCol) {
        // Mirrors getHiddenRowIndexes for columns; missing settings, column members or partitions
        // mean no column is hidden.
        if (MapUtils.isEmpty(hiddenSettingMap)
                || CollectionUtils.isEmpty(colpartitionDimMems)
                || CollectionUtils.isEmpty(colPartitionList)) {
            return Collections.emptyList();
        }

        // 检查隐藏设置是否包含列分区
        boolean containCol = hiddenSettingMap.keySet().stream()
                .anyMatch(k -> k.startsWith("c"));
        if (!containCol) {
            return Collections.emptyList();
        }

        // 隐藏列索引
        List<Integer> hiddenCols = new LinkedList<>();
        // Columns are indexed absolutely, so colpartitionDimMems must have at least maxCol
        // entries.
        for (int col = valueAreaColStart; col < maxCol; col++) {
            // 列对应的维度成员顺序列表
            List<CellDimMember> dimMemList = colpartitionDimMems.get(col);
            if (CollectionUtils.isEmpty(dimMemList)) {
                continue;
            }

            // 列维度成员映射
            Map<String, CellDimMember> colDimMap = new LinkedHashMap<>(dimMemList.size());
            // colpartitionDims must cover each column's member list by position, or get throws.
            for (int i = 0; i < dimMemList.size(); i++) {
                colDimMap.put(colpartitionDims.get(i), dimMemList.get(i));
            }
            if (MapUtils.isEmpty(colDimMap)) {
                continue;
            }

            // 获取列分区编码对应的成员
            CellDimMember partCdm = LambdaUtils.getTarget(colDimMap.values(),
                    item -> item != null
                            && StringUtils.isNotEmpty(item.getPartition())
                            && item.getPartition().startsWith("c"));
            if (partCdm == null) {
                continue;
            }

            // 解析列分区索引值
            Integer idx = Convert.toInt(partCdm.getPartition().replace("c", ""));
            // 根据分区索引值获取分区对象
            RowColPartition rowColPartition = LambdaUtils.getIndexTarget(colPartitionList, idx);
            if (rowColPartition == null) {
                continue;
            }

            String readOnlyRowColNumber = rowColPartition.getRowColNumber();
            // 列维度成员命中隐藏设置则隐藏该列
            boolean containMemberBoolean = containMemberBoolean(hiddenSettingMap, readOnlyRowColNumber, colDimMap);
            if (containMemberBoolean) {
                hiddenCols.add(col);
            }
        }

        // 降序排列
        return hiddenCols.stream()
                .sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());
    }

}
