/*
 * Plain mutable bean with the options of one F7 member selection: whether excludes are shown, the
 * exclude parameters, and the dimension to pick from. It has no logic, and its defaults are false
 * and null.
 */
package kd.epm.eb.common.member.f7;

import kd.epm.eb.common.entity.memberF7.ExcludeParam;

/**
 * Parameters of an F7 member selection.
 */
public class MemberF7Parameter {

    /** The selection shows and applies exclude settings. */
    private boolean showExclude;

    /**
     * Nothing here ties this to showExclude, so it can be set while the flag is false.
     */
    private ExcludeParam excludeParam;

    /** Number of the dimension the members are selected from. */
    private String dimensionNumber;

    public boolean isShowExclude() {
        return showExclude;
    }

    public void setShowExclude(boolean showExclude) {
        this.showExclude = showExclude;
    }

    public ExcludeParam getExcludeParam() {
        return excludeParam;
    }

    public void setExcludeParam(ExcludeParam excludeParam) {
        this.excludeParam = excludeParam;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }
}
