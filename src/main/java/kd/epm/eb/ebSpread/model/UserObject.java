/*
 * Stores a cell's business values in a HashMap and keeps its member list under one reserved key,
 * replacing a member when its dimension is already there. As a HashMap it is not synchronized, so
 * threads that share one instance must lock it themselves.
 */
package kd.epm.eb.ebSpread.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The business data of a cell, keyed by name (e.g. "dimnumber", "number", "name"). The cell's dimension members
 * are kept in a list under {@link #DIM_MEMBERS_KEY}, one member per dimension.
 */
public class UserObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Key of the list of the cell's dimension members. */
    public static final String DIM_MEMBERS_KEY = "dimmembers";

    public UserObject(int initialCapacity) {
        super(initialCapacity);
    }

    public Object getUserObject(String key) {
        return get(key);
    }

    /**
     * Puts the value under the key.
     *
     * @return this, for chaining
     */
    public UserObject setUserObject(String key, Object value) {
        put(key, value);
        return this;
    }

    /**
     * Adds a dimension member. A member of a dimension (same dimension number) already held is replaced in place;
     * others are appended. Null is ignored.
     */
    @SuppressWarnings("unchecked")
    public void addDim2UserObject(IDimMember member) {
        if (member == null) {
            return;
        }
        // The list is created on the first add; if the key holds a value that is not a List, the
        // cast throws ClassCastException.
        List<IDimMember> members = (List<IDimMember>) computeIfAbsent(DIM_MEMBERS_KEY, k -> new ArrayList<IDimMember>());
        String dimNumber = dimNumberOf(member);
        for (int i = 0; i < members.size(); i++) {
            // A member whose dimension, or dimension number, is null never matches, so it is
            // always appended; adding m1 of dimension "D" and then m2 of "D" leaves m2 at m1's
            // index.
            if (dimNumber != null && Objects.equals(dimNumber, dimNumberOf(members.get(i)))) {
                members.set(i, member);
                return;
            }
        }
        members.add(member);
    }

    /**
     * @return the dimension members in the order they were added; an empty list when there are none
     */
    @SuppressWarnings("unchecked")
    public List<IDimMember> getMemberFromUserObject() {
        Object members = get(DIM_MEMBERS_KEY);
        // The stored list itself is returned, so changes to it change this object; the new list
        // for the empty case is not stored, so adding to it changes nothing here.
        return members instanceof List ? (List<IDimMember>) members : new ArrayList<>();
    }

    private static String dimNumberOf(IDimMember member) {
        // A null member or dimension gives null instead of throwing.
        return member == null || member.getDimension() == null ? null : member.getDimension().getNumber();
    }
}
