/*
 * Maps stored style data onto spread types. Alignment texts are matched against each enum's name
 * and index by one shared normalising comparison, and unmatched texts get a fixed default instead
 * of null. Row-to-columns lock maps go through CollectionUtils, first merging them into inclusive
 * rectangles and then joining rows. Those rectangles are then turned into CellArea objects that
 * use counts.
 */
package kd.epm.eb.spread.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.style.VerticalAlignEnum;

/**
 * Style helpers: stored alignment texts to the spread's alignment codes, and lock maps to areas.
 */
public class SpreadStyleHelper {

    private SpreadStyleHelper() {
    }

    /**
     * The horizontal alignment of a stored text: an enum name in any case, with or without '_'
     * (e.g. "center", "centerContinuous"), or its index ("1"). Never null: anything else is GENERAL,
     * the spread's own alignment.
     */
    public static HorizontalAlignEnum getHorizontalAlignEnum(String align) {
        // The enum constants are tried in declaration order, and the first match wins.
        for (HorizontalAlignEnum value : HorizontalAlignEnum.values()) {
            if (matches(align, value.name(), value.getIndex())) {
                return value;
            }
        }
        return HorizontalAlignEnum.GENERAL;
    }

    /**
     * The vertical alignment of a stored text, read as the horizontal one. Never null: anything else
     * is Center, as the header cells are built.
     */
    public static VerticalAlignEnum getVerticalAlignEnum(String align) {
        for (VerticalAlignEnum value : VerticalAlignEnum.values()) {
            if (matches(align, value.name(), value.getIndex())) {
                return value;
            }
        }
        return VerticalAlignEnum.Center;
    }

    /**
     * Turns a row -> columns map of cells into rectangular areas, merged as the style areas are.
     *
     * @param mergeCols merge continuous columns of a row (see CollectionUtils.mergeContinuousRegions)
     * @param mergeRows merge continuous rows first
     * @return the areas; empty, never null, for an empty map
     */
    public static List<CellArea> getLockAndUnLockArea(Map<Integer, Set<Integer>> rowToCols, boolean mergeCols, boolean mergeRows) {
        List<CellArea> areas = new ArrayList<>();
        // Regions are {firstRow, lastRow, firstCol, lastCol}, both ends inclusive.
        for (int[] region : CollectionUtils.mergeRowAreas(CollectionUtils.mergeContinuousRegions(rowToCols, mergeCols, mergeRows))) {
            // Passes the start row, the start column, then the inclusive bounds turned into
            // counts. For example, {2, 4, 1, 3} gives CellArea(2, 1, 3, 3).
            areas.add(new CellArea(region[0], region[2], region[1] + 1 - region[0], region[3] + 1 - region[2]));
        }
        return areas;
    }

    private static boolean matches(String align, String name, int index) {
        // A null text matches no constant, so the caller falls through to its default.
        if (align == null) {
            return false;
        }
        // Trimming and dropping every '_' and '-' lets " center_continuous ", "center-continuous"
        // and "CenterContinuous" compare equal to the same name with its underscores removed.
        String text = align.trim().replace("_", "").replace("-", "");
        // The index is compared as exact text after that normalising. " 1 " matches index 1, but
        // "01" does not.
        return text.equalsIgnoreCase(name.replace("_", "")) || text.equals(String.valueOf(index));
    }
}
