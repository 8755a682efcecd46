/*
 * Serializable holder of one dimension's condition for a read-only or hidden setting. The prop
 * flag decides whether id and number describe a member or a property value. TemplateProcessHelper
 * builds instances from stored JSON whose keys id, number, variable, viewIdLong, prop and range
 * map onto the fields of the same names.
 */
package kd.epm.eb.common.f7;

import java.io.Serializable;

/**
 * One member condition of a read-only or hidden row/column setting, for one dimension: a member (with its scope)
 * or a property value, possibly a variable.
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Property value id when {@link #isProp()} (with the fallback meaning of property id); otherwise the member id. */
    private Long id;

    /** Member number, or the property value number when {@link #isProp()}. */
    private String number;

    /** The number is a variable that resolves at runtime. */
    private boolean variable;

    /** The view the member is taken from; null for none. */
    private Long viewIdLong;

    /** The condition selects the members carrying a property value. */
    private boolean prop;

    /** Member scope as the integer text of a RangeEnum index. */
    private String range;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isVariable() {
        return variable;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    public Long getViewIdLong() {
        return viewIdLong;
    }

    /**
     * Null means no view; because the field is a boxed Long, a JSON element without viewIdLong
     * leaves it null.
     */
    public void setViewIdLong(Long viewIdLong) {
        this.viewIdLong = viewIdLong;
    }

    public boolean isProp() {
        return prop;
    }

    /**
     * Changing prop changes how id and number must be read, so set it together with them.
     */
    public void setProp(boolean prop) {
        this.prop = prop;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
