package kd.epm.eb.spread.command.rangedefined;

/**
 * The frozen rows and columns of a sheet.
 */
public class SheetFrozenInfo {
}
