/*
 * Pairs a page dimension with the user-defined properties to show for it. IPageDimPropEntry
 * declares no methods, so getDimension and getPropertyEntries can only be reached through this
 * class. The property list starts empty, the setter stores any list including null, and the getter
 * returns that live list.
 */
package kd.epm.eb.spread.template.pagedim.pageprop;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;

/**
 * The page dimension and the properties of its member that are shown.
 */
public class DefaultPageDimPropEntry implements IPageDimPropEntry {

    private static final long serialVersionUID = 1L;

    private IDimension dimension;

    private List<PropertyEntry> propertyEntries = new ArrayList<>(4);

    public DefaultPageDimPropEntry() {
    }

    public IDimension getDimension() {
        return dimension;
    }

    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    public List<PropertyEntry> getPropertyEntries() {
        return propertyEntries;
    }

    public void setPropertyEntries(List<PropertyEntry> propertyEntries) {
        this.propertyEntries = propertyEntries;
    }
}
