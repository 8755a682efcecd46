/*
 * Tells whether a quoted selection is a member or a property value, each with its stored string
 * code.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * What a quoted selection is: a member or a property value (members that carry it).
 */
public enum RangeF7PropertyCataEnum {

    Member("1"),
    Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
