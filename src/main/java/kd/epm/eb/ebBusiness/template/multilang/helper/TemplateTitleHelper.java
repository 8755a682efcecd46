/*
 * Keeps the multilingual prefix and suffix texts of fixed dynamic titles in a page cache for each
 * template. It also saves them to the database, applies them to a template model, copies them
 * between templates, and recalculates ranges such as B2:D5 when columns are inserted or deleted. A
 * TemplateDynTitleContext holding TemplateTitleLangCoreDto entries is serialized to Base64 under
 * one page-cache key. The editing methods deserialize it, change that copy, mark it changed and
 * put it back, because a change to the deserialized object never reaches the stored string.
 * saveToDb turns the entries into TemplateTitleLangDto rows by matching title numbers against the
 * area settings. The apply methods overwrite FixTemplateDynTitle prefixes and suffixes by the same
 * number match.
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.ebBusiness.template.multilang.context.TemplateDynTitleContext;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangDto;
import kd.epm.eb.ebBusiness.template.multilang.service.TemplateTitleBusinessService;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynLocalStringTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitleReturnPojo;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * All members are static. The page cache is the only state shared between calls, and every method
 * that touches it uses the key "TEMPLATE_DYN_TITLE_CONTEXT".
 */
public class TemplateTitleHelper {

    /**
     * Builds a fresh context from the database and stores it in the cache, replacing any context
     * already there. The returned context is never null.
     */
    public static TemplateDynTitleContext initTemplateTitleContext(IPageCache pageCache, Long modelIdLong, Long templateIdLong) {
        TemplateDynTitleContext templateDynTitleContext = new TemplateDynTitleContext();

        // If either id is null or zero, the context is cached with no entry list, so readers must
        // handle a null list.
        if(ObjUtils.notNullOrZero(modelIdLong) && ObjUtils.notNullOrZero(templateIdLong)){
            templateDynTitleContext.setTemplateTitleLangDtoList(TemplateTitleBusinessService.getInstance().loadFixTemplateDynLocalStringTitleList(modelIdLong, templateIdLong));
        }
        // Caching happens even when nothing was loaded, so later getOrCreate calls hit the cache
        // instead of querying again.
        return cacheTemplateDynTitleContext(pageCache, templateDynTitleContext);
    }

    /**
     * Returns null when nothing has been cached yet. Each call deserializes a new object, so
     * changes to the result are not seen by the cache until cacheTemplateDynTitleContext is
     * called.
     */
    public static TemplateDynTitleContext getTemplateDynTitleContextCache(IPageCache pageCache) {
        String contentString = pageCache.get("TEMPLATE_DYN_TITLE_CONTEXT");
        if(StringUtils.isBlank(contentString)) {
            return null;
        }

        // The cast assumes only cacheTemplateDynTitleContext has written this key.
        return (TemplateDynTitleContext) SerializationUtils.deSerializeFromBase64(contentString);
    }

    /**
     * Serializes the whole context, so the latest state overwrites the previous one. A null
     * context is neither stored nor removed.
     */
    public static TemplateDynTitleContext cacheTemplateDynTitleContext(IPageCache pageCache, TemplateDynTitleContext templateDynTitleContext) {
        if(templateDynTitleContext == null) {
            return null;
        }

        pageCache.put("TEMPLATE_DYN_TITLE_CONTEXT", SerializationUtils.serializeToBase64(templateDynTitleContext));

        return templateDynTitleContext;
    }

    /**
     * Database access happens only on a cache miss. Once any context is cached, later calls ignore
     * the ids passed in.
     */
    public static TemplateDynTitleContext getOrCreateTemplateDynTitleContextCache(IPageCache pageCache, Long modelIdLong, Long templateIdLong) {
        TemplateDynTitleContext templateDynTitleContext = getTemplateDynTitleContextCache(pageCache);
        if(templateDynTitleContext != null) {
            return templateDynTitleContext;
        }

        //先查询数据库，再设置到缓存
        return initTemplateTitleContext(pageCache, modelIdLong, templateIdLong);
    }


