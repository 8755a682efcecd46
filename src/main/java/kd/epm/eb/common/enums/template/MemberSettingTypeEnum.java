package kd.epm.eb.common.enums.template;

/**
 * Kind of a row/column member setting of a template partition.
 */
public enum MemberSettingTypeEnum {

    /** The matching rows or columns are read-only. */
    READONLY,
    /** The matching rows or columns are hidden. */
    HIDDEN
}
