/*
 * Mutable bean implementing a dimension quoted by a template: id, name, number, a sequence, and
 * its user-defined property entries. The property list starts empty and setPropertyEntries turns
 * null into a new empty list, so getPropertyEntries never returns null.
 */
package kd.epm.eb.spread.template.dimension;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;

public class DefaultDimension implements IDimension {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String number;

    private int seq;

    private List<PropertyEntry> propertyEntries = new ArrayList<>(4);

    public DefaultDimension() {
    }

    /**
     * Leaves the property list at its empty default.
     */
    public DefaultDimension(Long id, String name, String number, int seq) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.seq = seq;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public List<PropertyEntry> getPropertyEntries() {
        return propertyEntries;
    }

    /**
     * A null list is stored as an empty one, since callers read the size without a check.
     */
    public void setPropertyEntries(List<PropertyEntry> propertyEntries) {
        // A non-null list is kept itself, not copied, so the caller's later changes show through
        // the getter.
        this.propertyEntries = propertyEntries == null ? new ArrayList<>(4) : propertyEntries;
    }
}
