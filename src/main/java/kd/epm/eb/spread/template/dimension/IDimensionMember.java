package kd.epm.eb.spread.template.dimension;

import kd.epm.eb.spread.template.IBaseEntry;

/**
 * A member selection of a template: a member, variable or property value, with its scope.
 */
public interface IDimensionMember extends IBaseEntry {

    /**
     * The range index (RangeEnum) that expands the member.
     */
    int getScope();

    /**
     * The RangeF7PropertyCataEnum index: a plain member or a property value.
     */
    String getType();

    /**
     * True when the selection excludes its members.
     */
    boolean getIsExclude();

    /**
     * The long number; only property values carry one.
     */
    String getLongNumber();
}
