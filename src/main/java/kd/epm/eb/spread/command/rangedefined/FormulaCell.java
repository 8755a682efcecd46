package kd.epm.eb.spread.command.rangedefined;

/**
 * A cell formula sent to the spread control.
 */
public class FormulaCell {
}
