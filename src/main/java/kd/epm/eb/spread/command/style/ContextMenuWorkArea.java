package kd.epm.eb.spread.command.style;

/**
 * The work area of the spread control where a context menu item applies.
 */
public class ContextMenuWorkArea {
}