    /**
     * Returns a list that lines up by index with fixTemplateDynTitleList. Each position holds the
     * local-string title for that number, or null when the number is blank or has no cached entry.
     */
    public static List<FixTemplateDynLocalStringTitle> getFixTemplateDynLocalStringTitleList(
            IPageCache pageCache, Long modelIdLong, Long templateIdLong, List<FixTemplateDynTitle> fixTemplateDynTitleList) {

        // The context is loaded and cached before the empty-input check, so even an empty request
        // fills the cache.
        TemplateDynTitleContext templateDynTitleContext = getOrCreateTemplateDynTitleContextCache(pageCache, modelIdLong, templateIdLong);
        if(CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
            return Collections.emptyList();
        }
        // The list is null when the context was built with a null or zero id.
        if(CollectionUtils.isEmpty(templateDynTitleContext.getTemplateTitleLangDtoList())) {
            return Collections.emptyList();
        }

        // If two entries share a number, the merge function keeps the first. For example, entries
        // X1 then X1 give the earlier X1.
        Map<String, TemplateTitleLangCoreDto> templateTitleLangDtoMap = templateDynTitleContext.getTemplateTitleLangDtoList()
                .stream().collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));

        // Every input title adds exactly one element, so the output length always equals the input
        // length.
        List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList = new ArrayList<>(16);

        for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
            // A null is added instead of skipping so that positions still match the input list.
            if(StringUtils.isBlank(fixTemplateDynTitle.getNumberString())) {
                fixTemplateDynLocalStringTitleList.add(null);
                continue;
            }

            TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangDtoMap.get(fixTemplateDynTitle.getNumberString());
            if(templateTitleLangCoreDto == null) {
                fixTemplateDynLocalStringTitleList.add(null);
                continue;
            }

            // Only the texts are copied; the number is not carried into the result.
            fixTemplateDynLocalStringTitleList.add(convertToFixTemplateDynLocalStringTitle(templateTitleLangCoreDto));
        }

        return fixTemplateDynLocalStringTitleList;
    }

    /**
     * Copies just the prefix and suffix locale strings. Any other field of the new title keeps the
     * value the constructor gave it.
     */
    public static FixTemplateDynLocalStringTitle convertToFixTemplateDynLocalStringTitle(TemplateTitleLangCoreDto templateTitleLangCoreDto) {
        FixTemplateDynLocalStringTitle fixTemplateDynLocalStringTitle = new FixTemplateDynLocalStringTitle();
        fixTemplateDynLocalStringTitle.setPreTextLocaleString(templateTitleLangCoreDto.getPreTextLocaleString());
        fixTemplateDynLocalStringTitle.setSufTextLocaleString(templateTitleLangCoreDto.getSufTextLocaleString());
        return fixTemplateDynLocalStringTitle;
    }

    /**
     * Replaces the cached entries of the old titles with those of the new titles. Entries are
     * removed by every non-blank old number, and one entry is then appended for each new title.
     * For example, cached A and B, old titles B, and new titles B2 and C leave A, B2 and C. The
     * context is marked changed even if nothing differs, so the next saveToDb rewrites the
     * database.
     */
    public static void updateCache(IPageCache pageCache, FixTemplateDynTitleReturnPojo fixTemplateDynTitleReturnPojo, List<FixTemplateDynTitle> oldFixTemplateDynTitleList) {
        // Without a cached context nothing is recorded. The caller must have loaded the context
        // first, for example through getOrCreateTemplateDynTitleContextCache.
        TemplateDynTitleContext templateDynTitleContextCache = getTemplateDynTitleContextCache(pageCache);
        if(templateDynTitleContextCache == null){
            return;
        }
        //有变化
        templateDynTitleContextCache.setChangedBoolean(true);
        //删除 oldFixTemplateDynTitleList对应的
        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();
        // Both lists must be non-empty for the filtering step. Otherwise the cached list is kept
        // as it is, possibly null.
        if(CollectionUtils.isNotEmpty(oldFixTemplateDynTitleList) && CollectionUtils.isNotEmpty(templateDynTitleContextCache.getTemplateTitleLangDtoList())){
            //删除oldFixTemplateDynTitleList对应的
            Set<String> oldNumberStringSet = oldFixTemplateDynTitleList.stream().map(FixTemplateDynTitle::getNumberString).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
            // The filtered list replaces the context's list. The local variable then points to
            // that same list, so the addAll below goes into the context.
            templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList().stream().filter(item -> !oldNumberStringSet.contains(item.getNumberString())).collect(Collectors.toList());
            templateDynTitleContextCache.setTemplateTitleLangDtoList(templateTitleLangCoreDtoList);
        }

        List<FixTemplateDynTitle> fixTemplateDynTitleList = fixTemplateDynTitleReturnPojo.getFixTemplateDynTitleList();
        // With no new titles, the removal and the changed flag are still written back before
        // returning.
        if(CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
            cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
            return;
        }

        List<TemplateTitleLangCoreDto> cacheTemplateTitleLangCoreDtoList = new ArrayList<>(fixTemplateDynTitleList.size());
        // The local-string list is read by the same index as the title list. The two may differ in
        // length, and the lookup below is left to decide what a missing index gives.
        List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList = fixTemplateDynTitleReturnPojo.getFixTemplateDynLocalStringTitleList();
        for(int i = 0; i < fixTemplateDynTitleList.size(); i++) {
            FixTemplateDynTitle fixTemplateDynTitle = fixTemplateDynTitleList.get(i);

            //TemplateTitleLangCoreDto
            TemplateTitleLangCoreDto templateTitleLangCoreDto = new TemplateTitleLangCoreDto();
            // The number is set even when it is blank. Such entries are stored but never match
            // anything in saveToDb.
            templateTitleLangCoreDto.setNumberString(fixTemplateDynTitle.getNumberString());

            // When this gives null, the entry carries only its number, and saveToDb will write it
            // with empty texts.
            FixTemplateDynLocalStringTitle fixTemplateDynLocalStringTitle = LambdaUtils.getIndexTarget(fixTemplateDynLocalStringTitleList, i);
            if(fixTemplateDynLocalStringTitle != null) {
                templateTitleLangCoreDto.setPreTextLocaleString(fixTemplateDynLocalStringTitle.getPreTextLocaleString());
                templateTitleLangCoreDto.setSufTextLocaleString(fixTemplateDynLocalStringTitle.getSufTextLocaleString());
            }

            cacheTemplateTitleLangCoreDtoList.add(templateTitleLangCoreDto);
        }

        // A null list occurs when the context was built without ids. The new list is attached to
        // the context first so the addAll below lands in it.
        if(templateTitleLangCoreDtoList == null){
            templateTitleLangCoreDtoList = new ArrayList<>(cacheTemplateTitleLangCoreDtoList.size());
            templateDynTitleContextCache.setTemplateTitleLangDtoList(templateTitleLangCoreDtoList);
        }

        //添加到缓存
        templateTitleLangCoreDtoList.addAll(cacheTemplateTitleLangCoreDtoList);
        // Writing back is required; without it the edits exist only in this deserialized copy.
        cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
    }


    /**
     * Replaces every stored title-language row of the model and template with the cached entries
     * that still match a title in areaSettingList. It does nothing unless the changed flag is
     * TRUE. A null flag counts as unchanged.
     */
    public static void saveToDb(TemplateDynTitleContext templateDynTitleContextCache, Long modelIdLong, Long templateIdLong, List<IMultiAreaSetting> areaSettingList) {
        if(templateDynTitleContextCache == null
                || !Boolean.TRUE.equals(templateDynTitleContextCache.getChangedBoolean())) {
            return;
        }

        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();
        // The list is cleared first, so if the entry list or the area list is empty, the context
        // ends up with a null list after the save.
        templateDynTitleContextCache.setTemplateTitleLangDtoList(null);

        List<TemplateTitleLangDto> needSaveTemplateTitleLangCoreDtoList = new ArrayList<>(16);
        // Entries whose number no longer appears in any area are dropped here. They are neither
        // saved nor kept in the context.
        if(CollectionUtils.isNotEmpty(templateTitleLangCoreDtoList) && CollectionUtils.isNotEmpty(areaSettingList)){

            // Duplicate numbers keep the first entry, as in the other lookups of this class.
            Map<String, TemplateTitleLangCoreDto> templateTitleLangCoreDtoMap = templateTitleLangCoreDtoList.stream().collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));
            List<TemplateTitleLangCoreDto> usefulTemplateTitleLangCoreDtoList = new ArrayList<>(16);

            // The same number found in two areas produces two rows and two references to the same
            // entry, one for each area range.
            for (IMultiAreaSetting areaSetting : areaSettingList) {
                List<FixTemplateDynTitle> fixTemplateDynTitleList = areaSetting.getFixTemplateDynTitle();
                if(CollectionUtils.isEmpty(fixTemplateDynTitleList)){
                    continue;
                }
                for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
                    if(StringUtils.isBlank(fixTemplateDynTitle.getNumberString())){
                        continue;
                    }
                    // Titles without a cached entry are skipped, so their rows disappear after the
                    // delete below.
                    TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangCoreDtoMap.get(fixTemplateDynTitle.getNumberString());
                    if(templateTitleLangCoreDto == null){
                        continue;
                    }
                    usefulTemplateTitleLangCoreDtoList.add(templateTitleLangCoreDto);

                    // The row combines the number and texts from the cache with positions taken
                    // from the current model. Ranges therefore reflect the template layout at save
                    // time, not at edit time.
                    TemplateTitleLangDto templateTitleLangDto = new TemplateTitleLangDto();
                    templateTitleLangDto.setNumberString(fixTemplateDynTitle.getNumberString());
                    //区域范围
                    templateTitleLangDto.setAreaRangeString(areaSetting.getAreaRange());
                    //标题范围
                    templateTitleLangDto.setTitleRangeString(fixTemplateDynTitle.getTitleRange());
                    //数据
                    templateTitleLangDto.setPreTextLocaleString(templateTitleLangCoreDto.getPreTextLocaleString());
                    templateTitleLangDto.setSufTextLocaleString(templateTitleLangCoreDto.getSufTextLocaleString());

                    needSaveTemplateTitleLangCoreDtoList.add(templateTitleLangDto);

                }

            }

            //把处理干净的数据list添加回去
            templateDynTitleContextCache.setTemplateTitleLangDtoList(usefulTemplateTitleLangCoreDtoList);
        }

        //删除所有原来的
        TemplateTitleBusinessService.getInstance().delete(modelIdLong, templateIdLong);
        //保存从缓存汇总的数据
        if(CollectionUtils.isNotEmpty(needSaveTemplateTitleLangCoreDtoList)) {
            // The delete on the line above runs even when nothing is to be saved, so an empty
            // result clears all stored titles. The changed flag is reset afterwards, but the
            // caller must re-cache the context to keep this state.
            TemplateTitleBusinessService.getInstance().save(modelIdLong, templateIdLong, needSaveTemplateTitleLangCoreDtoList);
        }

        //保存后,更新状态为false
        templateDynTitleContextCache.setChangedBoolean(false);
    }

    /**
     * 更新模板标题
     *
     * @param templateModel       模板模型
     * @param pageCache 缓存
     */
    public static void updateTemplateTitle(ITemplateModel templateModel, IPageCache pageCache) {
        if (templateModel == null || templateModel.getTemplateBaseInfo() == null ||
                ObjUtils.nullOrZero(templateModel.getModelId()) ||
                ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId()) ||
                CollectionUtils.isEmpty(templateModel.getAreaRanges())) {//如果模型为空、基础信息为空、模型ID为空、模板ID为空，或者区域范围为空，则直接返回
            return;
        }

        /*
         * 创建模板标题上下文，并初始化
         * 将模型ID、模板基础信息ID等参数传入，以便在后续操作中使用
         */
        TemplateDynTitleContext templateDynTitleContext = TemplateTitleHelper.initTemplateTitleContext(pageCache, templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());
        // When the database holds no titles, the model is left as it was, but the empty context is
        // still cached.
        if (CollectionUtils.isEmpty(templateDynTitleContext.getTemplateTitleLangDtoList())) {
            return;
        }
        // This call reloads from the database, so unsaved edits in the previously cached context
        // are not what gets applied.
        updateTitle(templateModel, templateDynTitleContext.getTemplateTitleLangDtoList());
    }

    /**
     * 从数据库查询多语言标题并更新报表标题
     *
     * @param templateModel       模板模型
     * @return 是否进行了更新
     */
    public static boolean updateReportTitle(ITemplateModel templateModel) {
        // Uses the same guards as updateTemplateTitle but leaves the page cache untouched, reading
        // straight from the database.
        if (templateModel == null || templateModel.getTemplateBaseInfo() == null ||
                ObjUtils.nullOrZero(templateModel.getModelId()) ||
                ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId()) ||
                CollectionUtils.isEmpty(templateModel.getAreaRanges())) {//如果模型为空、基础信息为空、模型ID为空、模板ID为空，或者区域范围为空，则直接返回
            return false;
        }
        // This call uses queryFixTemplateDynLocalStringTitleList, while initTemplateTitleContext
        // uses loadFixTemplateDynLocalStringTitleList.
        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = TemplateTitleBusinessService.getInstance()
                .queryFixTemplateDynLocalStringTitleList(templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());
        if (CollectionUtils.isEmpty(templateTitleLangCoreDtoList)) {
            return false;
        }
        // The return value is true only when at least one stored entry exists, even if no title in
        // the model matched it.
        updateTitle(templateModel, templateTitleLangCoreDtoList);
        return true;
    }

    /**
     * Overwrites the prefix and suffix of each model title whose number matches an entry, using
     * the locale value of the entry's locale strings. The list must not be null, since it is
     * streamed before any check.
     */
    public static void updateTitle(ITemplateModel templateModel, List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList) {
        Map<String, TemplateTitleLangCoreDto> templateTitleLangDtoMap = templateTitleLangCoreDtoList
                .stream().collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));

        // The map is built before this check, so an empty area list still costs one pass over the
        // entries.
        List<IMultiAreaSetting> areaRangeList = templateModel.getAreaRanges();
        if (CollectionUtils.isEmpty(areaRangeList)) {
            return;
        }
        for (IMultiAreaSetting areaRange : areaRangeList) {
            //更新单元格标题
            List<FixTemplateDynTitle> fixTemplateDynTitleList = areaRange.getFixTemplateDynTitle();
            if (CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
                continue;
            }
            for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
                // Blank numbers are not skipped here, unlike updateMultiLangFixTemplateDynTitle.
                // Lookup depends only on the map content.
                TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangDtoMap.get(fixTemplateDynTitle.getNumberString());
                if(templateTitleLangCoreDto != null){
                    //获取该区域中单元格标题的编号，比较上面查询出来的是否相同，相同就替换掉
                    if (templateTitleLangCoreDto.getPreTextLocaleString() != null) {
                        // A null locale string leaves the existing prefix untouched rather than
                        // clearing it. The suffix below follows the same rule.
                        fixTemplateDynTitle.setTitlePrefix(templateTitleLangCoreDto.getPreTextLocaleString().getLocaleValue());
                    }
                    if (templateTitleLangCoreDto.getSufTextLocaleString() != null) {
                        fixTemplateDynTitle.setTitleSuffix(templateTitleLangCoreDto.getSufTextLocaleString().getLocaleValue());
                    }
                }

            }
        }
    }

    /**
     * Removes cached entries whose number is in the given set. The context is marked changed and
     * written back only when at least one entry was actually removed.
     */
    public static void updateTemplateTitleLangDtoCache(IPageCache pageCache, Set<String> needDeleteTitleNumberStringSet) {
        if(CollectionUtils.isEmpty(needDeleteTitleNumberStringSet)) {
            return;
        }
        // With no cached context there is nothing to prune, and the database is not consulted.
        TemplateDynTitleContext templateDynTitleContextCache = getTemplateDynTitleContextCache(pageCache);
        if(templateDynTitleContextCache == null) {
            return;
        }

        List<TemplateTitleLangCoreDto> templateTitleLangDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();
        if(CollectionUtils.isEmpty(templateTitleLangDtoList)) {
            return;
        }

        //过滤
        Pair<List<TemplateTitleLangCoreDto>, List<TemplateTitleLangCoreDto>> matchedAndNotMatchedListPair =
                LambdaUtils.getMatchedAndNotMatchedListPair(templateTitleLangDtoList, item -> needDeleteTitleNumberStringSet.contains(item.getNumberString()));

        // If the left list of the pair is empty, no cached entry matched, so the cache and its
        // changed flag stay as they were.
        if(CollectionUtils.isEmpty(matchedAndNotMatchedListPair.getLeft())) {
            return;
        }

        // The right list of the pair, the entries not in the set, becomes the new cached list.
        templateDynTitleContextCache.setTemplateTitleLangDtoList(matchedAndNotMatchedListPair.getRight());
        templateDynTitleContextCache.setChangedBoolean(true);

        //更新缓存
        cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
    }

    /**
     * 获取模板的多语言固定标题映射表
     *
     * @param modelIdLong    模型ID的Long类型值
     * @param templateIdLong 模板ID的Long类型值
     * @return 返回一个Map，其中键为固定标题的编号字符串，值为TemplateTitleLangCoreDto对象
     * 如果没有找到相应的多语言固定标题，则返回一个不可变的空Map
     */
    public static Map<String, TemplateTitleLangCoreDto> getMultiLangFixTemplateDynTitleMap(Long modelIdLong, Long templateIdLong) {
        // Collections.emptyMap is immutable, so callers must not add to the map returned on these
        // paths.
        if (ObjUtils.nullOrZero(modelIdLong) || ObjUtils.nullOrZero(templateIdLong)) {// 判断模型ID或模板ID是否为空
            return Collections.emptyMap();// 为空则返回空Map
        }
        // 根据模型ID和模板ID查询固定模板动态标题列表
        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = TemplateTitleBusinessService.getInstance()
                .queryFixTemplateDynLocalStringTitleList(modelIdLong, templateIdLong);

        // Duplicate numbers in the query result keep the first entry, through the merge function
        // below.
        if (CollectionUtils.isEmpty(templateTitleLangCoreDtoList)) {// 判断查询结果是否为空
            return Collections.emptyMap();// 为空则返回空Map
        }
        // 将查询结果转换为Map，键为标题编号，值为标题对象
        return templateTitleLangCoreDtoList.stream()
                .collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));
    }


    /**
     * 更新多语言固定标题
     *
     * @param fixTemplateDynTitleList           待更新的标题列表
     * @param multiLangFixTemplateDynTitleMap   多语言标题映射表
     */
    public static void updateMultiLangFixTemplateDynTitle(List<FixTemplateDynTitle> fixTemplateDynTitleList, Map<String, TemplateTitleLangCoreDto> multiLangFixTemplateDynTitleMap) {
        // The titles passed in are changed in place, and nothing is returned.
        if (CollectionUtils.isEmpty(fixTemplateDynTitleList) || MapUtils.isEmpty(multiLangFixTemplateDynTitleMap)) {//待更新的标题列表或多语言标题映射表为空，则无需进行更新，直接返回
            return;
        }
        for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
            //获取该区域中单元格标题的编号，比较上面查询出来的是否相同，相同就替换掉
            String numberString = fixTemplateDynTitle.getNumberString();
            if (StringUtils.isBlank(numberString)) {// 如果单元格标题编号为空，则跳过本次循环，继续处理下一个单元格标题
                continue;
            }
            // An entry whose texts are both null changes nothing on the title.
            TemplateTitleLangCoreDto templateTitleLangCoreDto = multiLangFixTemplateDynTitleMap.get(numberString);// 从多语言标题映射表中获取对应编号的标题数据
            if (templateTitleLangCoreDto == null) {// 如果找不到对应编号的标题数据，则跳过本次循环
                continue;
            }

            //只更新传入的标题对象的前缀和后缀
            if(templateTitleLangCoreDto.getPreTextLocaleString() != null) {
                // Only the current locale value is copied into the plain prefix; the other
                // languages stay in the entry.
                fixTemplateDynTitle.setTitlePrefix(templateTitleLangCoreDto.getPreTextLocaleString().getLocaleValue());
            }
            if(templateTitleLangCoreDto.getSufTextLocaleString() != null) {
                fixTemplateDynTitle.setTitleSuffix(templateTitleLangCoreDto.getSufTextLocaleString().getLocaleValue());
            }

        }
    }

    /**
     * Copies every stored title-language row of the source templates in the model to their mapped
     * target templates, giving each copy a new id. Existing rows of the targets are not deleted,
     * so copying twice duplicates rows. For example, with the map {10→20, 11→21}, three rows of
     * template 10 and one of template 11 produce four new rows.
     */
    public static void copyTemplate(Long modelIdLong, Map<Long, Long> sourceToTargetTemplateIdMap) {
        if(ObjUtils.nullOrZero(modelIdLong) || MapUtils.isEmpty(sourceToTargetTemplateIdMap)){
            return;
        }

        // These are the only fields loaded, and they are all that is copied besides the new id,
        // the model and the target template.
        String selectPropertiesString = String.join(",", "template.id", "pretext", "suftext", "arearange", "titlerange", "number");
        // Restricts the load to the given model and to the source template ids, which are the
        // map's keys.
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "in", sourceToTargetTemplateIdMap.keySet());

        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load("eb_templatetitle_lang",
                selectPropertiesString, qFilter.toArray());
        if(ArrayUtils.isEmpty(dynamicObjectArray)) {
            return; //没数据就直接结束就行
        }

        List<DynamicObject> newDynamicObjectList = new ArrayList<>(dynamicObjectArray.length);
        for (DynamicObject dynamicObject : dynamicObjectArray) {
            // Every loaded row has a template among the keys, so the lookup misses only when a key
            // maps to null or zero.
            Long targetTemplateIdLong = sourceToTargetTemplateIdMap.get(dynamicObject.getLong("template.id"));
            if(ObjUtils.nullOrZero(targetTemplateIdLong)) {
                continue;
            }

            // Each new row is added to the list before its fields are set. That is harmless, since
            // the list is saved only after the loop.
            DynamicObject newDynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templatetitle_lang");
            newDynamicObjectList.add(newDynamicObject);

            //主键ID
            newDynamicObject.set("id", GlobalIdUtil.genGlobalLongId());
            // The copy stays in the same model; only the template changes.
            newDynamicObject.set("model", modelIdLong);
            newDynamicObject.set("template", targetTemplateIdLong);

            newDynamicObject.set("pretext", dynamicObject.get("pretext"));
            newDynamicObject.set("suftext", dynamicObject.get("suftext"));
            newDynamicObject.set("arearange", dynamicObject.get("arearange"));
            newDynamicObject.set("titlerange", dynamicObject.get("titlerange"));
            newDynamicObject.set("number", dynamicObject.get("number"));
        }

        // This is reached when every row was skipped. It also guarantees that get(0) below finds
        // an element for the type.
        if(CollectionUtils.isEmpty(newDynamicObjectList)){
            return;
        }
        //保存
        BusinessDataServiceHelper.save(newDynamicObjectList.get(0).getDynamicObjectType(), newDynamicObjectList.toArray());
    }

    /**
     * 调整区域范围（用于列插入操作）
     * @param range 原始区域范围（如A1:B3）
     * @param insertColIndex 插入位置列索引（从0开始）
     * @param insertCount 插入列数
     * @return 调整后的区域范围
     */
    public static String adjustRangesForInsertion(String range, int insertColIndex, int insertCount) {
        // The range must contain ":", otherwise parts[1] throws. Rows are parsed but never
        // shifted. For example, B2:D5 with insertion at column index 2 and count 1 becomes B2:E5,
        // and insertion at index 1 with count 2 becomes D2:F5.
        String[] parts = range.split(":");
        String startCell = parts[0];
        String endCell = parts[1];

        // 解析起始和结束单元格位置
        CellPosition startPos = parseCell(startCell);
        // The end helper also receives the start position, although its two shifting branches give
        // the same result.
        CellPosition endPos = parseCell(endCell);

        // 调整起始列
        CellPosition newStartPos = adjustStartPositionForInsertion(startPos, insertColIndex, insertCount);

        // 调整结束列
        CellPosition newEndPos = adjustEndPositionForInsertion(startPos, endPos, insertColIndex, insertCount);

        // 重新构建区域范围字符串
        return formatCell(newStartPos) + ":" + formatCell(newEndPos);
    }

    /**
     * 调整区域范围（用于列删除操作）
     * @param range 原始区域范围（如A1:B3）
     * @param deleteColIndex 删除开始位置列索引（从0开始）
     * @param deleteCount 删除列数
     * @return 调整后的区域范围，如果调整后无效则返回null
     */
    public static String adjustRangesForDeletion(String range, int deleteColIndex, int deleteCount) {
        // Like insertion, this expects "start:end" and keeps rows. B2:E5 with deletion at index 2
        // and count 1 becomes B2:D5. Deleting columns 1 to 3 from C1:F1 gives B1:C1, because the
        // surviving columns E and F slide left to B and C.
        String[] parts = range.split(":");
        String startCell = parts[0];
        String endCell = parts[1];

        // 解析起始和结束单元格位置
        CellPosition startPos = parseCell(startCell);
        CellPosition endPos = parseCell(endCell);

        // 调整起始列
        CellPosition newStartPos = adjustStartPositionForDeletion(startPos, endPos, deleteColIndex, deleteCount);

        // 调整结束列
        CellPosition newEndPos = adjustEndPositionForDeletion(startPos, endPos, deleteColIndex, deleteCount);

        // 如果调整后范围无效，则返回null
        if (newStartPos.col > newEndPos.col) {
            // This happens when the deletion covers every column of the range. The end helper then
            // places the end one column left of the unchanged start.
            return null;
        }

        return formatCell(newStartPos) + ":" + formatCell(newEndPos);
    }

    //==================== 插入操作的辅助方法 ====================

    /**
     * 调整插入操作时的起始位置
     */
    private static CellPosition adjustStartPositionForInsertion(CellPosition startPos, int insertColIndex, int insertCount) {
        // The result is a new object; the parsed position is not modified.
        int newCol = startPos.col;
        int newRow = startPos.row; // 行不变

        // Insertion at the start column itself also moves the start, so inserted columns always
        // end up left of the range.
        if (insertColIndex <= startPos.col) {
            // 插入位置在起始列或之前，需要右移
            newCol = startPos.col + insertCount;
        } else {
            // 插入位置在起始列之后，不需要调整
            newCol = startPos.col;
        }

        // Columns past 25 come out as multi-letter headers, because formatCell uses indexToColumn.
        return new CellPosition(newCol, newRow);
    }

    /**
     * 调整插入操作时的结束位置
     */
    private static CellPosition adjustEndPositionForInsertion(CellPosition startPos, CellPosition endPos,
                                                       int insertColIndex, int insertCount) {
        int newCol = endPos.col;
        int newRow = endPos.row; // 行不变

        // Both this branch and the next add insertCount. The end shifts whenever insertColIndex is
        // at or before the end column, and stays put only when insertion is beyond it.
        if (insertColIndex < startPos.col) {
            // 插入位置在起始列之前，起始和结束都需要右移
            newCol = endPos.col + insertCount;
        } else if (insertColIndex <= endPos.col) {
            // 插入位置在起始列和结束列之间，结束需要右移
            newCol = endPos.col + insertCount;
        } else {
            // 插入位置在结束列之后，不需要调整
            newCol = endPos.col;
        }

        return new CellPosition(newCol, newRow);
    }

    //==================== 删除操作的辅助方法 ====================

    /**
     * 调整删除操作时的起始位置
     */
    private static CellPosition adjustStartPositionForDeletion(CellPosition startPos, CellPosition endPos,
                                                        int deleteColIndex, int deleteCount) {
        // The end position is needed to tell a deletion inside or past the range apart from one
        // covering it.
        int newCol = startPos.col;
        int newRow = startPos.row; // 行不变

        // This is the last deleted column, inclusive. For example, index 1 with count 3 deletes
        // columns 1, 2 and 3, so deleteEndIndex is 3.
        int deleteEndIndex = deleteColIndex + deleteCount - 1;

        // 情况1: 删除范围在起始列左侧
        if (deleteEndIndex < startPos.col) {
            // All deleted columns lie left of the range, so the start moves left by the full
            // count. For example, start 5 with columns 1 and 2 deleted gives 3.
            newCol = startPos.col - deleteCount;
        }
        // 情况2: 删除范围包含起始列或在起始列和结束列之间
        else if (deleteColIndex <= endPos.col) {
            // 如果删除范围完全覆盖了整个区域
            if (deleteColIndex <= startPos.col && deleteEndIndex >= endPos.col) {
                // 整个区域被删除，起始位置不应该移动，但结束位置会移动
                newCol = startPos.col;
            } else if (deleteColIndex <= startPos.col) {
                // 删除范围包含起始列，起始位置需要前移
                int diff = 0;
                // This branch is reached only when deleteEndIndex is at least the start column.
                // The bound i < startPos.col therefore always stops first, and diff equals
                // startPos.col minus deleteColIndex. For example, start 2 with deletion from 1
                // gives diff 1.
                for (int i = deleteColIndex; i <= deleteColIndex + deleteCount && i < startPos.col; i++) {
                    diff++;
                }
                // Because of the loop above, the start lands on deleteColIndex. That is the first
                // column left after the deleted block, which now holds what was at deleteEndIndex
                // + 1.
                newCol = Math.max(0, startPos.col - diff);
            } else {
                // 删除范围在起始列之后，不影响起始位置
                newCol = startPos.col;
            }
        }
        // 情况3: 删除范围在结束列之后，不影响区域范围
        else {
            // The deletion starts past the end column, so nothing in the range moves.
            newCol = startPos.col;
        }

        return new CellPosition(newCol, newRow);
    }

    /**
     * 调整删除操作时的结束位置
     */
    private static CellPosition adjustEndPositionForDeletion(CellPosition startPos, CellPosition endPos,
                                                      int deleteColIndex, int deleteCount) {
        // Each branch returns a column relative to the unchanged or shifted start. The caller
        // compares it with the new start to detect an emptied range.
        int newCol = endPos.col;
        int newRow = endPos.row; // 行不变

        // It uses the same inclusive end as the start helper, so both helpers classify a deletion
        // the same way.
        int deleteEndIndex = deleteColIndex + deleteCount - 1;

        // 情况1: 删除范围完全在起始列左侧
        if (deleteEndIndex < startPos.col) {
            // 起始和结束都需要减去删除数量
            newCol = endPos.col - deleteCount;
        }
        // 情况2: 删除范围在结束列或之前，且删除操作影响了结束位置
        else if (deleteColIndex <= endPos.col) {
            // 如果删除范围完全覆盖了整个区域
            if (deleteColIndex <= startPos.col && deleteEndIndex >= endPos.col) {
                // 整个区域被删除，结束位置置于起始位置之前，使区域无效
                newCol = startPos.col - 1;
            }
            // 删除范围在起始列和结束列之间或之后有重叠
            else if (deleteEndIndex >= endPos.col) {
                // 删除范围包含结束列，结束位置需要缩小
                newCol = Math.max(startPos.col, deleteColIndex - 1);
            }
            // 删除范围完全在起始列之前到结束列之前
            else if (deleteColIndex <= startPos.col) {
                // The deletion begins at or before the start and stops inside the range, so the
                // end moves left by the full count, matching the start moving to deleteColIndex.
                newCol = endPos.col - deleteCount;
            }
            // 删除范围完全在起始列和结束列之间
            else {
                // The deletion lies strictly inside the range, so the end loses exactly
                // deleteCount columns. For example, B..E (1..4) with column 2 deleted gives end 3,
                // which is B..D.
                newCol = endPos.col - deleteCount;
            }
        }
        // 情况3: 删除范围在结束列之后，不影响区域范围
        else {
            newCol = endPos.col;
        }

        return new CellPosition(newCol, newRow);
    }

    //==================== 工具方法 ====================

    /**
     * 解析单元格引用为行列索引
     */
    public static CellPosition parseCell(String cell) {
        // Letters are read as a base-26 column with A=1, then digits as the row, and both are
        // converted to 0-based. For example, "AB12" gives column 27 and row 11.
        int colIndex = 0;
        int rowIndex = 0;

        // 解析列部分（字母部分）
        int i = 0;
        // Parsing stops at the first character that is not a letter. A cell with no letters
        // therefore gets column -1, and an empty string gives column -1 and row -1.
        while (i < cell.length() && Character.isLetter(cell.charAt(i))) {
            char c = Character.toUpperCase(cell.charAt(i));
            // Each letter shifts the earlier total by one base-26 place. For "AB", A gives 1, then
            // B gives 1·26+2, which is 28 before the 0-based conversion.
            colIndex = colIndex * 26 + (c - 'A' + 1);
            i++;
        }

        // 解析行部分（数字部分）
        while (i < cell.length() && Character.isDigit(cell.charAt(i))) {
            // Only the digits directly after the letters count; anything after them is ignored.
            rowIndex = rowIndex * 10 + (cell.charAt(i) - '0');
            i++;
        }

        // One is subtracted from both values so that "A1" becomes column 0 and row 0, which
        // formatCell reverses.
        return new CellPosition(colIndex - 1, rowIndex - 1); // 转换为从0开始的索引
    }

    /**
     * 格式化行列索引为 Excel 单元格引用
     */
    private static String formatCell(CellPosition pos) {
        // The row is written back 1-based. A negative column gives an empty letter part, because
        // indexToColumn's loop never runs.
        String colStr = indexToColumn(pos.col);
        return colStr + (pos.row + 1);
    }

    /**
     * 将列索引转换为 Excel 列标头（A, B, C, ..., Z, AA, AB, ...）
     */
    private static String indexToColumn(int index) {
        // This reverses the column parsing of parseCell. For example, index 27 gives "AB" and
        // index 25 gives "Z".
        StringBuilder sb = new StringBuilder();
        // The index is made 1-based so that the loop can do a base-26 conversion with no zero
        // digit.
        index++; // 从1开始

        while (index > 0) {
            index--;
            // Subtracting one before the modulo maps 1..26 onto A..Z. For index 28 (AB), 27 % 26 =
            // 1 gives B, then 27 / 26 = 1, which gives A in the next pass.
            sb.insert(0, (char)('A' + index % 26));
            index /= 26;
        }

        return sb.toString();
    }

    // 简单的单元格位置类
    public static class CellPosition {
        /**
         * The column is 0-based, and the range helpers read it directly rather than through the
         * getter.
         */
        int col;
        int row;

        /**
         * The constructor is package-private, so only code in this package creates positions.
         * parseCell accepts and returns any values, including -1.
         */
        CellPosition(int col, int row) {
            this.col = col;
            this.row = row;
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        @Override
        public String toString() {
            return "CellPosition{" +
                    "col=" + col +
                    ", row=" + row +
                    '}';
        }
    }
}
