/*
 * Loads a model's custom properties, their values and the member-to-value links once, in the
 * constructor, with three queries plus one dimension lookup per distinct dimension. The results go
 * into maps that only the constructor writes. Lookups by long number, or by property and value
 * number, scan the value map in load order. They accept a value only when its property's dimension
 * number matches the asked dimension. Member lists all go through members(), which walks the model
 * cache's sorted members of the dimension and keeps those linked to the value. The static helpers
 * add an id-or-number fallback and dataset-bound views on top of that same path.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.utils.IDUtils;

/**
 * The custom properties of a model's dimensions, their values, and the members that carry each value, read once
 * from the host store ({@code eb_customproperty}, {@code eb_custompropertyvalue}, {@code eb_memberpropertyvalue}).
 * Members are returned as the model cache holds them in the asked view, in hierarchy order; members the view
 * does not hold are left out.
 */
public class MemberPropCache {

    /**
     * Entity names of the host store read by the constructor.
     */
    static final String ENTITY_PROPERTY = "eb_customproperty";
    static final String ENTITY_PROPERTY_VALUE = "eb_custompropertyvalue";
    static final String ENTITY_MEMBER_PROPERTY_VALUE = "eb_memberpropertyvalue";

    private final IModelCacheHelper modelCache;
    /**
     * Linked maps keep query order; every scan below, and so which match wins first, depends on
     * that order.
     */
    private final Map<Long, CustomProperty> properties = new LinkedHashMap<>();
    private final Map<Long, CustomPropertyValue> values = new LinkedHashMap<>();
    /** Dimension number by dimension id. */
    private final Map<Long, String> dimNumbers = new HashMap<>();
    /** Property value id to the ids of the members that carry it. */
    private final Map<Long, Set<Long>> memberIds = new HashMap<>();

