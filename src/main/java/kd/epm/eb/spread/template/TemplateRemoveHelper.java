/*
 * Serves the exclusion side of member selection. It removes excluded members from a set, builds
 * and interprets the exclude parameters passed to the member F7 selector, and reads a cached
 * member list. It also collects the ids of conditions marked for removal and composes a display
 * name with a Remove(...) suffix. All methods keep no state and are reached through a lazily
 * created singleton.
 */
package kd.epm.eb.spread.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.memberF7.ExcludeItemParam;
import kd.epm.eb.common.entity.memberF7.ExcludeParam;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TemplateRemoveHelper {

    /**
     * 单例模式（静态内部类持有实例）
     */
    private static class InnerClass {

        private static final TemplateRemoveHelper instance = new TemplateRemoveHelper();
    }

    public static TemplateRemoveHelper getInstance () {
        return InnerClass.instance;
    }

    private TemplateRemoveHelper(){

    }

    /**
     * 移除方法
     * @param memberStringSet       原始数据集合
     * @param removeMemberStringSet 移除数据集合
     * @return 移除后的原始数据集合
     */
    public <T> Set<T>  removeMembers(Set<T> memberStringSet, Set<T> removeMemberStringSet){
        // Works in place and returns the same set. Nothing is removed when either set is null or
        // empty, and a null first argument comes back as null.
        if (CollectionUtils.isNotEmpty(memberStringSet) && CollectionUtils.isNotEmpty(removeMemberStringSet)) {
            memberStringSet.removeAll(removeMemberStringSet);
        }
        return memberStringSet;
    }

    /**
     * 判断排除方法是否需要给访问F7传递不启用参数
     * @param f7Param        需要取排除参数的F7方法
     * @param typeString     排除项类型
     * @return 是否需要传递不启用参数
     */
    public boolean needSetNotEnableBoolan(MemberF7Parameter f7Param, String typeString) {
        // Returns false when there is no parameter, exclusion is not shown, no exclude param is
        // set, or no item matches typeString. For the matched item, types B, C and E return true
        // for every dimension. Type A returns true only when its dimension set contains the F7's
        // dimension number, and any other type returns true. Example: with getExcludeParam's
        // items, type A gives true on the Metric dimension and false on any other.
        if (f7Param != null
                // 判断是否有排除参数
                && f7Param.isShowExclude() && f7Param.getExcludeParam() != null) {
            ExcludeItemParam excludeItemParam = LambdaUtils.getTarget(f7Param.getExcludeParam().getExcludeItemParamList(),
                            item -> item.getNotEnableTypeString().equals(typeString));
            if(excludeItemParam == null){
                return false;
            }
            // B变量、C、E系统变量类型针对所有维度都需要排除
            if("B".equals(excludeItemParam.getNotEnableTypeString()) ||
                    "C".equals(excludeItemParam.getNotEnableTypeString()) ||
                    "E".equals(excludeItemParam.getNotEnableTypeString())){
                return true;
            }else if("A".equals(excludeItemParam.getNotEnableTypeString())){
                return CollectionUtils.isNotEmpty(excludeItemParam.getNotEnableDimNumberStringSet())
                        && excludeItemParam.getNotEnableDimNumberStringSet().contains(f7Param.getDimensionNumber());
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理前端缓存进行读取处理
     *
     * @param memberMapListCacheString 前端缓存
     * @return 成员Map列表
     */
    public List<Map<String, Object>> getMemberMapListFromPageCache(String memberMapListCacheString) {
        // Blank input yields an immutable empty list; otherwise the JSON is deserialized as a
        // List.
        if (StringUtils.isBlank(memberMapListCacheString)) {
            return Collections.emptyList();
        }
        // 反序列化缓存中的成员Map列表
        return SerializationUtils.fromJsonString(memberMapListCacheString, List.class);
    }

    /**
     * 获取被排除的成员ID集合
     *
     * @param memberConditionList 成员条件集合
     * @return 被排除的成员ID集合
     */
    public Set<Long> getExcludeMemberIdSet(List<MemberCondition> memberConditionList) {
        // Keeps only conditions whose removeBoolean is Boolean.TRUE, so null counts as not
        // removed. Ids are converted with ObjUtils.getLong, and duplicates collapse in the set.
        // Null or empty input gives an immutable empty set.
        if (CollectionUtils.isEmpty(memberConditionList)) {
            return Collections.emptySet();
        }
        return memberConditionList.stream()
                // 被排除的移除项
                .filter(item -> Boolean.TRUE.equals(item.getRemoveBoolean()))
                .map(item->ObjUtils.getLong(item.getId()))
                .collect(Collectors.toSet());
    }

    /**
     * 获取被排除的相关参数
     *
     * @return 排除参数
     */
    public ExcludeParam getExcludeParam() {
        // B变量不能选中
        ExcludeItemParam varExcludeItemParam = new ExcludeItemParam().setNotEnableTypeString("B");
        // 虚拟维度[维度,属性,公式] 不能选中
        ExcludeItemParam virtualExcludeItemParam = new ExcludeItemParam().setNotEnableTypeString("D");
        // 系统变量不能选中
        ExcludeItemParam sysvarExcludeItemParam = new ExcludeItemParam().setNotEnableTypeString("E");
        // 成员类型排除项
        ExcludeItemParam memberExcludeItemParam = new ExcludeItemParam().setNotEnableTypeString("A");
        // 仅针对度量维度下成员
        memberExcludeItemParam.setNotEnableDimNumberStringSet(Sets.newHashSet(SysDimensionEnum.Metric.getNumber()));
        // 排除项
        return new ExcludeParam().setExcludeItemParamList(Lists.newArrayList(varExcludeItemParam,
                virtualExcludeItemParam,sysvarExcludeItemParam,memberExcludeItemParam));
    }

    /**
     * 通过原始定义和移除设置确定最终的显示
     *
     * @param nameStringList       原始名称集合
     * @param removeNameStringList 移除名称集合
     * @return 显示名称
     */
    public String getShowNameString(List<String> nameStringList, List<String> removeNameStringList){
        // Joins each list with commas. For example, [a, b] and [c] give "a,b,Remove(c)", [] and
        // [c] give "Remove(c)", [a] and [] give "a", and two empty lists give an empty string.
        String showNameString = String.join(",", nameStringList);
        String removeNameShowString = String.join(",", removeNameStringList);
        // 标记显示Remove
        if(StringUtils.isBlank(showNameString)){
            if(StringUtils.isNotBlank(removeNameShowString)){
                showNameString = "Remove(" + removeNameShowString + ")";
            }
        } else{
            if(StringUtils.isNotBlank(removeNameShowString)){
                showNameString += ",Remove(" + removeNameShowString + ")";
            }
        }
        return showNameString;
    }
}
