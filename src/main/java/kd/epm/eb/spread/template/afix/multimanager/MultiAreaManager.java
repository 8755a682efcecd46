/*
 * Built from an area setting in one step. The constructor reads the range string, takes the row
 * headers and picks out the "Property" ones, and wraps the area sheet as the data. After that the
 * manager only exposes what it holds.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.ebcommon.common.util.RangeModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;

/**
 * The manager of one area of a fixed template: its range, the start point of its data inside the
 * range, its row headers and dimension properties, and its cells.
 */
public class MultiAreaManager implements Serializable {

    private static final long serialVersionUID = -4410918287316760215L;

    /**
     * A1-style range of the area, e.g. "A1:D10".
     */
    private String areaRange;

    /**
     * "col:row" offset of the data sheet's origin from the area's start cell.
     */
    private String startpoint = "0:0";

    /**
     * Neither header list is ever null: rowHeaders is replaced only by a non-null list, and
     * dimPropertys only grows.
     */
    private List<IHeaderInfo> rowHeaders = new ArrayList<>();

    /**
     * The "Property" headers among the row headers.
     */
    private List<IHeaderInfo> dimPropertys = new ArrayList<>();

    private MultiAreaData data;

    /**
     * The manager of the area: the area sheet (whose coordinates start at the area's start cell)
     * is its data sheet.
     */
    public MultiAreaManager(IMultiAreaSetting areaSetting) {
        this.areaRange = areaSetting.getAreaRange();
        if (areaSetting.getRowHeaders() != null) {
            this.rowHeaders = areaSetting.getRowHeaders();
            for (IHeaderInfo header : rowHeaders) {
                // Null headers are skipped, and the type must equal "Property" exactly, case
                // included.
                if (header != null && "Property".equals(header.getType())) {
                    dimPropertys.add(header);
                }
            }
        }
        // The sheet is wrapped even when the setting returns null for it.
        this.data = new MultiAreaData(areaSetting.getAreaSheet());
    }

    /**
     * The area's range; getX_start()/getY_start() are its absolute start column and row.
     */
    public RangeModel getAreaRange() {
        // Parses a new RangeModel on every call, so changes to a returned model do not touch the
        // stored string; a null range gives null.
        return areaRange == null ? null : new RangeModel(areaRange);
    }

    public String getStartpoint() {
        return startpoint;
    }

    public List<IHeaderInfo> getRowHeaders() {
        return rowHeaders;
    }

    public List<IHeaderInfo> getDimPropertys() {
        return dimPropertys;
    }

    public MultiAreaData getData() {
        return data;
    }
}
