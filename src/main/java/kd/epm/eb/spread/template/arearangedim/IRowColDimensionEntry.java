/*
 * Read-only contract for one dimension of a partition or float: which dimension, which member
 * selections, how property filters combine, and the quick-add and float flags. Writes go through
 * an implementation such as DefaultRowColDimensionEntry.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A row or column dimension of a partition or float, with its member selections.
 */
public interface IRowColDimensionEntry extends Serializable {

    /**
     * In DefaultRowColDimensionEntry this is null until setDimension runs.
     */
    IDimension getDimension();

    /**
     * Member selections: members, property values, exclusions and variables.
     */
    List<IDimensionMember> getMembers();

    /**
     * Property-value filter mode: "union" or "intersection".
     */
    String getPropSettingString();

    /**
     * The dimension allows quick-adding members under the default parent.
     */
    boolean isQuickAddNew();

    /**
     * The default parent member number for quick-add.
     */
    String getDefaultParentNum();

    /**
     * The entry floats.
     */
    boolean isFloat();
}
