/*
 * Template statuses, each with the string code stored for it.
 */
package kd.epm.eb.common.enums;

/**
 * Status of a template.
 */
public enum TemplateStatus {

    /** Not yet released. */
    INTERIM("0");

    private final String value;

    TemplateStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
