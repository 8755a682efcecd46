/*
 * Spread types, each with the string code that the template's spread type holds.
 */
package kd.epm.eb.common.enums;

/**
 * Type of a spread (stored in {@code BgTemplate.spreadType}).
 */
public enum SpreadTypeEnum {

    /** The spread of a report (a template filled inside a process). */
    SPREADTYPE_REPORT("1");

    private final String index;

    SpreadTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
