/*
 * Read-only view of a dimension paired with one member, serializable together with the template
 * that holds it.
 */
package kd.epm.eb.spread.template.viewpointdim;

import java.io.Serializable;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A viewpoint (or hidden) dimension with its single member.
 */
public interface IViewPointDimensionEntry extends Serializable {

    IDimension getDimension();

    /**
     * The member; may be null in area viewpoints.
     */
    IDimensionMember getMember();
}
