/*
 * Reads a model once from the host store, when constructed, into dimensions, one member hierarchy
 * per dimension and one per view, and answers lookups by number, id and scope from those maps. The
 * constructor's order matters: members are only kept for known dimensions, and view members are
 * copies of members placed in the dimension's own hierarchy. Dataset views are the only state read
 * later, on first request, and are cached per dataset. Lookups never change a hierarchy; lists
 * returned are new.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.IBaseEntry;

/**
 * The model cache, read once from the host store: {@code epm_model}, {@code epm_dimension}, {@code epm_member},
 * {@code eb_dimensionview} with {@code eb_viewmember}, and (on demand) {@code eb_datasetview}.
 * <p>
 * Each dimension has its own hierarchy (the {@code parent} of its members) and each view one more (the
 * {@code parent} of its view members). In a hierarchy, members are ordered depth first, siblings by seq
 * (then number); the long number is the parent's long number + "!" + number, the level counts from 1 at
 * the top, a leaf has no children there. A member whose parent the hierarchy does not hold sits at the top.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    static final String ENTITY_MODEL = "epm_model";
    static final String ENTITY_DIMENSION = "epm_dimension";
    static final String ENTITY_MEMBER = "epm_member";
    static final String ENTITY_VIEW = "eb_dimensionview";
    static final String ENTITY_VIEW_MEMBER = "eb_viewmember";
    static final String ENTITY_DATASET_VIEW = "eb_datasetview";

    private final IBaseEntry modelObj;
    /** Dimensions by number, in seq order. */
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>();
    /**
     * Used to attach members, views and dataset views to their dimension by id.
     */
    private final Map<Long, Dimension> dimensionsById = new HashMap<>();
    /** The dimension's own hierarchy, by dimension id. */
    private final Map<Long, Hierarchy> dimHierarchies = new HashMap<>();
    /** The hierarchy of each view, by view id. */
    private final Map<Long, Hierarchy> viewHierarchies = new HashMap<>();
    /** The dimension id of each view. */
    private final Map<Long, Long> viewDimensions = new HashMap<>();
    /** Dataset id to (dimension number to view id), read on first request. */
    private final Map<Long, Map<String, Long>> datasetViews = new ConcurrentHashMap<>();

    public ModelCacheHelper(Long modelId) {
        // A missing model row still gives a model entry holding only the id.
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, ENTITY_MODEL);
        // The show number is used when it is not empty; otherwise the number is used.
        this.modelObj = model == null ? new BaseEntry(modelId, null, null)
                : new BaseEntry(modelId, StringUtils.defaultIfEmpty(model.getString("shownumber"), model.getString("number")),
                model.getString("name"));
        QFilter[] byModel = new QFilter("model", "=", modelId).toArray();
        // Dimensions must load first, as loadMembers drops members whose dimension is unknown, and
        // loadViews copies members placed by loadMembers.
        loadDimensions(byModel);
        loadMembers(byModel);
        loadViews(byModel);
    }

    private void loadDimensions(QFilter[] byModel) {
        List<Dimension> list = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_DIMENSION, "id,number,name,seq", byModel)) {
            Dimension dim = new Dimension();
            dim.setId(row.getLong("id"));
            dim.setNumber(row.getString("number"));
            dim.setName(row.getString("name"));
            dim.setSeq(row.getInt("seq"));
            list.add(dim);
        }
        // Sorts by seq, then number, nulls last; e.g. seqs 2, 1, 1 with numbers "C", "B", "A" give
        // A, B, C.
        list.sort(Comparator.comparingInt(Dimension::getSeq).thenComparing(Dimension::getNumber, Comparator.nullsLast(Comparator.naturalOrder())));
        for (Dimension dim : list) {
            // With two dimensions of the same number, the later one in sorted order replaces the
            // earlier under that number.
            dimensions.put(dim.getNumber(), dim);
            dimensionsById.put(dim.getId(), dim);
        }
    }

    private void loadMembers(QFilter[] byModel) {
        Map<Long, List<Member>> byDim = new HashMap<>();
        Map<Long, Integer> seqs = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_MEMBER,
                "id,dimension,number,name,parent,storagetype,disable,shownumber,simplename,seq", byModel)) {
            Dimension dim = dimensionsById.get(row.getLong("dimension"));
            // Members of dimensions outside this model, or unknown ones, are left out.
            if (dim == null) {
                continue;
            }
            Member member = new Member();
            member.setId(row.getLong("id"));
            member.setNumber(row.getString("number"));
            readName(member, row);
            member.setParentId(row.getLong("parent"));
            member.setDimension(dim);
            member.setStorageType(row.getString("storagetype"));
            member.setDisable(row.getBoolean("disable"));
            member.setShowNumber(row.getString("shownumber"));
            member.setSimpleName(row.getString("simplename"));
            // One seq map serves all dimensions, since member ids are keyed across them.
            seqs.put(member.getId(), row.getInt("seq"));
            byDim.computeIfAbsent(dim.getId(), k -> new ArrayList<>()).add(member);
        }
        for (Dimension dim : dimensions.values()) {
            // Every dimension gets a hierarchy, an empty one when it has no members, so a lookup
            // on a known dimension never finds a null hierarchy.
            dimHierarchies.put(dim.getId(), new Hierarchy(byDim.getOrDefault(dim.getId(), Collections.emptyList()), seqs));
        }
    }

    /** The name field holds a text or a locale string (all languages). */
    private static void readName(Member member, DynamicObject row) {
        Object name = row.get("name");
        // A map-valued name is read as a language name to text; keys that match no Lang constant
        // and null texts are skipped.
        if (name instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) name).entrySet()) {
                for (Lang lang : Lang.values()) {
                    if (lang.name().equals(String.valueOf(entry.getKey())) && entry.getValue() != null) {
                        member.addName(lang, entry.getValue().toString());
                    }
                }
            }
        }
        // The plain name is set in every case, as the fallback for languages that have none.
        member.setName(row.getString("name"));
    }

    private void loadViews(QFilter[] byModel) {
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_VIEW, "id,dimension", byModel)) {
            viewDimensions.put(row.getLong("id"), row.getLong("dimension"));
        }
        // Without views there is no view-member query.
        if (viewDimensions.isEmpty()) {
            return;
        }
        Map<Long, List<Member>> byView = new HashMap<>();
        Map<Long, Map<Long, Integer>> seqs = new HashMap<>();
        // All view members of the model are read in one query on the view ids.
        QFilter[] byView0 = new QFilter("view", "in", new ArrayList<>(viewDimensions.keySet())).toArray();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_VIEW_MEMBER, "id,view,memberid,parent,seq", byView0)) {
            long viewId = row.getLong("view");
            Hierarchy own = dimHierarchies.get(viewDimensions.get(viewId));
            // Only members placed in the dimension's own hierarchy can appear in a view; others,
            // and members of unknown views, are skipped.
            Member base = own == null ? null : own.byId.get(row.getLong("memberid"));
            if (base == null) {
                continue;
            }
            // A copy takes the view's parent, so placing it in the view does not change the member
            // of the dimension's own hierarchy.
            Member member = base.copy();
            member.setParentId(row.getLong("parent"));
            seqs.computeIfAbsent(viewId, k -> new HashMap<>()).put(member.getId(), row.getInt("seq"));
            byView.computeIfAbsent(viewId, k -> new ArrayList<>()).add(member);
        }
        // Every view gets a hierarchy, even when none of its members was kept.
        for (Long viewId : viewDimensions.keySet()) {
            viewHierarchies.put(viewId, new Hierarchy(byView.getOrDefault(viewId, Collections.emptyList()),
                    seqs.getOrDefault(viewId, Collections.emptyMap())));
        }
    }

    /**
     * @return the hierarchy of the view when it is a view of the dimension, the dimension's own otherwise;
     *         null for an unknown dimension
     */
    private Hierarchy hierarchy(String dimNumber, Long viewId) {
        Dimension dim = dimNumber == null ? null : dimensions.get(dimNumber);
        if (dim == null) {
            return null;
        }
        // A view is only used when it belongs to this dimension; a view of another dimension, null
        // or 0 falls back to the dimension's own hierarchy.
        if (IDUtils.isNotNull(viewId) && dim.getId().equals(viewDimensions.get(viewId))) {
            return viewHierarchies.get(viewId);
        }
        return dimHierarchies.get(dim.getId());
    }

    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int scope) {
        // Both methods give the same depth-first order.
        return getMemberSort(dimNumber, viewId, memberNumber, scope);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String memberNumber) {
        Hierarchy h = hierarchy(dimNumber, viewId);
        // With duplicate numbers, the member met first in depth-first order is the one found.
        return h == null || memberNumber == null ? null : h.byNumber.get(memberNumber);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long memberId) {
        Hierarchy h = hierarchy(dimNumber, viewId);
        return h == null || memberId == null ? null : h.byId.get(memberId);
    }

    @Override
    public List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int scope) {
        List<Member> result = new ArrayList<>();
        Hierarchy h = hierarchy(dimNumber, viewId);
        if (h == null || memberNumber == null) {
            return result;
        }
        RangeEnum range = RangeEnum.getByIndex(scope);
        // An unknown scope index is read as ONLY, the member alone.
        if (range == null) {
            range = RangeEnum.ONLY;
        }
        // For example, with Total at the top, Revenue under it and Products and Services under
        // Revenue, CHILDREN of Revenue gives [Products, Services], ALL gives [Revenue, Products,
        // Services], and ALL_LEAF gives [Products, Services].
        Member member = h.byNumber.get(memberNumber);
        Long key;
        if (member != null) {
            key = member.getId();
        } else if (memberNumber.equals(dimNumber)) {
            // no member carries the dimension number: the scope is taken around the top members
            key = 0L;
        } else {
            return result;
        }
        // With key 0 there is no member, so these scopes add no self; ALL asked on the dimension
        // number then gives every placed member.
        boolean withSelf = range == RangeEnum.ONLY || range == RangeEnum.SELF_AND_CHILDREN
                || range == RangeEnum.ALL || range == RangeEnum.ALL_LEAF;
        if (withSelf && member != null) {
            result.add(member);
        }
        switch (range) {
            case CHILDREN:
            case SELF_AND_CHILDREN:
                // Only one level below the key; for key 0, the top members.
                result.addAll(h.children.getOrDefault(key, Collections.emptyList()));
                break;
            case ALL_CHILDREN:
            case ALL:
            case ALL_LEAF:
                h.addDescendants(key, result);
                break;
            default:
                break;
        }
        if (range == RangeEnum.ALL_LEAF) {
            // Filters after collecting, so ALL_LEAF also drops the member itself when it has
            // children.
            result.removeIf(m -> !m.isLeaf());
        }
        return result;
    }

    @Override
    public List<Member> getMembers(String dimNumber, Long viewId, Set<String> memberNumbers) {
        List<Member> result = new ArrayList<>();
        Hierarchy h = hierarchy(dimNumber, viewId);
        if (h == null || memberNumbers == null) {
            return result;
        }
        // The result follows the set's iteration order; null and unknown numbers are skipped.
        for (String number : memberNumbers) {
            Member member = number == null ? null : h.byNumber.get(number);
            if (member != null) {
                result.add(member);
            }
        }
        return result;
    }

    @Override
    public Dimension getDimension(String dimNumber) {
        return dimNumber == null ? null : dimensions.get(dimNumber);
    }

    @Override
    public Map<String, Long> getViewsByDataSet(Long datasetId) {
        // A null or empty dataset id returns a new empty map and is not cached.
        if (IDUtils.isNull(datasetId)) {
            return new HashMap<>();
        }
        // The first request per dataset queries the store and caches the map, an empty one
        // included, so later store changes are not seen.
        Map<String, Long> views = datasetViews.computeIfAbsent(datasetId, id -> {
            Map<String, Long> map = new LinkedHashMap<>();
            for (DynamicObject row : QueryServiceHelper.query(ENTITY_DATASET_VIEW, "dimension,view",
                    new QFilter("dataset", "=", id).toArray())) {
                Dimension dim = dimensionsById.get(row.getLong("dimension"));
                long viewId = row.getLong("view");
                // Rows of unknown dimensions or with view 0 are dropped; when a dimension appears
                // twice, the later row wins.
                if (dim != null && viewId != 0L) {
                    map.put(dim.getNumber(), viewId);
                }
            }
            return map;
        });
        // A copy is returned so callers cannot change the cached map.
        return new LinkedHashMap<>(views);
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelObj;
    }

    @Override
    public List<Member> getParentsByOrder(Long viewId, Member member, boolean includeSelf) {
        // A LinkedList, as each parent found is put in front, which leaves the root first.
        LinkedList<Member> result = new LinkedList<>();
        if (member == null || member.getDimension() == null) {
            return result;
        }
        Hierarchy h = hierarchy(member.getDimension().getNumber(), viewId);
        if (h == null) {
            return result;
        }
        // The member is looked up in the chosen hierarchy by id, so a member from another
        // hierarchy is walked along this one's parents; when absent, the given member is used as
        // it is.
        Member current = member.getId() == null ? null : h.byId.get(member.getId());
        if (current == null) {
            current = member;
        }
        if (includeSelf) {
            result.add(current);
        }
        // The seen set stops a parent cycle, and a null or 0 parent id ends the walk at the top.
        Set<Long> seen = new HashSet<>();
        Long parentId = current.getParentId();
        while (!IDUtils.isEmptyLong(parentId) && seen.add(parentId)) {
            Member parent = h.byId.get(parentId);
            // A parent missing from this hierarchy ends the path there.
            if (parent == null) {
                break;
            }
            result.addFirst(parent);
            parentId = parent.getParentId();
        }
        return result;
    }

    /**
     * One hierarchy: members by number and id, children by parent id (0 for the top), all in depth-first order.
     */
    private static final class Hierarchy {

        /**
         * Number and id maps hold only members placed from the top; with duplicate numbers the
         * first placed stays.
         */
        private final Map<String, Member> byNumber = new HashMap<>();
        private final Map<Long, Member> byId = new HashMap<>();
        private final Map<Long, List<Member>> children = new HashMap<>();

        Hierarchy(List<Member> members, Map<Long, Integer> seqs) {
            // Members with the same id are kept once, the first one given.
            Map<Long, Member> unique = new LinkedHashMap<>();
            for (Member member : members) {
                unique.putIfAbsent(member.getId(), member);
            }
            Set<Long> ids = unique.keySet();
            List<Member> sorted = new ArrayList<>(unique.values());
            // Siblings sort by seq, 0 when none is known, then by number with nulls last.
            sorted.sort(Comparator.<Member>comparingInt(m -> seqs.getOrDefault(m.getId(), 0))
                    .thenComparing(Member::getNumber, Comparator.nullsLast(Comparator.naturalOrder())));
            for (Member member : sorted) {
                Long parentId = member.getParentId();
                // A parent outside this member set, or the member itself as parent, puts the
                // member at the top, under key 0.
                boolean hasParent = parentId != null && ids.contains(parentId) && !parentId.equals(member.getId());
                children.computeIfAbsent(hasParent ? parentId : 0L, k -> new ArrayList<>()).add(member);
            }
            // Placing starts from the top at level 1; members reached only through a cycle are
            // never placed.
            place(0L, null, 1, new HashSet<>());
            // members on a parent cycle are never reached from the top and are left out
            children.keySet().removeIf(parentId -> parentId != 0L && !byId.containsKey(parentId));
        }

        private void place(Long parentId, String parentLongNumber, int level, Set<Long> placed) {
            for (Member member : children.getOrDefault(parentId, Collections.emptyList())) {
                // A member is placed once, even when it is reached again.
                if (!placed.add(member.getId())) {
                    continue;
                }
                member.setLevel(level);
                // The long number extends the parent's, e.g. Total, then "Total!Revenue", then
                // "Total!Revenue!Services" at levels 1, 2 and 3.
                member.setLongNumber(parentLongNumber == null ? member.getNumber()
                        : parentLongNumber + Member.SEPARATOR + member.getNumber());
                // A member is a leaf exactly when no member of the set names it as parent.
                member.setLeaf(!children.containsKey(member.getId()));
                byId.put(member.getId(), member);
                byNumber.putIfAbsent(member.getNumber(), member);
                place(member.getId(), member.getLongNumber(), level + 1, placed);
            }
        }

        /** Adds the descendants of the parent in depth-first order. */
        void addDescendants(Long parentId, List<Member> result) {
            // Visits each child before its next sibling, in the sorted order set by the
            // constructor.
            for (Member child : children.getOrDefault(parentId, Collections.emptyList())) {
                result.add(child);
                addDescendants(child.getId(), result);
            }
        }
    }
}
