/*
 * Describes a dimension member by its number, its name and its dimension; UserObject matches
 * members by the dimension's number.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

/**
 * A dimension member held in a cell's {@link UserObject}; implementations must be Serializable.
 */
public interface IDimMember extends Serializable {

    String getNumber();

    String getName();

    IDimension getDimension();
}
