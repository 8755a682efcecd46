/*
 * Carries the position and size of a merged cell range as plain serializable values. The defaults
 * describe a single cell with no anchor.
 */
package kd.epm.eb.spread.template.spreadmanager.hander;

import java.io.Serializable;

/**
 * A merged area anchored at a cell: rowcount rows by colcount columns. The anchor row and column
 * are -1 when not given; the sheet knows the anchor cell's position.
 */
public class ESpanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks an unknown anchor, so callers must check for it before using row or col as an
     * index.
     */
    private int row = -1;
    private int col = -1;
    private int rowcount = 1;
    private int colcount = 1;

    /**
     * A 1x1 span until the counts are set.
     */
    public ESpanInfo() {
    }

    /**
     * Only the size is given, so row and col stay -1.
     */
    public ESpanInfo(int rowcount, int colcount) {
        this.rowcount = rowcount;
        this.colcount = colcount;
    }

    /**
     * Full form. For example, (2, 3, 2, 4) covers rows 2–3 and columns 3–6.
     */
    public ESpanInfo(int row, int col, int rowcount, int colcount) {
        this.row = row;
        this.col = col;
        this.rowcount = rowcount;
        this.colcount = colcount;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRowcount() {
        return rowcount;
    }

    /**
     * No check keeps the counts at 1 or more, so the setters accept zero or negative values.
     */
    public void setRowcount(int rowcount) {
        this.rowcount = rowcount;
    }

    public int getColcount() {
        return colcount;
    }

    public void setColcount(int colcount) {
        this.colcount = colcount;
    }
}
