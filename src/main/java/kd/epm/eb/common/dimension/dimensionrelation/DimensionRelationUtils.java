/*
 * Loads dimension relations as a map from joined dimension numbers to allowed member-number
 * combinations, then checks a member combination against them. A relation applies only when the
 * combination names every one of its dimensions. Each named member is widened to itself and its
 * ancestors, so allowing a member also allows everything beneath it. The combination fails as soon
 * as one applicable relation has no allowed entry matching position by position.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;

/**
 * Dimension relations: which member combinations of some dimensions are allowed. A relation
 * ({@code eb_dimrelation}) names its dimensions ({@code dimensions}: numbers joined by ","), and each of its
 * entries ({@code eb_dimrelationentry}) one allowed combination ({@code members}: member numbers joined by
 * ",", in the order of the dimensions). An allowed member also allows its descendants.
 */
public final class DimensionRelationUtils {

    static final String ENTITY_RELATION = "eb_dimrelation";
    static final String ENTITY_RELATION_ENTRY = "eb_dimrelationentry";
    /**
     * Separates both the dimension numbers of a relation and the member numbers of an entry; parts
     * are trimmed when split.
     */
    static final String SEPARATOR = ",";

    private DimensionRelationUtils() {
    }

    /**
     * Loads the relations of the model with those ids.
     *
     * @return dimension numbers of a relation (joined by ",") to its allowed member combinations (joined by ",");
     *         empty when no id is given
     */
    public static Map<String, Set<String>> getRelationMap(Long modelId, Long bizModelId, List<Long> dimRelationIds) {
        // HashMap, so the order in which relations are checked is unspecified; the result does not
        // depend on it.
        Map<String, Set<String>> relationMap = new HashMap<>();
        if (dimRelationIds == null || dimRelationIds.isEmpty()) {
            return relationMap;
        }
        // Relation id to its dimensions string, used to route each entry row to its relation's
        // set.
        Map<Long, String> dimsByRelation = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_RELATION, "id,dimensions",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("id", "in", dimRelationIds)})) {
            String dims = row.getString("dimensions");
            dimsByRelation.put(row.getLong("id"), dims);
            // Every loaded relation gets a set, even before any entry is read. A relation without
            // entries therefore keeps an empty set, and isAllowed rejects every combination it
            // applies to. Relations with an identical dimensions string share one key, so their
            // allowed combinations are pooled.
            relationMap.computeIfAbsent(dims, k -> new LinkedHashSet<>());
        }
        // No relation of this model matched the ids, so there are no entries to query.
        if (dimsByRelation.isEmpty()) {
            return relationMap;
        }
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_RELATION_ENTRY, "relation,members",
                new QFilter("relation", "in", new ArrayList<>(dimsByRelation.keySet())).toArray())) {
            String dims = dimsByRelation.get(row.getLong("relation"));
            // Entries whose relation was not loaded, or that have no members text, are ignored.
            if (dims != null && row.getString("members") != null) {
                relationMap.get(dims).add(row.getString("members"));
            }
        }
        return relationMap;
    }

    /**
     * Checks a member combination against the relations: for each relation whose dimensions all occur in the
     * combination, some allowed combination must hold each member or one of its ancestors.
     *
     * @param dimToMemberNumber dimension number to member number of the combination
     * @param relationMap       as {@link #getRelationMap} gives it
     * @return true when the combination satisfies every relation that applies (always with no relations)
     */
    public static boolean isValidRelation(IModelCacheHelper modelCache, Long bizModelId, Long periodId,
                                          Map<String, String> dimToMemberNumber, Map<String, Set<String>> relationMap,
                                          List<Long> dimRelationIds) {
        if (relationMap == null || relationMap.isEmpty() || dimToMemberNumber == null) {
            return true;
        }
        for (Map.Entry<String, Set<String>> relation : relationMap.entrySet()) {
            // E.g. "Entity,Account" gives two dimensions, and the combination must name both for
            // this relation to be checked.
            String[] dims = relation.getKey().split(SEPARATOR);
            List<Set<String>> paths = new ArrayList<>(dims.length);
            for (String dim : dims) {
                String memberNumber = dimToMemberNumber.get(dim.trim());
                // Stops at the first dimension the combination lacks; the size check below then
                // skips the relation.
                if (memberNumber == null) {
                    break;
                }
                // The widened member set for this position; the position must line up with the
                // member order inside each allowed entry.
                paths.add(selfAndAncestors(modelCache, dim.trim(), memberNumber));
            }
            if (paths.size() < dims.length) {
                // the combination does not hold every dimension of the relation
                continue;
            }
            if (!isAllowed(paths, relation.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first allowed entry whose every member lies in the widened set at the
     * same position.
     */
    private static boolean isAllowed(List<Set<String>> paths, Set<String> allowed) {
        for (String combination : allowed) {
            String[] members = combination.split(SEPARATOR);
            // An entry with a different member count from the relation's dimension count can never
            // match and is skipped.
            if (members.length != paths.size()) {
                continue;
            }
            boolean match = true;
            // The loop stops at the first position that fails.
            for (int i = 0; i < members.length && match; i++) {
                // E.g. paths [{E111, E11, E1}, {A1}] match the entry "E1,A1", because E1 is an
                // ancestor of E111.
                match = paths.get(i).contains(members[i].trim());
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    /** @return the member number and the numbers of its ancestors in the dimension's own hierarchy */
    private static Set<String> selfAndAncestors(IModelCacheHelper modelCache, String dimNumber, String memberNumber) {
        // A null view is passed, so ancestors come from the dimension's own hierarchy.
        Member member = modelCache == null ? null : modelCache.getMember(dimNumber, null, memberNumber);
        if (member == null) {
            // An unknown member, or a missing model cache, matches only entries that name exactly
            // this number.
            return Collections.singleton(memberNumber);
        }
        Set<String> numbers = new HashSet<>();
        // The true flag is taken to include the member itself, as the method's comment states; the
        // order of the returned list is lost in the set.
        for (Member m : modelCache.getParentsByOrder(null, member, true)) {
            numbers.add(m.getNumber());
        }
        return numbers;
    }
}
