/*
 * Mutable holder of one dimension and its member for a viewpoint entry. Both fields start null,
 * the setters replace them independently, and nothing checks that the member belongs to the
 * dimension.
 */
package kd.epm.eb.spread.template.viewpointdim;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

public class DefaultViewPointDimensionEntry implements IViewPointDimensionEntry {

    private static final long serialVersionUID = 1L;

    private IDimension dimension;

    private IDimensionMember member;

    public DefaultViewPointDimensionEntry() {
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public IDimensionMember getMember() {
        return member;
    }

    public void setMember(IDimensionMember member) {
        this.member = member;
    }
}
