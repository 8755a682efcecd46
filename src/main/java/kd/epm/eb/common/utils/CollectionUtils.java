/*
 * Null-tolerant emptiness checks, plus the conversion of cell sets into rectangular regions.
 * mergeContinuousRegions sorts rows and columns and cuts each row into runs of adjacent columns,
 * or into single cells. It can then pass the result to mergeRowAreas, which stacks same-width
 * regions of touching rows into taller rectangles. Inputs are not modified; results are new lists
 * of new arrays.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Collection helpers, including the merging of cell sets into rectangular regions. A region is an
 * {@code int[]{firstRow, lastRow, firstCol, lastCol}} with both ends inclusive.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return true for null or an empty collection
     */
    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * @return true for a non-null, non-empty collection
     */
    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    /**
     * Turns a row → columns map into regions, rows ascending, then columns ascending.
     *
     * @param rowToCols  the columns of each row (null rows and empty sets are skipped)
     * @param mergeCols  true: consecutive columns of a row form one region; false: each cell is its own region
     * @param mergeRows  true: regions of consecutive rows with the same column span are merged
     *                   (as {@link #mergeRowAreas(List)} does); false: each region covers one row
     * @return the regions, never null
     */
    public static List<int[]> mergeContinuousRegions(Map<Integer, Set<Integer>> rowToCols, boolean mergeCols, boolean mergeRows) {
        List<int[]> regions = new ArrayList<>();
        if (rowToCols == null || rowToCols.isEmpty()) {
            return regions;
        }
        // The TreeMap sorts rows ascending and drops null rows and null or empty column sets
        // before any region is made.
        TreeMap<Integer, Set<Integer>> sortedRows = new TreeMap<>();
        rowToCols.forEach((row, cols) -> {
            if (row != null && cols != null && !cols.isEmpty()) {
                sortedRows.put(row, cols);
            }
        });
        for (Map.Entry<Integer, Set<Integer>> entry : sortedRows.entrySet()) {
            int row = entry.getKey();
            // The TreeSet sorts the columns and removes nulls, so a row whose set held only nulls
            // makes no region.
            TreeSet<Integer> cols = new TreeSet<>();
            for (Integer col : entry.getValue()) {
                if (col != null) {
                    cols.add(col);
                }
            }
            int[] current = null;
            for (int col : cols) {
                // A run is extended only when the column directly follows its last column. Row 4
                // with columns {1,2,3,5} gives {4,4,1,3} and {4,4,5,5}; without mergeCols it gives
                // four one-cell regions.
                if (mergeCols && current != null && current[3] + 1 == col) {
                    current[3] = col;
                } else {
                    current = new int[]{row, row, col, col};
                    regions.add(current);
                }
            }
        }
        return mergeRows ? mergeRowAreas(regions) : regions;
    }

    /**
     * Merges vertically adjacent regions (the next one starts on the row after the last row of the previous one)
     * that span the same columns. The result keeps the region format and is sorted by first row, then first column.
     *
     * @param regions regions {firstRow, lastRow, firstCol, lastCol}; not changed
     * @return the merged regions, never null
     */
    public static List<int[]> mergeRowAreas(List<int[]> regions) {
        List<int[]> merged = new ArrayList<>();
        if (regions == null || regions.isEmpty()) {
            return merged;
        }
        List<int[]> sorted = new ArrayList<>(regions.size());
        for (int[] region : regions) {
            if (region != null) {
                // Clones are merged and returned, so the caller's arrays keep their values even
                // though current[1] is widened below.
                sorted.add(region.clone());
            }
        }
        // Same column span together, then top to bottom.
        sorted.sort(Comparator.<int[]>comparingInt(r -> r[2]).thenComparingInt(r -> r[3]).thenComparingInt(r -> r[0]));
        // Regions with different column spans are never merged: {0,0,1,2} and {1,1,1,3} stay
        // apart.
        int[] current = null;
        for (int[] region : sorted) {
            // The >= test also merges overlapping regions, not only touching ones: {0,1,2,4} and
            // {2,3,2,4} give {0,3,2,4}. Math.max keeps {0,2,2,4} when it is followed by {1,1,2,4}.
            if (current != null && current[2] == region[2] && current[3] == region[3] && current[1] + 1 >= region[0]) {
                current[1] = Math.max(current[1], region[1]);
            } else {
                current = region;
                merged.add(current);
            }
        }
        // The final order is by first row, then first column, so the result reads top to bottom
        // and left to right.
        merged.sort(Comparator.<int[]>comparingInt(r -> r[0]).thenComparingInt(r -> r[2]));
        return merged;
    }
}
