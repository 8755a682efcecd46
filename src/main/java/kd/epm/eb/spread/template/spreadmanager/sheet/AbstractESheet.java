/*
 * Keeps a sheet's cells as a growable list of rows, each row a list indexed by column, and hands
 * them out with their coordinates stamped on. getECell pads rows and columns on demand and creates
 * missing cells through the subclass's createECell. getRow, iteratorECells and readObject all go
 * through getRow, so every cell they pass has had setRowAndCol called for its current place.
 * getTableJSon streams the non-null cells into the spread JSON and gathers merged areas on the
 * way, writing them after the data object closes.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

/**
 * The cell table of a sheet: a list of rows, each a list of cells indexed by column. Rows are
 * never null; cells are null where none was created.
 */
public abstract class AbstractESheet implements ISheet {

    private static final long serialVersionUID = 1L;

    /**
     * Row and column counts written when the sheet has no real size yet.
     */
    private static final int DEFAULT_MAX_ROW = 100;
    private static final int DEFAULT_MAX_COL = 26;

    private String sheetName;

    private final List<List<ECell>> table;

    /**
     * Insertion order is kept, so the defaults are read back in the order they were put.
     */
    private final Map<String, Object> sheetDefaults = new LinkedHashMap<>();

    protected AbstractESheet() {
        // Starts empty; rows and columns appear as getECell reaches them.
        table = new ArrayList<>();
    }

    /**
     * A table of rows x cols empty (null) cells.
     * @param rows row count
     * @param cols column count
     */
    protected AbstractESheet(int rows, int cols) {
        table = new ArrayList<>(rows);
        for (int r = 0; r < rows; r++) {
            // nCopies gives a fixed-size list, so each row is copied into an ArrayList that
            // getECell can grow and set. A negative rows or cols throws IllegalArgumentException,
            // either here or in the ArrayList constructor.
            table.add(new ArrayList<>(Collections.nCopies(cols, (ECell) null)));
        }
    }

    /**
     * A cell's row and col are transient: after Java deserialization getRow gives each cell them
     * again from its place in the table.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (int r = 0; r < table.size(); r++) {
            // The returned copy is dropped: the call is made only for its setRowAndCol side
            // effect, and null slots stay null.
            getRow(r);
        }
    }

    /**
     * Cell factory: the new cell when isCreated is true, otherwise null.
     * @param isCreated whether to create the cell
     * @return the new cell or null
     */
    public abstract ECell createECell(boolean isCreated);

    @Override
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public ECell getECell(int row, int col) {
        // Pads with empty rows up to the target. getECell(2, 3) on an empty table leaves three
        // rows, with row 2 holding nulls at columns 0 to 2 and the new cell at 3. A negative index
        // fails in table.get or cols.get.
        while (table.size() <= row) {
            table.add(new ArrayList<>());
        }
        List<ECell> cols = table.get(row);
        while (cols.size() <= col) {
            cols.add(null);
        }
        ECell cell = cols.get(col);
        // createECell(true) must return a cell here, since the result is used without a null
        // check.
        if (cell == null) {
            cell = createECell(true);
            cols.set(col, cell);
        }
        // Stamped on every call, not only on creation, so a cell that was moved within the table
        // reports its new place.
        cell.setRowAndCol(row, col);
        return cell;
    }

    @Override
    public List<List<ECell>> getTable() {
        return table;
    }

    @Override
    public List<ECell> getRow(int rowIndex) {
        // An out-of-range index, including a negative one, gives an empty list rather than an
        // exception.
        if (rowIndex < 0 || rowIndex >= table.size()) {
            return new ArrayList<>(0);
        }
        List<ECell> cols = table.get(rowIndex);
        // A new list on each call: adding to it or removing from it leaves the table untouched,
        // though the cells themselves are shared.
        List<ECell> cells = new ArrayList<>(cols.size());
        for (int c = 0; c < cols.size(); c++) {
            ECell cell = cols.get(c);
            if (cell != null) {
                cell.setRowAndCol(rowIndex, c);
                cells.add(cell);
            }
        }
        return cells;
    }

