package kd.epm.eb.spread.model;

/**
 * A context menu item of the spread control.
 */
public class MenuItem {
}
