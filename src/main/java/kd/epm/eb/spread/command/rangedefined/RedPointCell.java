package kd.epm.eb.spread.command.rangedefined;

/**
 * A cell tag (red point) shown by the spread control.
 */
public class RedPointCell {
}
