/*
 * Immutable rectangle of cells described by its top-left corner and its size, not by its end
 * indexes, so the last row covered is r + rc - 1.
 */
package kd.epm.eb.spread.command.rangedefined;

import java.io.Serializable;

/**
 * A rectangular cell area: start row r and start column c (0-based), rc rows and cc columns.
 * For example CellArea(3, 0, 7, 2) covers rows 3..9 and columns 0..1.
 */
public class CellArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int r;
    private final int c;
    private final int rc;
    private final int cc;

    /**
     * Values are stored unchecked, so zero or negative counts pass through to whatever consumes
     * the area.
     */
    public CellArea(int r, int c, int rc, int cc) {
        this.r = r;
        this.c = c;
        this.rc = rc;
        this.cc = cc;
    }

    public int getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    public int getRc() {
        return rc;
    }

    public int getCc() {
        return cc;
    }
}
