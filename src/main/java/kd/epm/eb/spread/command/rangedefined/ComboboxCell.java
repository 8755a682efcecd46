package kd.epm.eb.spread.command.rangedefined;

/**
 * A drop-down (combo box) cell of the spread control.
 */
public class ComboboxCell {
}
