/*
 * Groups one partition's dimension entries and metric members under its number. Both lists start
 * empty, and their setters turn null into a new empty list, so the getters never return null.
 * EbSpreadManager iterates getRowColDimensionEntries without a null check and relies on this.
 */
package kd.epm.eb.spread.template.partition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;

/**
 * One row or column partition: its dimension entries in axis order and its metric members.
 */
public class RowColPartition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The partition number, e.g. "r0" or "c1".
     */
    private String rowColNumber;

    private List<IRowColDimensionEntry> rowColDimensionEntries = new ArrayList<>(4);

    private List<IMetricDimMmeber> metricDimMmebers = new ArrayList<>(4);

    public RowColPartition() {
    }

    public String getRowColNumber() {
        return rowColNumber;
    }

    public void setRowColNumber(String rowColNumber) {
        this.rowColNumber = rowColNumber;
    }

    public List<IRowColDimensionEntry> getRowColDimensionEntries() {
        return rowColDimensionEntries;
    }

    /**
     * A non-null list is stored as given, so the caller and this partition share the same list
     * afterwards.
     */
    public void setRowColDimensionEntries(List<IRowColDimensionEntry> rowColDimensionEntries) {
        this.rowColDimensionEntries = rowColDimensionEntries == null ? new ArrayList<>(4) : rowColDimensionEntries;
    }

    public List<IMetricDimMmeber> getMetricDimMmebers() {
        return metricDimMmebers;
    }

    public void setMetricDimMmebers(List<IMetricDimMmeber> metricDimMmebers) {
        // Follows the same null rule as the entries, so a partition without metrics reads as an
        // empty list.
        this.metricDimMmebers = metricDimMmebers == null ? new ArrayList<>(4) : metricDimMmebers;
    }
}
