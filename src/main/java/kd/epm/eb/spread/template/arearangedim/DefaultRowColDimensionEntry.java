/*
 * Mutable bean implementing one row or column dimension entry: its dimension, member selections,
 * and quick-add and float flags. The member list is never null, because it starts empty and
 * setMembers replaces a null with a new empty list. addOneMember can therefore append without a
 * check.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

public class DefaultRowColDimensionEntry implements IRowColDimensionEntry {

    private static final long serialVersionUID = 1L;

    private IDimension dimension;

    private List<IDimensionMember> members = new ArrayList<>(8);

    private String propSettingString;

    private boolean quickAddNew;

    private String defaultParentNum;

    /**
     * The setter for this field is named setFloat, so bean tools see a property named float,
     * matching isFloat.
     */
    private boolean isFloat;

    public DefaultRowColDimensionEntry() {
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public List<IDimensionMember> getMembers() {
        return members;
    }

    public void setMembers(List<IDimensionMember> members) {
        this.members = members == null ? new ArrayList<>(8) : members;
    }

    /**
     * Appends one member selection.
     */
    public void addOneMember(IDimensionMember member) {
        // Appends to whatever list this entry holds, which may be a list passed to setMembers; if
        // that list is unmodifiable, the add throws.
        this.members.add(member);
    }

    @Override
    public String getPropSettingString() {
        return propSettingString;
    }

    public void setPropSettingString(String propSettingString) {
        this.propSettingString = propSettingString;
    }

    @Override
    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    @Override
    public String getDefaultParentNum() {
        return defaultParentNum;
    }

    public void setDefaultParentNum(String defaultParentNum) {
        this.defaultParentNum = defaultParentNum;
    }

    @Override
    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }
}
