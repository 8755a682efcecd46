/*
 * Read contract of a page dimension entry: the dimension and its ordered member selections, with
 * no setters.
 */
package kd.epm.eb.spread.template.pagedim;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A page dimension with its member selections, each with its own scope.
 */
public interface IPageDimensionEntry extends Serializable {

    IDimension getDimension();

    List<IDimensionMember> getMembers();
}
