/*
 * Holds a list of cell areas, a single CellStyleInfo for all of them, and a read-only flag, as a
 * plain serializable bean.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;

/**
 * 一组区域及其样式设定
 */
public class AreasStyle implements Serializable {

    /**
     * Defaults to false; only setReadOnlyBoolean changes it, and both constructors leave it false.
     */
    private boolean readOnlyBoolean;
    private CellStyleInfo style;
    private List<CellArea> range;

    public AreasStyle() {
    }

    /**
     * Stores the given list reference without copying, so later changes to that list show through
     * getRange.
     */
    public AreasStyle(List<CellArea> range, CellStyleInfo style) {
        this.range = range;
        this.style = style;
    }

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }

    public boolean isReadOnlyBoolean() {
        return readOnlyBoolean;
    }

    /**
     * Returns this, unlike the other setters, so it can be chained after construction, e.g. new
     * AreasStyle(range, style).setReadOnlyBoolean(true).
     */
    public AreasStyle setReadOnlyBoolean(boolean readOnlyBoolean) {
        this.readOnlyBoolean = readOnlyBoolean;
        return this;
    }
}
