/*
 * Maps each vertical alignment to its integer code; getIndex returns 0, 1 or 2 in declaration
 * order.
 */
package kd.epm.eb.spread.command.style;

/**
 * Vertical alignment codes of the spread control. Center is non-zero, because a cell style
 * treats zero as "not set".
 */
public enum VerticalAlignEnum {
    Top(0),
    Center(1),
    Bottom(2);

    private final int index;

    VerticalAlignEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
