/*
 * Describes one kind of item an F7 member selection must not enable: a type code and, for type
 * "A", the dimension numbers it covers. The type setter returns this for chaining; the set setter
 * does not.
 */
package kd.epm.eb.common.entity.memberF7;

import java.util.Set;

/**
 * One kind of item an F7 member selection must not enable. Type codes: "A" members of the listed dimensions,
 * "B" variables, "C" (all dimensions), "D" virtual dimension items (dimension, property, formula), "E" system
 * variables.
 */
public class ExcludeItemParam {

    /**
     * One of the type codes listed above.
     */
    private String notEnableTypeString;

    /** Dimensions that a type "A" item applies to. */
    private Set<String> notEnableDimNumberStringSet;

    public String getNotEnableTypeString() {
        return notEnableTypeString;
    }

    /**
     * @return this, for chaining
     */
    public ExcludeItemParam setNotEnableTypeString(String notEnableTypeString) {
        this.notEnableTypeString = notEnableTypeString;
        return this;
    }

    public Set<String> getNotEnableDimNumberStringSet() {
        return notEnableDimNumberStringSet;
    }

    /**
     * Stores the given set itself; later changes to it show here.
     */
    public void setNotEnableDimNumberStringSet(Set<String> notEnableDimNumberStringSet) {
        this.notEnableDimNumberStringSet = notEnableDimNumberStringSet;
    }
}
