/*
 * Parses an A1-style range into inclusive 0-based column and row bounds and tests whether one
 * range lies inside another. Reversed corners are normalized, so "D10:A1" equals "A1:D10".
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * A cell range in A1 notation ("A1:D10", or one cell "B3"), held as 0-based column (x) and row (y) indexes,
 * both ends inclusive.
 */
public class RangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int x_start;
    private int y_start;
    private int x_end;
    private int y_end;

    /**
     * @param area "A1:D10" or a single cell such as "B3"
     * @throws IllegalArgumentException when a cell is not in A1 notation
     */
    public RangeModel(String area) {
        // Only the first two parts are used; text after a second colon is ignored.
        String[] cells = area.trim().split(":");
        int[] start = parseCell(cells[0]);
        int[] end = cells.length > 1 ? parseCell(cells[1]) : start;
        // Min and max per axis make any corner order valid; a single cell gives start equal to
        // end.
        this.x_start = Math.min(start[0], end[0]);
        this.y_start = Math.min(start[1], end[1]);
        this.x_end = Math.max(start[0], end[0]);
        this.y_end = Math.max(start[1], end[1]);
    }

    /** @return {column, row}, 0-based */
    private static int[] parseCell(String cell) {
        String text = cell.trim().toUpperCase(Locale.ROOT);
        int i = 0;
        int col = 0;
        // Letters are read as a base-26 number with A as 1 and no zero digit. E.g. "AB" gives 1*26
        // + 2 = 28, which is column 27 once 0-based.
        while (i < text.length() && text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
            col = col * 26 + (text.charAt(i) - 'A' + 1);
            i++;
        }
        // Rejects input with no leading letters or with no row digits after them.
        if (i == 0 || i == text.length()) {
            throw new IllegalArgumentException("Not a cell in A1 notation: " + cell);
        }
        int row;
        try {
            // parseInt also rejects trailing letters such as "A1B", which are reported as not A1
            // notation.
            row = Integer.parseInt(text.substring(i));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a cell in A1 notation: " + cell, e);
        }
        // Row 0 and negative rows are rejected; "A-1" parses to -1 and fails here.
        if (row < 1) {
            throw new IllegalArgumentException("Not a cell in A1 notation: " + cell);
        }
        return new int[]{col - 1, row - 1};
    }

    /**
     * @return true when this range lies inside {@code outer}
     */
    public boolean checkIsInArea(RangeModel outer) {
        // Inclusive on both ends, so a range equal to outer lies inside it; a null outer is never
        // containing.
        return outer != null && x_start >= outer.x_start && x_end <= outer.x_end
                && y_start >= outer.y_start && y_end <= outer.y_end;
    }

    public int getX_start() {
        return x_start;
    }

    public int getY_start() {
        return y_start;
    }
}
