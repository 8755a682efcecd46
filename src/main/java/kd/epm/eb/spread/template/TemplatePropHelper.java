/*
 * Builds member sets from member properties. It decides which dimensions support property
 * settings, fetches property members through MemberPropCache, and merges them into a dimension's
 * member set by union or intersection before excluded members are removed. sortPropMembers then
 * orders a result list by the model's member order. Instance methods are reached through a lazily
 * created singleton, while sortPropMembers is static.
 */
package kd.epm.eb.spread.template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

import org.apache.commons.collections4.CollectionUtils;

public class TemplatePropHelper {

    public static final String PROPSETTING = "propsetting";
    public  static final String PROPSETTING_PANEL = "propsetting_panel";

    /**
     * INTERSECTION is the only value getPropSettingAndRemoveResultSet tests for; any other
     * setting, UNION included, takes the union branch.
     */
    public static final String UNION = "union";
    public static final String INTERSECTION = "intersection";


    /**
     * 单例模式（静态内部类持有实例）
     */
    private static class InnerClass {

        /**
         * Class initialization creates this once, the first time getInstance touches InnerClass.
         */
        private static final TemplatePropHelper instance = new TemplatePropHelper();
    }

    public static TemplatePropHelper getInstance () {
        return InnerClass.instance;
    }

    private TemplatePropHelper(){

    }

    /**
     * 是否支持成员属性维度判断
     * @param dimNumberString 维度编码
     * @return 是否支持
     */
    public boolean supportPropBoolean(String dimNumberString){
        // Entity, InternalCompany, AuditTrail and Account are accepted outright. Any other
        // dimension, a null number included, is accepted only when
        // SysDimensionEnum.include(dimNumberString, true) returns false for it.
        if(SysDimensionEnum.Entity.getNumber().equals(dimNumberString)){
            return true;
        }
        if(SysDimensionEnum.InternalCompany.getNumber().equals(dimNumberString)){
            return true;
        }
        if(SysDimensionEnum.AuditTrail.getNumber().equals(dimNumberString)){
            return true;
        }
        if(SysDimensionEnum.Account.getNumber().equals(dimNumberString)){
            return true;
        }
        return !SysDimensionEnum.include(dimNumberString,true);
    }


    /**
     * 根据属性值ID或编码获取属性子成员集合
     *
     * @param memberPropCache
     * @param modelCache
     * @param dimNumberString
     * @param viewIdLong
     * @param propertyValueIdLong
     * @param propertyValueNumberString
     * @param datasetIdLong
     * @return 属性子成员集合
     */
    public List<Member> getByPropValueIdOrNumberPropMemberList(MemberPropCache memberPropCache, IModelCacheHelper modelCache,
                                                            String dimNumberString,
                                                            Long viewIdLong,
                                                            Long propertyValueIdLong,
                                                            String propertyValueNumberString,
                                                            Long datasetIdLong) {
        // Passes straight through to the static MemberPropCache lookup with the same arguments, as
        // does the long-number variant below.
        return MemberPropCache.getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumberString,
            viewIdLong, propertyValueIdLong, propertyValueNumberString, datasetIdLong);
    }

    /**
     * 根据属性值长编码获取属性子成员集合
     *
     * @param memberPropCache
     * @param modelCacheHelper
     * @param dimNumberString
     * @param viewIdLong
     * @param propValueLongNumberString
     * @param datasetIdLong
     * @return 属性子成员集合
     */
    public List<Member> getByPropValueLongNumberPropMemberList(MemberPropCache memberPropCache, IModelCacheHelper modelCacheHelper,
                                                          String dimNumberString, Long viewIdLong,
                                                          String propValueLongNumberString, Long datasetIdLong){
        return MemberPropCache.getByPropValueLongNumberPropMemberList(memberPropCache, modelCacheHelper, dimNumberString,
            viewIdLong, propValueLongNumberString, datasetIdLong);
    }

    /**
     * 属性设置交并集和移除集合
     * @param propSettingString    属性设置
     * @param memberSet            原有维度成员阶层集合
     * @param propMemberSet        根据属性生成集合
     * @param removeMemberSet      移除的成员阶层集合
     * @param containMemberBoolean 原始数据是否包含维度成员
     * @param containPropBoolean   原始数据是否包含成员属性
     * @return 结果集合
     */
    public <T> Set<T> getPropSettingAndRemoveResultSet(String propSettingString, Set<T> memberSet, Set<T> propMemberSet,
                                                       Set<T> removeMemberSet,
                                                       boolean containMemberBoolean, boolean containPropBoolean){
        // Mutates memberSet and returns that same instance. Intersection is used only when the
        // setting equals INTERSECTION and both flags are true; otherwise, a null setting included,
        // propMemberSet is added. Example: memberSet {a, b}, propMemberSet {b, c}, removeMemberSet
        // {a}. Intersection gives {b}, which stays {b}; union gives {a, b, c}, which ends as {b,
        // c}.
        boolean intersectionBoolean = INTERSECTION.equals(propSettingString);
        if(intersectionBoolean && containMemberBoolean && containPropBoolean){
            memberSet.retainAll(propMemberSet);
        }else{
            memberSet.addAll(propMemberSet);
        }
        // 移除
        return TemplateRemoveHelper.getInstance().removeMembers(memberSet, removeMemberSet);
    }

    /**
     * 属性生成结果集后按维度成员顺序排序，顺序相同时按编码排序
     *
     * @param memberList 成员集合
     * @param modelCache modelCache
     * @param viewId     viewId
     */
    public static void sortPropMembers(List<Member> memberList, IModelCacheHelper modelCache, Long viewId) {
        // Leaves the list untouched when it is null or empty or when no cache is given.
        if (CollectionUtils.isEmpty(memberList) || modelCache == null) {
            return;
        }
        // The dimension is taken from the first member that has one, and every member of the list
        // is ranked against that dimension's order.
        Member sample = memberList.stream()
                .filter(m -> m != null && m.getDimension() != null)
                .findFirst().orElse(null);
        if (sample == null) {
            return;
        }
        String dimNumber = sample.getDimension().getNumber();
        // A null view is looked up as view 0.
        long effectiveViewId = viewId == null ? 0L : viewId;

        // Maps each member id to its position in the dimension's full ordering.
        List<Member> sortedAll = modelCache.getMemberSort(dimNumber, effectiveViewId, dimNumber, RangeEnum.ALL.getIndex());
        Map<Long, Integer> seqMap = new HashMap<>(sortedAll.size() * 2);
        for (int i = 0; i < sortedAll.size(); i++) {
            seqMap.put(sortedAll.get(i).getId(), i);
        }

        // Members missing from the ordering get Integer.MAX_VALUE and sort after all ranked ones;
        // ties fall back to a case-insensitive number comparison. Example: ordering ids [5, 3, 9]
        // and list ids [9, 7, 3] sort to [3, 9, 7].
        memberList.sort((o1, o2) -> {
            int seq1 = seqMap.getOrDefault(o1.getId(), Integer.MAX_VALUE);
            int seq2 = seqMap.getOrDefault(o2.getId(), Integer.MAX_VALUE);
            if (seq1 != seq2) {
                return seq1 - seq2;
            }
            return o1.getNumber().compareToIgnoreCase(o2.getNumber());
        });
    }

}
