/*
 * Groups the exclude items of an F7 member selection in one list. The setter returns this so the
 * object can be built in one chained expression.
 */
package kd.epm.eb.common.entity.memberF7;

import java.util.List;

/**
 * The exclude settings of an F7 member selection.
 */
public class ExcludeParam {

    /**
     * Null until set; the list is stored as given.
     */
    private List<ExcludeItemParam> excludeItemParamList;

    public List<ExcludeItemParam> getExcludeItemParamList() {
        return excludeItemParamList;
    }

    /**
     * @return this, for chaining
     */
    public ExcludeParam setExcludeItemParamList(List<ExcludeItemParam> excludeItemParamList) {
        this.excludeItemParamList = excludeItemParamList;
        return this;
    }
}
