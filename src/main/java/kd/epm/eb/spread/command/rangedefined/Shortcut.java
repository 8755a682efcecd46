package kd.epm.eb.spread.command.rangedefined;

/**
 * A keyboard shortcut of the spread control.
 */
public class Shortcut {
}
