/*
 * Reads the spread size limits from JVM system properties through Integer.getInteger, which
 * returns the given default when a property is unset or does not parse as an int. Nothing is
 * cached, so a property changed at runtime applies from the next call.
 */
package kd.epm.eb.spread.utils;

/**
 * Size limits of the spreads, as settings: each is read from a system property and falls back to
 * its default when the property is absent or not a number.
 */
public class SpreadConfigUtils {

    /** Maximum cell count (rows x columns) of a template. */
    public static final String TEMPLATE_CELL_SIZE = "eb.spread.templateCellSize";
    /** Maximum cell count of a report, i.e. a template opened inside a process. */
    public static final String REPORT_TEMPLATE_CELL_SIZE = "eb.spread.reportTemplateCellSize";
    /** Maximum number of columns of a dynamic table. */
    public static final String MAX_DYNAMIC_COL_SIZE = "eb.spread.maxDynamicColSize";

    /**
     * 20 * 10000 = 200,000 cells, for example 1000 rows by 200 columns. Templates and reports
     * share this default.
     */
    private static final int DEFAULT_CELL_SIZE = 20 * 10000;
    private static final int DEFAULT_MAX_DYNAMIC_COL_SIZE = 1000;

    private SpreadConfigUtils() {
    }

    public static int getTemplateCellSize() {
        return Integer.getInteger(TEMPLATE_CELL_SIZE, DEFAULT_CELL_SIZE);
    }

    public static int getReportTemplateCellSize() {
        return Integer.getInteger(REPORT_TEMPLATE_CELL_SIZE, DEFAULT_CELL_SIZE);
    }

    public static int getMaxDynamicColSize() {
        return Integer.getInteger(MAX_DYNAMIC_COL_SIZE, DEFAULT_MAX_DYNAMIC_COL_SIZE);
    }
}
