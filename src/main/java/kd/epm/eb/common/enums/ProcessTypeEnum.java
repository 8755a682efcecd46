/*
 * The kinds of process a report runs in, each with a lowercase string number.
 */
package kd.epm.eb.common.enums;

/**
 * Type of the process a report runs in; variables take their values from it.
 */
public enum ProcessTypeEnum {

    /** Report process (customer report). */
    REPORT("report"),
    /** Analysis process. */
    ANALYSIS("analysis"),
    /** Task process (approval template). */
    TASK("task");

    /**
     * Lowercase code, e.g. "report" for REPORT.
     */
    private final String number;

    ProcessTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
