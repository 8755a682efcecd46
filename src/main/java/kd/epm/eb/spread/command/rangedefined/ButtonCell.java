package kd.epm.eb.spread.command.rangedefined;

/**
 * A button cell of the spread control.
 */
public class ButtonCell {
}
