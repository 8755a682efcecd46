package kd.epm.eb.spread.command.style;

/**
 * A node of a column group (outline) of the spread control.
 */
public class CellGroupNodeInfo {
}
