/*
 * Names a dimension by its number and name; both are plain reads.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

/**
 * The dimension of an {@link IDimMember}.
 */
public interface IDimension extends Serializable {

    String getNumber();

    String getName();
}
