package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.spread.template.IBaseEntry;

/**
 * The cache of one model: its dimensions, their members and views, and the views bound to its datasets.
 * <p>
 * A view id that is null or 0 (or that is no view of the dimension) means the dimension's own hierarchy;
 * a view has its own parent relation, so the parent id, long number, level and leaf flag of a member
 * depend on the view it was looked up in. Scopes are {@link kd.epm.eb.common.enums.RangeEnum} indexes.
 */
public interface IModelCacheHelper {

    /**
     * @return the members the scope selects around the member, in hierarchy order; empty when the member is
     *         absent. Asked with the dimension number as member number, the scope is taken around the
     *         dimension's root (all top members when no member carries that number).
     */
    List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int scope);

    /** @return the member with that number in the view, or null */
    Member getMember(String dimNumber, Long viewId, String memberNumber);

    /** @return the member with that id in the view, or null */
    Member getMember(String dimNumber, Long viewId, Long memberId);

    /** Like {@link #getMember(String, Long, String, int)}: the members in hierarchy order (depth first, by seq). */
    List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int scope);

    /** @return the members of the view that carry those numbers, in the order of the numbers; absent ones left out */
    List<Member> getMembers(String dimNumber, Long viewId, Set<String> memberNumbers);

    /** @return the dimension, or null */
    Dimension getDimension(String dimNumber);

    /** @return dimension number to the view bound to the dataset; empty when none */
    Map<String, Long> getViewsByDataSet(Long datasetId);

    /** @return the model: id, number (show number) and name */
    IBaseEntry getModelobj();

    /**
     * @param includeSelf whether the member itself ends the list
     * @return the ancestors of the member in the view, root first
     */
    List<Member> getParentsByOrder(Long viewId, Member member, boolean includeSelf);
}
