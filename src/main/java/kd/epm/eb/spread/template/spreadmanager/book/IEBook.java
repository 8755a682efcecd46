/*
 * Defines a serializable, iterable workbook that holds sheets by index, looks them up by name and
 * renders them as spread JSON for the front end.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import java.io.IOException;
import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * A workbook: an ordered list of sheets; sheet 0 is the report sheet.
 */
public interface IEBook extends Iterable<ISheet>, Serializable {

    /**
     * @param idx sheet index
     * @return the sheet, or null when idx is at or past the sheet count
     */
    ISheet getSheet(int idx);

    /**
     * Appends a sheet.
     * @param sheet the sheet
     */
    void addSheet(ISheet sheet);

    /**
     * @param sheetName sheet name
     * @return the first sheet with that name, or null
     */
    ISheet getSheet(String sheetName);

    /**
     * Valid indexes for getSheet run from 0 to this count minus one.
     */
    int getSheetCount();

    /**
     * Removing index 0 takes away the report sheet that other code reads through getSheet(0).
     */
    void removeSheet(int idx);

    /**
     * @return the spread JSON of the workbook that the front end loads, with the real row and
     *         column counts of each sheet
     * @throws IOException on a write failure
     */
    String toJsonWithRealRowCol() throws IOException;

    /**
     * @return the spread JSON of the workbook with empty sheets
     */
    String getEmptyJson();
}
