/*
 * Mutable bean implementing a dynamic-template area's row and column dimensions and their headers.
 * The dimension setters turn null into a new empty list, but the header setters store what they
 * are given, so the header getters can return null after a null set. The metric placement flag is
 * a Boolean so it can stay null.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;

public class DefaultAreaRangeEntry implements IAreaRangeEntry {

    private static final long serialVersionUID = 1L;

    /**
     * Starts null, which isMetricInRow reports as the left-out case.
     */
    private Boolean metricInRow;

    private List<IDimension> rowdimensions = new ArrayList<>(4);

    private List<IDimension> coldimensions = new ArrayList<>(4);

    private List<IHeaderInfo> rowHeaders = new ArrayList<>(4);

    private List<IHeaderInfo> colHeaders = new ArrayList<>(4);

    public DefaultAreaRangeEntry() {
    }

    @Override
    public Boolean isMetricInRow() {
        return metricInRow;
    }

    public void setMetricInRow(Boolean metricInRow) {
        this.metricInRow = metricInRow;
    }

    @Override
    public List<IDimension> getRowdimensions() {
        return rowdimensions;
    }

    /**
     * A null list is stored as an empty one: the model's row/column dimension getter streams it.
     */
    public void setRowdimensions(List<IDimension> rowdimensions) {
        // A non-null list is stored itself, so the caller's later changes to it show through the
        // getter.
        this.rowdimensions = rowdimensions == null ? new ArrayList<>(4) : rowdimensions;
    }

    @Override
    public List<IDimension> getColdimensions() {
        return coldimensions;
    }

    public void setColdimensions(List<IDimension> coldimensions) {
        this.coldimensions = coldimensions == null ? new ArrayList<>(4) : coldimensions;
    }

    @Override
    public List<IHeaderInfo> getRowHeaders() {
        return rowHeaders;
    }

    @Override
    public void setRowHeaders(List<IHeaderInfo> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }

    @Override
    public List<IHeaderInfo> getColHeaders() {
        return colHeaders;
    }

    @Override
    public void setColHeaders(List<IHeaderInfo> colHeaders) {
        this.colHeaders = colHeaders;
    }
}