    /**
     * Runs its queries synchronously, so building a cache costs several round trips. A model with
     * no properties stops after the first query and leaves every other map empty.
     */
    public MemberPropCache(Long modelId, IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_PROPERTY, "id,dimension,number,name",
                new QFilter("model", "=", modelId).toArray())) {
            CustomProperty property = new CustomProperty(row.getLong("id"), row.getLong("dimension"),
                    row.getString("number"), row.getString("name"));
            properties.put(property.getId(), property);
        }
        // Without property ids the later "in" filters would have nothing to match, so they are
        // skipped.
        if (properties.isEmpty()) {
            return;
        }
        // Copied into a list because the QFilter "in" value is built from it.
        List<Long> propertyIds = new ArrayList<>(properties.keySet());
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_PROPERTY_VALUE, "id,property,number,name",
                new QFilter("property", "in", propertyIds).toArray())) {
            CustomProperty property = properties.get(row.getLong("property"));
            String number = row.getString("number");
            // The long number joins property and value numbers with Member.SEPARATOR; e.g.
            // property P01 and value V1 give P01, the separator, then V1. Lookups by long number
            // compare against this string.
            values.put(row.getLong("id"), new CustomPropertyValue(row.getLong("id"), property.getId(), number,
                    property.getNumber() + Member.SEPARATOR + number, row.getString("name")));
        }
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_MEMBER_PROPERTY_VALUE, "member,property,propertyvalue",
                new QFilter("property", "in", propertyIds).toArray())) {
            // A value id that never occurs in the links table gets no entry here, and members()
            // then returns an empty list for it.
            memberIds.computeIfAbsent(row.getLong("propertyvalue"), k -> new LinkedHashSet<>()).add(row.getLong("member"));
        }
        for (CustomProperty property : properties.values()) {
            // Queried once per distinct dimension id. If the dimension row is missing, the mapping
            // function returns null, so HashMap stores nothing and the next property of that
            // dimension queries again. isOfDimension then treats values of that dimension as
            // belonging to none.
            dimNumbers.computeIfAbsent(property.getDimensionId(), id -> {
                DynamicObject dim = QueryServiceHelper.query("epm_dimension", "id,number",
                        new QFilter("id", "=", id).toArray()).stream().findFirst().orElse(null);
                return dim == null ? null : dim.getString("number");
            });
        }
    }

    /** @return the model cache the members come from */
    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    /**
     * @param propValueLongNumber property number + "!" + value number
     * @return the value of a property of the dimension, or null
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, String propValueLongNumber) {
        // Linear scan in load order; the first value with that long number whose property sits in
        // the dimension wins.
        for (CustomPropertyValue value : values.values()) {
            if (value.getLongNumber().equals(propValueLongNumber) && isOfDimension(value, dimNumber)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the value of that number of the property of that number of the dimension, or null
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, String propertyNumber, String propValueNumber) {
        // Matches on the value number and on the owning property's number, so the same value
        // number under two properties is told apart.
        for (CustomPropertyValue value : values.values()) {
            if (value.getNumber() != null && value.getNumber().equals(propValueNumber)
                    && properties.get(value.getPropertyId()).getNumber().equals(propertyNumber)
                    && isOfDimension(value, dimNumber)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the members of the dimension that carry the property value, in the view; never null
     */
    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, Long propertyValueId) {
        // Resolves the dimension number from the id through the map filled by the constructor,
        // then reuses the shared member walk.
        return members(modelCache, dimNumbers.get(dimensionId), viewId, propertyValueId, this);
    }

    /**
     * @return the properties of the dimension that the member carries values of, in the order the model defines
     *         them, each with the member's values; empty when it carries none
     */
    public List<PropertyObj> getMemberProperties(Long dimensionId, Long memberId) {
        // Each property of the dimension is entered first with a null placeholder. That fixes the
        // result order to the model's property order, whatever order the values arrive in.
        Map<Long, PropertyObj> byProperty = new LinkedHashMap<>();
        for (CustomProperty property : properties.values()) {
            if (property.getDimensionId().equals(dimensionId)) {
                byProperty.put(property.getId(), null);
            }
        }
        for (CustomPropertyValue value : values.values()) {
            // The member's link set for this value; null when no member carries the value.
            Set<Long> carriers = memberIds.get(value.getId());
            if (byProperty.containsKey(value.getPropertyId()) && carriers != null && carriers.contains(memberId)) {
                CustomProperty property = properties.get(value.getPropertyId());
                // computeIfAbsent treats a key mapped to null as absent, so the placeholder is
                // replaced by a new PropertyObj on the first carried value. Later values of the
                // same property are appended to it.
                byProperty.computeIfAbsent(property.getId(), id -> new PropertyObj(property.getNumber(), property.getName()))
                        .getPropertyValueEntries().add(new PropertyObj.PropertyValueEntry(value.getNumber(), value.getName()));
            }
        }
        // Drops properties of the dimension for which the member carries no value. E.g. properties
        // A and B, where the member carries only B1, yield just B with entry B1.
        byProperty.values().removeIf(Objects::isNull);
        return new ArrayList<>(byProperty.values());
    }

    /** @return the property, or null */
    public CustomProperty getProperty(Long propertyId) {
        return properties.get(propertyId);
    }

    /**
     * @return the numbers of the members (of the dimension's own hierarchy) that carry the value with that long
     *         number; empty when there is no such value
     */
    public Set<String> getRefMembersByLongNumber(String dimNumber, String propValueLongNumber) {
        // Linked set keeps the hierarchy order of members() and collapses repeated numbers.
        Set<String> numbers = new LinkedHashSet<>();
        CustomPropertyValue value = getPropertyValue(dimNumber, propValueLongNumber);
        if (value != null) {
            // A null view makes the walk use the dimension's own hierarchy rather than a view.
            for (Member member : members(modelCache, dimNumber, null, value.getId(), this)) {
                numbers.add(member.getNumber());
            }
        }
        return numbers;
    }

    /**
     * Members that carry a property value given by id, or (when the id names no value of the dimension) by
     * number. Without a view, the view bound to the dataset is used.
     *
     * @return the members in hierarchy order; never null
     */
    public static List<Member> getByPropValueIdOrNumberPropMemberList(MemberPropCache memberPropCache, IModelCacheHelper modelCache,
                                                                   String dimNumber, Long viewId, Long propValueId,
                                                                   String propValueNumber, Long datasetId) {
        if (memberPropCache == null || modelCache == null) {
            return new ArrayList<>();
        }
        // The id lookup comes first; a value that exists but belongs to another dimension's
        // property is discarded, so the number can still be tried.
        CustomPropertyValue value = propValueId == null ? null : memberPropCache.values.get(propValueId);
        if (value != null && !memberPropCache.isOfDimension(value, dimNumber)) {
            value = null;
        }
        // Number fallback matches only the short value number. If several properties of the
        // dimension have a value with that number, the first in load order is taken.
        if (value == null && propValueNumber != null) {
            for (CustomPropertyValue candidate : memberPropCache.values.values()) {
                if (propValueNumber.equals(candidate.getNumber()) && memberPropCache.isOfDimension(candidate, dimNumber)) {
                    value = candidate;
                    break;
                }
            }
        }
        if (value == null) {
            return new ArrayList<>();
        }
        // The view is resolved only now, so a dataset lookup happens only when a value was found.
        return members(modelCache, dimNumber, viewOf(modelCache, dimNumber, viewId, datasetId), value.getId(), memberPropCache);
    }

    /**
     * Members that carry the property value with that long number. Without a view, the view bound to the dataset
     * is used.
     *
     * @return the members in hierarchy order; never null
     */
    public static List<Member> getByPropValueLongNumberPropMemberList(MemberPropCache memberPropCache, IModelCacheHelper modelCache,
                                                                    String dimNumber, Long viewId, String propValueLongNumber,
                                                                    Long datasetId) {
        if (memberPropCache == null || modelCache == null) {
            return new ArrayList<>();
        }
        // Same long-number scan as the instance lookup, so a value of another dimension yields an
        // empty list.
        CustomPropertyValue value = memberPropCache.getPropertyValue(dimNumber, propValueLongNumber);
        if (value == null) {
            return new ArrayList<>();
        }
        return members(modelCache, dimNumber, viewOf(modelCache, dimNumber, viewId, datasetId), value.getId(), memberPropCache);
    }

    /**
     * Picks the view used to walk members: an explicit view id is kept as given.
     */
    private static Long viewOf(IModelCacheHelper modelCache, String dimNumber, Long viewId, Long datasetId) {
        // With no view id but a dataset id, the dataset's view for this dimension is used. If the
        // dataset binds no view to the dimension, the map yields null and the dimension's own
        // hierarchy applies.
        if (IDUtils.isNull(viewId) && IDUtils.isNotNull(datasetId)) {
            return modelCache.getViewsByDataSet(datasetId).get(dimNumber);
        }
        return viewId;
    }

    private boolean isOfDimension(CustomPropertyValue value, String dimNumber) {
        CustomProperty property = properties.get(value.getPropertyId());
        // A null dimension number never matches, and neither does a property whose dimension
        // number could not be loaded.
        return property != null && dimNumber != null && dimNumber.equals(dimNumbers.get(property.getDimensionId()));
    }

    private static List<Member> members(IModelCacheHelper cache, String dimNumber, Long viewId, Long valueId,
                                        MemberPropCache propCache) {
        // A null value id or an unlinked value short-circuits to an empty list before the model
        // cache is touched.
        Set<Long> ids = valueId == null ? null : propCache.memberIds.get(valueId);
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<Member> result = new ArrayList<>();
        // The member walk passes the dimension number twice, the second time as the third
        // argument, with the ALL scope index. The id set is then only a filter, so the result
        // follows the cache's sort order. Members outside the view never appear. The cost grows
        // with the size of the walked hierarchy, not with the number of carriers.
        for (Member member : cache.getMemberSort(dimNumber, viewId, dimNumber, RangeEnum.ALL.getIndex())) {
            if (ids.contains(member.getId())) {
                result.add(member);
            }
        }
        return result;
    }
}
