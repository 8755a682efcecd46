package kd.epm.eb.spread.command.rangedefined;

/**
 * Built-in context menu items of the spread control.
 */
public enum ContextMenuItemsEnum {
}
