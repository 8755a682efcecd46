/*
 * Builds the set of organizations a floating row may cover, and helps locate floating-area
 * settings and members. The manager-based getEntityScope finds a model cache and hands off to the
 * snapshot overload. That overload maps the system Entity variable values to member numbers and
 * longnumber prefixes, and falls back to the current organization when it cannot. The resulting
 * OrgScope is either tested in memory through contains or turned into a query condition by
 * buildOrgScopeQFilter. isFloatInfoHasSysVar and getFloatRangeMember both find a floating entry by
 * its position within an area.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class FixSpreadManagerHelper {


    /**
     * Used only by getFloatRangeMember, to record which lookup level was empty when it returns an
     * empty set.
     */
    private static final Log log = LogFactory.getLog(FixSpreadManagerHelper.class);



    /**
     * 作用域 - 保存组织类型维度的 number 集合与 longnumber 前缀集合。
     * <p>
     * 支持当前组织-1个组织 & 系统维度变量-多个组织 两种使用场景。
     *  使用 {@link #contains(String, String)} 判断某条数据是否落入作用域。
     */
    public static class OrgScope {
        /**
         * Both sets are stored as passed, without a null check; getEntityScope always supplies
         * non-null sets.
         */
        private final Set<String> orgNumbers;
        private final Set<String> longNumberPrefixes;

        public OrgScope(Set<String> orgNumbers, Set<String> longNumberPrefixes) {
            this.orgNumbers = orgNumbers;
            this.longNumberPrefixes = longNumberPrefixes;
        }

        public Set<String> getOrgNumbers() {
            return orgNumbers;
        }

        public Set<String> getLongNumberPrefixes() {
            return longNumberPrefixes;
        }

        public boolean isEmpty() {
            return orgNumbers.isEmpty() && longNumberPrefixes.isEmpty();
        }

        /**
         * number 命中集合，或 longNumber 以任一前缀开头时视为落入作用域。
         */
        public boolean contains(String number, String longNumber) {
            // An exact number match is tried first, then the prefixes. For example, prefix "G!H!"
            // matches longNumber "G!H!K" but not "G!H" itself, which can only match through its
            // number.
            if (number != null && orgNumbers.contains(number)) {
                return true;
            }
            if (longNumber != null) {
                for (String prefix : longNumberPrefixes) {
                    if (longNumber.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 获取浮动行的主体范围：优先按系统维度变量【组织(Entity)】收敛；未启用或不可用时回退单组织作用域。
     *
     * @param spreadManager       报表管理对象
     * @param areaIndex          区域索引
     * @param currentOrgNumber    当前组织 number（回退用）
     * @param currentOrgLongNumber 当前组织 longNumber（回退用）
     * @param useSysCurVarOrg     是否启用系统维度变量收敛
     */
    public static OrgScope getEntityScope(IEbSpreadManager spreadManager,
                                            String areaIndex,
                                            String currentOrgNumber,
                                            String currentOrgLongNumber,
                                            boolean useSysCurVarOrg) {
        // With no manager there is no cache and there are no variable maps, so the result is
        // always the single-organization fallback scope.
        if (spreadManager == null) {
            return getEntityScope(null, null, null,
                    areaIndex, currentOrgNumber, currentOrgLongNumber, useSysCurVarOrg);
        }
        IModelCacheHelper modelCacheHelper = spreadManager.getModelCacheHelper();
        // The manager may carry no cache helper; in that case one is fetched or created from the
        // model id, and it stays null when there is no model object.
        if (modelCacheHelper == null && spreadManager.getModelobj() != null) {
            modelCacheHelper = ModelCacheContext.getOrCreate(spreadManager.getModelobj().getId());
        }
        return getEntityScope(modelCacheHelper,
                spreadManager.getSysCurVarValueMap(),
                spreadManager.getSysCurVarViewMap(),
                areaIndex, currentOrgNumber, currentOrgLongNumber, useSysCurVarOrg);
    }

    /**
     * 仅依赖模型缓存 + 系统维度变量快照的版本。
     */
    public static OrgScope getEntityScope(IModelCacheHelper modelCacheHelper,
                                            Map<String, Set<String>> sysCurVarValueMap,
                                            Map<String, Long> sysCurVarViewMap,
                                            String areaIndex,
                                            String currentOrgNumber,
                                            String currentOrgLongNumber,
                                            boolean useSysCurVarOrg) {
        // Narrowing happens only when the flag is on, the variable map has a non-empty Entity
        // entry and a cache is available; in every other case control drops to the fallback.
        if (useSysCurVarOrg && MapUtils.isNotEmpty(sysCurVarValueMap)) {
            Set<String> sysCurEntityValues = sysCurVarValueMap.get(SysDimensionEnum.Entity.getNumber());
            if (CollectionUtils.isNotEmpty(sysCurEntityValues) && modelCacheHelper != null) {
                Set<String> orgNumbers = new HashSet<>(sysCurEntityValues.size());
                Set<String> longPrefixes = new HashSet<>(sysCurEntityValues.size());
                // Members are resolved within the Entity view configured for this area, so the
                // same code can map to a different member in another view.
                Long sysCurViewId = DimensionViewServiceHelper.getViewId(
                        sysCurVarViewMap, SysDimensionEnum.Entity.getNumber(), areaIndex);
                for (String value : sysCurEntityValues) {
                    if (StringUtils.isEmpty(value)) {
                        continue;
                    }
                    // 按编码取成员，取到时记录 number 与 longNumber 前缀；取不到则跳过
                    Member m = modelCacheHelper.getMember(
                            SysDimensionEnum.Entity.getNumber(), sysCurViewId, value);
                    if (m != null) {
                        if (m.getNumber() != null) {
                            orgNumbers.add(m.getNumber());
                        }
                        if (m.getLongNumber() != null) {
                            // The trailing "!" limits the prefix to descendants: "G!H" becomes
                            // "G!H!", which matches "G!H!K" but not "G!HX".
                            longPrefixes.add(m.getLongNumber() + "!");
                        }
                    }
                }
                // If at least one number or prefix was found, only those are used and the current
                // organization is not added.
                if (!orgNumbers.isEmpty() || !longPrefixes.isEmpty()) {
                    return new OrgScope(orgNumbers, longPrefixes);
                }
                // 系统变量的值都无法映射成 number/longNumber：
                // 继续往下走回退到当前组织作用域
            }
        }
        // 回退：单组织作用域
        Set<String> orgNumbers = new HashSet<>(2);
        // If both current values are empty, the scope is empty, and buildOrgScopeQFilter then
        // returns null, which means no restriction at all.
        Set<String> longPrefixes = new HashSet<>(2);
        if (StringUtils.isNotEmpty(currentOrgNumber)) {
            orgNumbers.add(currentOrgNumber);
        }
        if (StringUtils.isNotEmpty(currentOrgLongNumber)) {
            longPrefixes.add(currentOrgLongNumber + "!");
        }
        return new OrgScope(orgNumbers, longPrefixes);
    }

    /**
     * 判断当前浮动数据是否包含系统变量
     *
     * @param templateModel 模板模型
     * @param areaIndex     区域索引
     * @param floatSeq      浮动信息序号
     * @return 是否包含系统变量
     */
    public static boolean isFloatInfoHasSysVar(ITemplateModel templateModel, String areaIndex, Integer floatSeq) {
        if (templateModel == null || StringUtils.isEmpty(areaIndex) || floatSeq == null) {
            return false;
        }
        IMultiAreaSetting areaSetting = templateModel.getAreaRangeByArea(areaIndex);
        if (areaSetting == null || CollectionUtils.isEmpty(areaSetting.getFloatInfos())) {
            return false;
        }
        List<MultiAreaSetting.FloatInfo> floatInfos = areaSetting.getFloatInfos();
        // floatSeq is a position in the float info list; an out-of-range value returns false
        // instead of throwing.
        if (floatSeq < 0 || floatSeq >= floatInfos.size()) {
            return false;
        }

        return TemplateVarUtil.checkFloatInfoHasSysVar(floatInfos.get(floatSeq));

    }

    /**
     * 把 {@link OrgScope} 转为 QFilter（OR 连接 number 等值与 longnumber 前缀）。
     *
     * @return QFilter，scope 为 null 或空集合时返回 null（表示不限制）
     */
    public static QFilter buildOrgScopeQFilter(OrgScope scope) {
        if (scope == null || scope.isEmpty()) {
            return null;
        }
        // Terms are joined with OR. Numbers {N1} and prefixes {P!} give number = N1 OR longnumber
        // like 'P!%'. Because the sets are hash sets, the order of the terms is not fixed.
        QFilter result = null;
        for (String number : scope.getOrgNumbers()) {
            QFilter one = new QFilter("number", "=", number);
            result = result == null ? one : result.or(one);
        }
        for (String prefix : scope.getLongNumberPrefixes()) {
            QFilter one = new QFilter("longnumber", "like", prefix + "%");
            result = result == null ? one : result.or(one);
        }
        return result;
    }

    /**
     * 获取某个浮动信息区域的成员集
     */
    public static Set<IDimensionMember> getFloatRangeMember(String dimNumber, String areaIndex, int floatSeq, IEbSpreadManager spreadManager) {
        Set<IDimensionMember> members = new LinkedHashSet<>(16);
        // Only FixSpreadManager exposes the area/dimension/float entry map, so any other manager
        // yields an empty set.
        if (!(spreadManager instanceof FixSpreadManager)) {
            return members;
        }
        FixSpreadManager fixSpreadManager = (FixSpreadManager) spreadManager;
        // The map is nested as area index, then dimension number, then an Integer key, then the
        // entry list.
        Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> areaFloatDimEntryMap =
                fixSpreadManager.getAreaFloatDimEntryMap(true);
        if (MapUtils.isEmpty(areaFloatDimEntryMap)) {
            log.info("areaFloatDimEntryMap is empty");
            return members;
        }

        Map<String, Map<Integer, List<IRowColDimensionEntry>>> floatDimEntryMap = areaFloatDimEntryMap.get(areaIndex);
        if (MapUtils.isEmpty(floatDimEntryMap)) {
            log.info("floatDimEntryMap is empty, areaIndex:{}", areaIndex);
            return members;
        }

        Map<Integer, List<IRowColDimensionEntry>> floatDimEntryList = floatDimEntryMap.get(dimNumber);
        if (MapUtils.isEmpty(floatDimEntryList)) {
            log.info("floatDimEntryList is empty, dimNumber:{}", dimNumber);
            return members;
        }
        List<IRowColDimensionEntry> dimensionEntryList = new ArrayList<>(1);
        int foundCount = 0;
        // 跳过非空且首元素“非浮动”的条目，其余条目依次计数，取第 floatSeq 个。
        for (Map.Entry<Integer, List<IRowColDimensionEntry>> entry : floatDimEntryList.entrySet()) {
            List<IRowColDimensionEntry> entryList = entry.getValue();
            if (CollectionUtils.isNotEmpty(entryList) && !entryList.get(0).isFloat()) {
                continue;
            }
            if (foundCount == floatSeq) {
                dimensionEntryList = entryList;
                break;
            }
            foundCount++;
        }
        // Reached when floatSeq exceeds the number of float positions (the list stays the initial
        // empty one) or when the chosen list is itself empty.
        if (CollectionUtils.isEmpty(dimensionEntryList)) {
            log.info("dimensionEntryList is empty, dimNumber:{}, floatSeq:{}", dimNumber, floatSeq);
            return members;
        }
        // The LinkedHashSet keeps members in first-seen order across entries and drops any that
        // are equal to one already added.
        dimensionEntryList.forEach(e -> {
            if (CollectionUtils.isNotEmpty(e.getMembers())) {
                members.addAll(e.getMembers());
            }
        });
        return members;
    }



}
