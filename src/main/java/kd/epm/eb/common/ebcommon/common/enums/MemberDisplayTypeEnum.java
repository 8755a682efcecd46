/*
 * Display modes for members in header cells, each carrying the integer code that stored settings
 * use.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * How members are displayed in header cells.
 */
public enum MemberDisplayTypeEnum {

    /** By long number (the numbers of the path from the root). */
    LONGNUMBER(4);

    /**
     * The stored code; LONGNUMBER uses 4.
     */
    private final int index;

    MemberDisplayTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
