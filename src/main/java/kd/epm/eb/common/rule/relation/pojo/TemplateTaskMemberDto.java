/*
 * Value object for a quoted member in a view. equals and hashCode use the same three fields, so it
 * works as a HashSet or HashMap key for collapsing repeated quotes.
 */
package kd.epm.eb.common.rule.relation.pojo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A member a template quotes, with the view it is quoted in. Equal by view, member number and system-variable flag.
 */
public class TemplateTaskMemberDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long viewId;
    private String memberNumber;
    private boolean sysVar;

    public TemplateTaskMemberDto() {
    }

    public TemplateTaskMemberDto(Long viewId, String memberNumber) {
        this.viewId = viewId;
        this.memberNumber = memberNumber;
    }

    /**
     * Changing the number or sysVar of an instance already in a hash set changes its hash code and
     * strands it there, so set them before inserting.
     */
    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public void setSysVar(boolean sysVar) {
        this.sysVar = sysVar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplateTaskMemberDto)) {
            return false;
        }
        TemplateTaskMemberDto that = (TemplateTaskMemberDto) o;
        // Nulls match through Objects.equals, so (null, "A", false) equals another (null, "A",
        // false) but not (null, "A", true).
        return sysVar == that.sysVar && Objects.equals(viewId, that.viewId) && Objects.equals(memberNumber, that.memberNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(viewId, memberNumber, sysVar);
    }
}
