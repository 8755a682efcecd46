/*
 * A serializable pair of a property's number and name with a growable list of value entries.
 * MemberPropCache creates one per property a member carries and appends the member's values to it.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom property of a member, with the value(s) the member carries.
 */
public class PropertyObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    /**
     * Starts empty and is appended to through the getter; it is never replaced.
     */
    private List<PropertyValueEntry> propertyValueEntries = new ArrayList<>();

    public PropertyObj(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /** @return the property number */
    public String getNumber() {
        return number;
    }

    /** @return the live list of values */
    public List<PropertyValueEntry> getPropertyValueEntries() {
        // Returns the field itself, so additions by callers change this object.
        return propertyValueEntries;
    }

    /**
     * One value of the property: its number and name.
     */
    public static class PropertyValueEntry implements Serializable {

        /**
         * Fixed serial version, so both sides of serialization must agree on the fields.
         */
        private static final long serialVersionUID = 1L;

        private String number;
        private String name;

        public PropertyValueEntry(String number, String name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }
    }
}
