/*
 * Contract for a dynamic-template area's dimensions and headers. It gives read access to
 * everything but setters only for the two header lists, so code holding just this interface can
 * replace headers but not dimensions.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;

/**
 * The row and column dimensions of a dynamic template's area and their headers.
 */
public interface IAreaRangeEntry extends Serializable {

    /**
     * True: the metric dimension is on the rows; false: on the columns; null: left out.
     */
    Boolean isMetricInRow();

    /**
     * DefaultAreaRangeEntry never returns null for either dimension list.
     */
    List<IDimension> getRowdimensions();

    List<IDimension> getColdimensions();

    /**
     * Row headers (Dimension and Property headers) in column order.
     */
    List<IHeaderInfo> getRowHeaders();

    /**
     * Keeps the given list itself, not a copy.
     */
    void setRowHeaders(List<IHeaderInfo> rowHeaders);

    List<IHeaderInfo> getColHeaders();

    /**
     * Keeps the given list itself, not a copy.
     */
    void setColHeaders(List<IHeaderInfo> colHeaders);
}
