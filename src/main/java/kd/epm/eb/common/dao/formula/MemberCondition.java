/*
 * A mutable holder pairing a member id with its exclusion flag. The setters store values as given,
 * so code reading the flag must treat null as not excluded.
 */
package kd.epm.eb.common.dao.formula;

/**
 * A member of an F7 selection, with the flag that marks it as excluded ("removed") from the selection.
 */
public class MemberCondition {

    /** Member id. */
    private Long id;

    /** TRUE when the member is excluded; null counts as not excluded. */
    private Boolean removeBoolean;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }
}
