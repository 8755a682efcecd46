package kd.epm.eb.spread.command.rangedefined;

/**
 * Workbook options of the spread control.
 */
public class WorkbookOptions {
}
