/*
 * Pairs a metric member number with a cell style string, both plain mutable properties filled in
 * after no-arg construction. Nothing here parses or checks the style; it is kept exactly as it was
 * set.
 */
package kd.epm.eb.spread.template.spread.style;

import java.io.Serializable;

/**
 * The style of a metric cell where a row and a column cross.
 */
public class MetricCellStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricNumber;

    /**
     * The cell style, as stored by the designer.
     */
    private String cellStyle;

    public MetricCellStyleInfo() {
    }

    public String getMetricNumber() {
        return metricNumber;
    }

    public void setMetricNumber(String metricNumber) {
        this.metricNumber = metricNumber;
    }

    public String getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }
}
