/*
 * Maps each horizontal alignment to the integer code that getIndex returns; the codes run 0 to 5
 * in declaration order.
 */
package kd.epm.eb.spread.command.style;

/**
 * Horizontal alignment codes of the spread control.
 */
public enum HorizontalAlignEnum {
    LEFT(0),
    CENTER(1),
    RIGHT(2),
    GENERAL(3),
    CENTER_CONTINUOUS(4),
    DISTRIBUTED(5);

    private final int index;

    HorizontalAlignEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
