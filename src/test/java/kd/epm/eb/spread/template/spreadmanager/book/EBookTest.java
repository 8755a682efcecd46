/*
 * Exercises the in-memory workbook: EBook holds named sheets, and each sheet grows its table of
 * ECell objects on demand. The tests cover sheet lookup by index and name, cell creation and
 * non-creating reads, and the row-major walks over cells. They also cover the spreadsheet JSON
 * written by toJsonWithRealRowCol and getEmptyJson, and row and column counts in the JSON follow
 * the highest cell index used plus one. Serialization failures surface as IOException.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.epm.eb.ebSpread.util.DataAndJsonTranslator;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.junit.jupiter.api.Test;

class EBookTest {

    @Test
    void buildsSheetsAndCells() {
        // Each name passed to the constructor becomes one sheet, in order.
        EBook book = new EBook("Sheet1");
        ISheet sheet = book.getSheet(0);
        assertSame(sheet, book.getSheet("Sheet1"));
        // Lookups past the last sheet or by an unknown name return null instead of throwing.
        assertNull(book.getSheet(1));
        assertNull(book.getSheet("nope"));

        // getECell creates the cell and any missing rows and columns; a second call returns the
        // same instance.
        ECell cell = sheet.getECell(9, 2);
        assertSame(cell, sheet.getECell(9, 2));
        assertEquals(9, cell.getRow());
        // Real maxima are the highest index used plus one: row 9 gives 10 rows, column 2 gives 3
        // columns.
        assertEquals(10, sheet.getRealMaxRows());
        assertEquals(3, sheet.getRealMaxCols());
        cell.setValue(42);
        sheet.getECell(1, 0); // an empty cell: no value, left out by packageIntoECells

        // getECellNotAdd only reads: it returns null outside the table or past a row's width, and
        // the size stays at 10 rows.
        assertNull(sheet.getECellNotAdd(50, 50));
        assertNull(sheet.getECellNotAdd(9, 5));
        assertSame(cell, sheet.getECellNotAdd(9, 2));
        assertEquals(10, sheet.getRealMaxRows());

        List<String> seen = new ArrayList<>();
        // The walk is row-major and visits every created cell, including the empty one at (1, 0).
        sheet.iteratorECells(c -> seen.add(c.getRow() + "," + c.getCol()));
        assertEquals(List.of("1,0", "9,2"), seen);
        // Only cells that hold a value are packaged, so the single result is the 42 cell.
        List<ECell> valued = sheet.packageIntoECells();
        assertEquals(1, valued.size());
        assertSame(cell, valued.get(0));

        book.addSheet(new ESheet("Sheet2"));
        List<String> names = new ArrayList<>();
        book.forEach(s -> names.add(s.getSheetName()));
        assertEquals(List.of("Sheet1", "Sheet2"), names);
        // Removing index 0 shifts Sheet2 down to index 0.
        book.removeSheet(0);
        assertEquals(1, book.getSheetCount());
        assertEquals("Sheet2", book.getSheet(0).getSheetName());
    }

    @Test
    void spreadJsonHasCellsSpansStylesAndProtection() throws Exception {
        // Two sheets, of which only Sheet1 gets content; Sheet2 shows the defaults of an untouched
        // sheet.
        EBook book = new EBook("Sheet1", "Sheet2");
        ESheet sheet = (ESheet) book.getSheet(0);
        sheet.getECell(0, 0).setValue("Title");
        // The title spans 1 row and 3 columns from A1.
        sheet.getECell(0, 0).setSpanInfo(new ESpanInfo(1, 3));
        sheet.getECell(1, 4).setValue(new BigDecimal("12.50"));
        // A Date written at one day after the epoch is expected back as its epoch milliseconds.
        Date date = new Date(86_400_000L);
        sheet.getECell(2, 0).setValue(date);
        // a style cell among plain cells
        StyleCell styled = new StyleCell();
        styled.setValue("x");
        styled.setFormula("=B2*2");
        styled.setBackColor("#ff0000");
        styled.sethAlign(2);
        styled.setLocked(true);
        styled.setSpanInfo(new ESpanInfo(2, 1));
        // The cell is created first so that row 3 has a slot at column 2, which set() then
        // replaces with the StyleCell.
        sheet.getECell(3, 2);
        sheet.getTable().get(3).set(2, styled);
        sheet.getECell(3, 3).setValue(1);
        sheet.getSheetDefaults().put("rowHeight", "20");
        book.setSpreadVersion("16.0.1");

        // Rows up to index 3 and columns up to index 4 were used, so the JSON reports 4 rows and 5
        // columns.
        String text = book.toJsonWithRealRowCol();
        JSONObject json = JSON.parseObject(text, Feature.OrderedField);
        assertEquals("16.0.1", json.getString("version"));
        assertEquals(2, json.getIntValue("sheetCount"));
        JSONObject s1 = json.getJSONObject("sheets").getJSONObject("Sheet1");
        assertEquals("Sheet1", s1.getString("name"));
        assertEquals(4, s1.getIntValue("rowCount"));
        assertEquals(5, s1.getIntValue("columnCount"));
        JSONObject table = DataAndJsonTranslator.getDataTable(json, "Sheet1");
        assertEquals("Title", table.getJSONObject("0").getJSONObject("0").getString("value"));
        assertEquals(new BigDecimal("12.50"), table.getJSONObject("1").getJSONObject("4").getBigDecimal("value"));
        assertEquals(date.getTime(), table.getJSONObject("2").getJSONObject("0").getLongValue("value"));
        JSONObject cell = table.getJSONObject("3").getJSONObject("2");
        assertEquals("=B2*2", cell.getString("formula"));
        assertEquals("#ff0000", cell.getJSONObject("style").getString("backColor"));
        assertEquals(2, cell.getJSONObject("style").getIntValue("hAlign"));
        assertTrue(cell.getJSONObject("style").getBooleanValue("locked"));
        assertEquals(1, table.getJSONObject("3").getJSONObject("3").getIntValue("value"));
        JSONArray spans = DataAndJsonTranslator.getSpans(json, "Sheet1");
        // Spans are listed in row order, each one taken from the cell that holds its ESpanInfo.
        assertEquals(JSON.parseArray("[{\"row\":0,\"rowCount\":1,\"col\":0,\"colCount\":3},"
                + "{\"row\":3,\"rowCount\":2,\"col\":2,\"colCount\":1}]"), spans);
        assertEquals("20", s1.getJSONObject("defaults").getString("rowHeight"));
        // Sheet1 is written as protected, with filtering allowed.
        assertTrue(s1.getBooleanValue("isProtected"));
        assertTrue(s1.getJSONObject("protectionOptions").getBooleanValue("allowFilter"));
        JSONObject s2 = json.getJSONObject("sheets").getJSONObject("Sheet2");
        // Sheet2 has no cells, so it gets a default of 100 rows and an empty data table.
        assertEquals(100, s2.getIntValue("rowCount"));
        assertTrue(s2.getJSONObject("data").getJSONObject("dataTable").isEmpty());
    }

    @Test
    void aFailedWriteIsThrownNotReturnedAsJson() {
        EBook book = new EBook("Sheet1");
        // A plain Object value cannot be written as JSON, and the failure must surface as
        // IOException instead of partial text.
        book.getSheet(0).getECell(0, 0).setValue(new Object());
        assertThrows(IOException.class, book::toJsonWithRealRowCol);
    }

    @Test
    void emptyJson() {
        // The empty JSON still lists every sheet by name, with a default column count of 26.
        JSONObject json = JSON.parseObject(new EBook("A", "B").getEmptyJson());
        assertEquals(2, json.getIntValue("sheetCount"));
        assertEquals(26, json.getJSONObject("sheets").getJSONObject("B").getIntValue("columnCount"));
        // With no sheet names the sheets object is empty.
        assertTrue(JSON.parseObject(new EBook().getEmptyJson()).getJSONObject("sheets").isEmpty());
    }
}
