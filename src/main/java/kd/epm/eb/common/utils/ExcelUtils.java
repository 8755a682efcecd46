/*
 * Converts between 0-based column and row indexes and spreadsheet A1 cell addresses. int2pos and
 * xy2Pos build the text and pos2XY parses it back, so pos2XY(xy2Pos(c, r)) gives {c, r} for
 * indexes that are not negative.
 */
package kd.epm.eb.common.utils;

/**
 * A1 notation helpers. Columns and rows are 0-based: column 0 is "A", column 27 is "AB"; (col 1, row 2) is "B3".
 */
public final class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Converts a 0-based column index to its letters (0 gives "A", 26 gives "AA"). A negative index gives "".
     */
    public static String int2pos(int col) {
        StringBuilder sb = new StringBuilder();
        // Column letters form a base 26 with no zero digit, so the index is made 1-based and
        // reduced by one before each digit: for 27, 28 becomes 27, giving 'B' and a quotient of 1,
        // and then 0 gives 'A', so the result is "AB".
        int index = col + 1;
        while (index > 0) {
            index--;
            sb.insert(0, (char) ('A' + index % 26));
            index /= 26;
        }
        return sb.toString();
    }

    /**
     * Builds the cell address from a 0-based column and row, e.g. (1, 2) gives "B3".
     */
    public static String xy2Pos(int col, int row) {
        return int2pos(col) + (row + 1);
    }

    /**
     * Parses a cell address such as "AB12" into {col, row}, both 0-based ({27, 11}). Letters are case-insensitive.
     * A missing letter part gives column -1 and a missing digit part gives row -1; anything after the digits is ignored.
     */
    public static int[] pos2XY(String pos) {
        int colIndex = 0;
        int rowIndex = 0;
        int i = 0;
        String cell = pos == null ? "" : pos.trim();
        while (i < cell.length() && Character.isLetter(cell.charAt(i))) {
            // Each letter adds its 1-based value in base 26, so "AB" gives 1*26+2 = 28, and the
            // final minus one makes that column 27.
            colIndex = colIndex * 26 + (Character.toUpperCase(cell.charAt(i)) - 'A' + 1);
            i++;
        }
        while (i < cell.length() && Character.isDigit(cell.charAt(i))) {
            rowIndex = rowIndex * 10 + (cell.charAt(i) - '0');
            i++;
        }
        // With no letters colIndex stays 0, and with no digits rowIndex stays 0, which is where
        // the -1 results come from.
        return new int[]{colIndex - 1, rowIndex - 1};
    }
}
