/*
 * Dimension view usages, each with the string code stored in the view's usage field.
 */
package kd.epm.eb.common.enums;

/**
 * Usage of a dimension view (field {@code usage} of {@code eb_dimensionview}).
 */
public enum ViewUsageEnum {

    /** A view for data entry. */
    EDIT("1"),
    /** A view for analysis. */
    ANALYSIS("2");

    /**
     * String code, "1" for EDIT and "2" for ANALYSIS.
     */
    private final String index;

    ViewUsageEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
