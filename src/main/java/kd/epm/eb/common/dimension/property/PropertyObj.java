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
    private List<PropertyValueEntry> propertyValueEntries = new ArrayList<>();

    public PropertyObj() {
    }

    public PropertyObj(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /** @return the property number */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** @return the property name */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the live list of values */
    public List<PropertyValueEntry> getPropertyValueEntries() {
        return propertyValueEntries;
    }

    public void setPropertyValueEntries(List<PropertyValueEntry> propertyValueEntries) {
        this.propertyValueEntries = propertyValueEntries;
    }

    /**
     * One value of the property: its number and name.
     */
    public static class PropertyValueEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        private String number;
        private String name;

        public PropertyValueEntry() {
        }

        public PropertyValueEntry(String number, String name) {
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
