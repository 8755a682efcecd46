package kd.epm.eb.spread.template.dimension;

import java.util.List;

import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;

/**
 * A dimension quoted by a template.
 */
public interface IDimension extends IBaseEntry {

    /**
     * The user-defined properties shown with the dimension, in display order; never null.
     */
    List<PropertyEntry> getPropertyEntries();
}
