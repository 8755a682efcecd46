package kd.epm.eb.spread.command.rangedefined;

/**
 * A custom formula registered with the spread control.
 */
public class CustomFormula {
}
