/*
 * Tests DataSpreadContainer, which records cell values in a map keyed "row#columnLetters" instead
 * of drawing a sheet. updateCellValue takes maps with r, c and v, turns numbers into doubles,
 * booleans into text, and OADate strings and Dates into yyyy-MM-dd text. updateCellValue2 takes
 * ECell objects. The static helpers extract the number from an OADate string and convert it to a
 * Date. Every other spread call is accepted and leaves the map as it was.
 */
package kd.epm.eb.spread.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

class DataSpreadContainerTest {

    /**
     * A key is left out whenever its argument is null, so the tests can feed entries that lack r,
     * c or v.
     */
    private static Map<String, Object> cell(Integer r, Integer c, Object v) {
        Map<String, Object> map = new HashMap<>();
        if (r != null) map.put("r", r);
        if (c != null) map.put("c", c);
        if (v != null) map.put("v", v);
        return map;
    }

    @Test
    void updateCellValueFillsTheMapByRowAndColumnLetters() {
        DataSpreadContainer container = new DataSpreadContainer();
        container.updateCellValue(Arrays.asList(
                cell(0, 0, 5),
                cell(1, 27, new BigDecimal("12.345678901234567890")),
                cell(2, 1, "text"),
                cell(3, 2, Boolean.TRUE),
                cell(4, 3, "/OADate(43831.75)/"),
                cell(5, 25, 7L),
                cell(6, 4, new GregorianCalendar(2020, 0, 2).getTime()),
                null));
        Map<String, Object> data = container.getDataMap();
        // Column letters run like spreadsheet columns: 0 is A, 25 is Z, 27 is AB. The Integer 5 is
        // stored as the Double 5.0.
        assertEquals(5.0, data.get("0#A"));
        // The 20-digit BigDecimal becomes a double, which keeps only 12.345678901234567.
        assertEquals(12.345678901234567, data.get("1#AB"));
        assertEquals("text", data.get("2#B"));
        assertEquals("true", data.get("3#C"));
        // The OADate 43831.75 keeps only its date part, so the 0.75 of a day is dropped. The null
        // list element is skipped, leaving 7 keys.
        assertEquals("2020-01-01", data.get("4#D"));
        assertEquals(7.0, data.get("5#Z"));
        assertEquals("2020-01-02", data.get("6#E"));
        assertEquals(7, data.size());

        // entries missing r, c or v are skipped and never remove a value; a later write overwrites
        container.updateCellValue(Arrays.asList(cell(null, 0, 1), cell(0, null, 1), cell(0, 0, null), cell(2, 1, 8)));
        assertEquals(5.0, data.get("0#A"));
        // (2,1) held "text" and now holds 8.0, and the three incomplete entries changed nothing.
        assertEquals(8.0, data.get("2#B"));
        assertEquals(7, data.size());
        // Both a null list and an empty list are accepted without error or change.
        container.updateCellValue(null);
        container.updateCellValue(Collections.emptyList());

        // every other call is accepted and changes nothing
        container.rebuildSpread("{}");
        // deleteRowCol neither removes nor shifts any key, as the unchanged size and (0,0) value
        // show.
        container.deleteRowCol(0, 3, true);
        container.lockCells(null);
        container.setStatusBarVisible(false);
        container.endProxy();
        assertEquals(7, data.size());
        assertEquals(5.0, data.get("0#A"));
    }

    @Test
    void updateCellValue2KeepsValuesButBigDecimalsAndDates() {
        DataSpreadContainer container = new DataSpreadContainer();
        Date date = new GregorianCalendar(2020, 0, 2).getTime();
        List<ECell> cells = Arrays.asList(new ECell(0, 0, new BigDecimal("1.5")), new ECell(0, 1, 3),
                new ECell(1, 26, "/OADate(43831.5)/"), new ECell(2, 2, date), new ECell(3, 3, null));
        // Column 26 is AA. Unlike updateCellValue, the OADate text is kept as it is, while the
        // Date still becomes "2020-01-02". The ECell with a null value is skipped, leaving 4 keys.
        container.updateCellValue2(cells);
        Map<String, Object> data = container.getDataMap();
        assertEquals(1.5, data.get("0#A"));
        assertEquals(3.0, data.get("0#B")); // an ECell holds numbers as BigDecimal
        assertEquals("/OADate(43831.5)/", data.get("1#AA"));
        assertEquals("2020-01-02", data.get("2#C"));
        assertEquals(4, data.size());
    }

    @Test
    void oaDates() {
        // Only the text inside the first "/OADate(" ... ")/" is returned, and input without that
        // marker returns null.
        assertEquals("43831.5", DataSpreadContainer.getOADate("x/OADate(43831.5)/y/OADate(1)/"));
        assertNull(DataSpreadContainer.getOADate("43831"));
        assertNull(DataSpreadContainer.getOADate(null));
        assertNull(DataSpreadContainer.oaDateToDate(null));
        // day 25569 is 1970-01-01 at UTC+8 midnight; half a day more adds 12 hours
        assertEquals(-28800000L, DataSpreadContainer.oaDateToDate("/OADate(25569)/").getTime());
        // 14,400,000 is -28,800,000 plus 43,200,000 ms, which is the half day.
        assertEquals(14400000L, DataSpreadContainer.oaDateToDate("/OADate(25569.5)/").getTime());
        // Text without the marker is not treated like null: getOADate gives null and oaDateToDate
        // then throws NullPointerException. Non-numeric contents throw NumberFormatException.
        assertThrows(NullPointerException.class, () -> DataSpreadContainer.oaDateToDate("25569"));
        assertThrows(NumberFormatException.class, () -> DataSpreadContainer.oaDateToDate("/OADate(abc)/"));
    }
}
