/*
 * Contract of a sheet in a workbook: a 0-based table of cells that grows on demand, the starts of
 * its dimension and value areas, real row and column counts kept apart from the table size, and
 * output as spread JSON. getECell creates cells while getECellNotAdd only reads. The row-wise
 * readers hand out cells with row and column set, so callers may rely on the coordinates of what
 * they receive. getTable exposes the live table, so cells reached through it may carry coordinates
 * from an earlier place.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

/**
 * A sheet of a workbook: a table of cells (rows of columns, 0-based) with its real size, the
 * start of the dimension area and of the value area, and its spread JSON.
 */
public interface ISheet extends Serializable {

    String getSheetName();

    /**
     * Writes the sheet as one field named by the sheet name into the object the caller has open.
     * @param jsonGenerator output
     * @throws IOException on a write failure
     */
    void getSpreadJson(JsonGenerator jsonGenerator) throws IOException;

    /**
     * @return the JSON field of this sheet with an empty data table
     */
    String getEmptySheetJson();

    /**
     * @param styleCell true: new cells are {@link StyleCell}s
     */
    void setStyleCell(boolean styleCell);

    boolean isStyleCell();

    /**
     * The four area starts are plain get and set pairs; nothing in this contract ties them to the
     * table size or to the real counts.
     */
    int getDimRowStart();

    void setDimRowStart(int dimRowStart);

    int getDimColStart();

    void setDimColStart(int dimColStart);

    int getValueAreaRowStart();

    void setValueAreaRowStart(int valueAreaRowStart);

    int getValueAreaColStart();

    void setValueAreaColStart(int valueAreaColStart);

    /**
     * @return the real number of rows in use (1-based count)
     */
    int getRealMaxRows();

    /**
     * Sets the real row count to the table size.
     */
    void resetRealMaxRows();

    /**
     * @return the real number of columns in use (1-based count)
     */
    int getRealMaxCols();

    /**
     * Sets the real column count to the table size.
     */
    void resetRealMaxCols();

    /**
     * @return the cell at (row, col), created when absent
     */
    ECell getECell(int row, int col);

    /**
     * @return the cell at (row, col), or null when absent; nothing is created
     */
    ECell getECellNotAdd(int row, int col);

    /**
     * @return the number of rows of the table
     */
    int getMaxRowCount();

    /**
     * @param rowIndex row index
     * @return the existing cells of the row in column order (empty when the row has none)
     */
    List<ECell> getRow(int rowIndex);

    /**
     * Passes every existing cell, row by row, with its row and column set.
     * @param action the action
     */
    void iteratorECells(Consumer<ECell> action);

    /**
     * @return the live table of rows of cells; cells may be null
     */
    List<List<ECell>> getTable();

    /**
     * @return the cells that hold a value, with row and column set
     */
    List<ECell> packageIntoECells();

    boolean isIsdatachanged();

    void setIsdatachanged(boolean isdatachanged);
}