    @Override
    public void iteratorECells(Consumer<ECell> action) {
        // table.size() is read on every pass, so rows the action adds by calling getECell further
        // down are visited too. The action works on a copy of each row, so growing the current row
        // does not disturb the loop.
        for (int r = 0; r < table.size(); r++) {
            for (ECell cell : getRow(r)) {
                action.accept(cell);
            }
        }
    }

    @Override
    public int getMaxRowCount() {
        // Counts padded rows too, even those that hold no cell.
        return table.size();
    }

    public int getMaxColumnCount() {
        int max = 0;
        // Rows may differ in length and the longest wins, counting null padding: rows of 3 and 5
        // entries give 5.
        for (List<ECell> cols : table) {
            max = Math.max(max, cols.size());
        }
        return max;
    }

    /**
     * Always the fixed constants, whatever the table holds.
     */
    public int getDefaultMaxRow() {
        return DEFAULT_MAX_ROW;
    }

    public int getDefaultMaxCol() {
        return DEFAULT_MAX_COL;
    }

    /**
     * @return the live sheet defaults written as "defaults" (String values only)
     */
    public Map<String, Object> getSheetDefaults() {
        return sheetDefaults;
    }

    /**
     * Writes the table part of the sheet JSON into the open sheet object: the cells as
     * "data": {"dataTable": {"row": {"col": {value, formula, style...}}}} and the merged areas as
     * "spans": [{row, rowCount, col, colCount}]. Rows without cells are left out.
     * @param jsonGenerator output
     * @throws IOException on a write failure
     */
    public void getTableJSon(JsonGenerator jsonGenerator) throws IOException {
        // Spans are collected while the cells are written and emitted only after data closes,
        // because the generator writes forward and cannot go back into a spans array.
        List<int[]> spans = new ArrayList<>();
        jsonGenerator.writeObjectFieldStart("data");
        jsonGenerator.writeObjectFieldStart("dataTable");
        for (int r = 0; r < table.size(); r++) {
            List<ECell> cells = getRow(r);
            if (cells.isEmpty()) {
                continue;
            }
            // Row and column keys are the table indexes as strings, so a cell at (4, 2) goes under
            // "4" and then "2".
            jsonGenerator.writeObjectFieldStart(String.valueOf(r));
            for (ECell cell : cells) {
                jsonGenerator.writeObjectFieldStart(String.valueOf(cell.getCol()));
                JsonStreamContext cellContext = jsonGenerator.getOutputContext();
                cell.toJSon(jsonGenerator);
                // ECell.toJSon closes the cell object itself, StyleCell.toJSon does not: close it
                // here when the generator is still inside it.
                if (jsonGenerator.getOutputContext() == cellContext) {
                    jsonGenerator.writeEndObject();
                }
                ESpanInfo span = cell.getSpanInfo();
                // A 1x1 span is not a merge and is left out. A cell at (4, 2) covering two rows
                // and one column becomes {row 4, rowCount 2, col 2, colCount 1}.
                if (span != null && (span.getRowcount() > 1 || span.getColcount() > 1)) {
                    spans.add(new int[]{r, span.getRowcount(), cell.getCol(), span.getColcount()});
                }
            }
            jsonGenerator.writeEndObject();
        }
        // Closes dataTable and then data; the caller's sheet object stays open for further fields.
        jsonGenerator.writeEndObject();
        jsonGenerator.writeEndObject();
        // No spans field is written at all when nothing is merged.
        if (!spans.isEmpty()) {
            jsonGenerator.writeArrayFieldStart("spans");
            for (int[] span : spans) {
                jsonGenerator.writeStartObject();
                jsonGenerator.writeNumberField("row", span[0]);
                jsonGenerator.writeNumberField("rowCount", span[1]);
                jsonGenerator.writeNumberField("col", span[2]);
                jsonGenerator.writeNumberField("colCount", span[3]);
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndArray();
        }
    }
}
