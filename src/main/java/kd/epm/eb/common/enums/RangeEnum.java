/*
 * The member scopes a quoted member can stand for, each with the integer index stored in
 * templates. getByIndex maps a stored index back to its scope.
 */
package kd.epm.eb.common.enums;

/**
 * Member scope: which members a quoted member stands for in its dimension (or view) hierarchy.
 * The index is what templates store and what {@code IModelCacheHelper.getMember(.., int scope)} takes.
 */
public enum RangeEnum {

    /** The member itself. */
    ONLY(0),
    /** The direct children of the member, without the member. */
    CHILDREN(1),
    /** The member and its direct children. */
    SELF_AND_CHILDREN(2),
    /** All descendants of the member, without the member. */
    ALL_CHILDREN(3),
    /** The member and all its descendants. */
    ALL(4),
    /** The leaf members among the member and its descendants. */
    ALL_LEAF(5);

    /**
     * Stored index; the values 0 to 5 are unique, so getByIndex finds at most one match.
     */
    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @return the scope with that index, or null when none has it
     */
    public static RangeEnum getByIndex(int index) {
        // Linear scan over the six scopes; an index outside 0 to 5, e.g. 6, returns null rather
        // than throwing.
        for (RangeEnum range : values()) {
            if (range.index == index) {
                return range;
            }
        }
        return null;
    }
}
