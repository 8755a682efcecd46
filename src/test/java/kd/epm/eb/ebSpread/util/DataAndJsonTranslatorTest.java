/*
 * Checks DataAndJsonTranslator on a two-sheet book built with EBook. It covers base64 packing and
 * unpacking with cell-count limits, finding sheets, data tables, spans, sizes and lock or wrap
 * flags, and moving what lies outside a data area into another book. It also covers copying
 * outline elements between packed spreads and the plain range helpers. template() parses with
 * ordered fields, so packed and unpacked text can be compared as strings.
 */
package kd.epm.eb.ebSpread.util;

import static kd.epm.eb.ebSpread.util.DataAndJsonTranslator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class DataAndJsonTranslatorTest {

    /**
     * Sheet1 (7 rows x 6 columns): a title spanning 1x3, a span (1,3) 1x4, a locked and wrapped header at (0,4), a row header
     * with a formula at (2,0), a header at (0,5); data area from row 2, col 1 with a 2x2 span at (3,2).
     * Sheet2: one cell.
     */
    private static JSONObject template() throws Exception {
        EBook book = new EBook("Sheet1", "Sheet2");
        ISheet s = book.getSheet(0);
        // Style cells make getECell return StyleCell, which the cast below relies on.
        s.setStyleCell(true);
        s.getECell(0, 0).setValue("Title");
        s.getECell(0, 0).setSpanInfo(new ESpanInfo(1, 3));
        s.getECell(1, 3).setSpanInfo(new ESpanInfo(1, 4));
        StyleCell head = (StyleCell) s.getECell(0, 4);
        head.setValue("Head");
        head.setBackColor("#eeeeee");
        head.setLocked(true);
        head.setJsonObject(JSON.parseObject("{\"wordWrap\":true}"));
        s.getECell(0, 5).setValue("Far");
        s.getECell(2, 0).setValue("Revenue");
        s.getECell(2, 0).setFormula("=SUM(B3:E3)");
        s.getECell(3, 2).setValue(5);
        s.getECell(3, 2).setSpanInfo(new ESpanInfo(2, 2));
        // Touching (6, 5) creates an empty cell that stretches Sheet1 to 7 rows by 6 columns.
        s.getECell(6, 5);
        ((ESheet) s).setSharedFormulas(JSON.parseObject("{\"1\":{\"formula\":\"A1+1\"}}"));
        book.getSheet(1).getECell(0, 0).setValue("other");
        book.setSpreadVersion("16.2.0");
        // OrderedField keeps the book's key order, so toJSONString reproduces the exact text that
        // was packed.
        return JSON.parseObject(book.toJsonWithRealRowCol(), Feature.OrderedField);
    }

    @Test
    void compressesAndRefusesOversizeOrBrokenSpreads() throws Exception {
        JSONObject template = template();
        String packed = toSpreadJson(template);
        assertTrue(packed.startsWith("base64"));
        assertEquals(template.toJSONString(), unCompressSpreadJson(packed));
        assertEquals(template, fromSpreadJson(packed));
        assertEquals(Pair.of(7, 6), getRowColCountFromSpread(packed));
        // The limit is a cell count. 7 x 6 = 42 cells pass at 42 and throw at 41.
        assertThrows(KDBizException.class, () -> unCompressSpreadJson(packed, 41));
        assertEquals(template.toJSONString(), unCompressSpreadJson(packed, 42));

        // This sheet has 1000 x 201 = 201,000 cells. The explicit limit 200000 refuses it and
        // 201000 admits it exactly.
        String big = "{\"sheets\":{\"Sheet1\":{\"rowCount\":1000,\"columnCount\":201}}}";
        assertThrows(KDBizException.class, () -> fromSpreadJson(toSpreadJson(JSON.parseObject(big))));
        assertThrows(KDBizException.class, () -> fromSpreadJsonIsNoCompress(big, 200000));
        assertEquals(1000, fromSpreadJsonIsNoCompress(big, 201000).getJSONObject("sheets")
                .getJSONObject("Sheet1").getIntValue("rowCount"));
        // Text that is not base64, or base64 that is not gzip, unpacks to "", and fromSpreadJson
        // then gives null.
        assertEquals("", unCompressSpreadJson("base64not-base64!"));
        assertEquals("", unCompressSpreadJson("base64aGVsbG8=")); // Base64 of text that is not gzip
        assertNull(fromSpreadJson("base64aGVsbG8="));
    }

    @Test
    void readsSheetsTablesSpansCountsAndFlags() throws Exception {
        JSONObject template = template();
        assertEquals("Sheet2", getSheetObject(template, "Sheet2").getString("name"));
        // An unknown sheet name falls back to the first sheet, as a null name does on the next
        // line.
        assertEquals("Sheet1", getSheetObject(template, "nope").getString("name"));
        assertEquals("other", getDataTable(template, "Sheet2").getJSONObject("0").getJSONObject("0").getString("value"));
        assertEquals("Revenue", getDataTable(template, null).getJSONObject("2").getJSONObject("0").getString("value"));
        assertEquals(3, getSpans(template, "Sheet1").size());
        // Sheet2 has no spans, so the result is null rather than an empty list.
        assertNull(getSpans(template, "Sheet2"));
        Point size = getSpreadRowAndColCount(template);
        // Point.x holds the column count (6) and y the row count (7).
        assertEquals(6, size.x);
        assertEquals(7, size.y);

        // The left list holds locked cells and the right list holds wrapped ones, each as {row,
        // column}. Only (0,4) is set in this template.
        Pair<List<Integer[]>, List<Integer[]>> flags = getLockedAndWordWrapPair(template);
        assertEquals(1, flags.getLeft().size());
        assertArrayEquals(new Integer[]{0, 4}, flags.getLeft().get(0));
        assertArrayEquals(new Integer[]{0, 4}, flags.getRight().get(0));
    }

    @Test
    void outsideInfoGoesBackIntoAStyleCellBook() throws Exception {
        // The data area runs from row 2, column 1 to row 6, column 5. Rows 0 and 1 lie fully
        // outside it, and row 2 lies outside only at column 0. Two spans lie outside, while the
        // 2x2 span at (3,2) is inside.
        Map<String, Object> info = getOutsideDataAreaInfo(template(), 2, 1, 6, 5);
        assertEquals("16.2.0", info.get("version"));
        @SuppressWarnings("unchecked")
        Map<String, JSONObject> style = (Map<String, JSONObject>) info.get("style");
        assertEquals(Set.of("0", "1", "2"), style.keySet());
        assertEquals(Set.of("0"), style.get("2").keySet());
        assertEquals(2, ((List<?>) info.get("spans")).size());

        EBook book = new EBook("Sheet1");
        ISheet sheet = book.getSheet(0);
        sheet.setStyleCell(true);
        sheet.setDimRowStart(2);
        sheet.setDimColStart(1);
        sheet.getECell(3, 2).setValue(7);
        // The target is 5 rows by 5 columns, and its data area starts at (2,1) with its own value
        // 7 at (3,2).
        sheet.getECell(4, 4);
        // The info is handed over in its serialized base64 form.
        replaceElmentInfo(SerializationUtils.serializeToBase64(info), book);

        assertEquals(5, sheet.getRealMaxRows());
        assertEquals(5, sheet.getRealMaxCols());
        // Column 5 lies beyond the target's five columns, so "Far" is dropped.
        assertNull(sheet.getECellNotAdd(0, 5));
        assertEquals("Title", sheet.getECellNotAdd(0, 0).getValue());
        assertEquals(3, sheet.getECellNotAdd(0, 0).getSpanInfo().getColcount());
        // The 1x4 span from column 3 would end at column 6, so it is cut to columns 3 and 4.
        assertEquals(2, sheet.getECellNotAdd(1, 3).getSpanInfo().getColcount()); // clipped to the book
        ECell rowHead = sheet.getECellNotAdd(2, 0);
        assertEquals("Revenue", rowHead.getValue());
        assertEquals("=SUM(B3:E3)", rowHead.getFormula());
        assertEquals(7, ((Number) sheet.getECellNotAdd(3, 2).getValue()).intValue());
        // Cells inside the data area keep the target's value, and the source's 2x2 span there is
        // not applied.
        assertNull(sheet.getECellNotAdd(3, 2).getSpanInfo());

        JSONObject json = JSON.parseObject(book.toJsonWithRealRowCol());
        assertEquals("16.2.0", json.getString("version"));
        JSONObject out = getSheetObject(json);
        // Version, shared formulas and the header style come back through the saved info.
        assertEquals("A1+1", out.getJSONObject("sharedFormulas").getJSONObject("1").getString("formula"));
        JSONObject headStyle = getDataTable(json, null).getJSONObject("0").getJSONObject("4").getJSONObject("style");
        assertEquals("#eeeeee", headStyle.getString("backColor"));
        assertTrue(headStyle.getBooleanValue("wordWrap"));
    }

    @Test
    void outlinesMoveFromSourceToTarget() throws Exception {
        JSONObject source = template();
        // The source has a row outline and an empty column outline, while the target has only a
        // column outline.
        getSheetObject(source).put(ROWOUTLINES, JSON.parseObject("{\"items\":[{\"index\":1,\"count\":2}]}"));
        getSheetObject(source).put(COLUMNOUTLINES, JSON.parseObject("{\"items\":[]}"));
        JSONObject target = template();
        getSheetObject(target).put(COLUMNOUTLINES, JSON.parseObject("{\"items\":[{\"index\":0,\"count\":1}]}"));
        String plain = toSpreadJson(template());
        String targetSerial = toSpreadJson(target);

        assertTrue(templateHasOutLineElements(toSpreadJson(source)));
        assertFalse(templateHasOutLineElements(plain));
        // An empty string has no outline and returns false.
        assertFalse(templateHasOutLineElements(""));

        JSONObject merged = getSheetObject(fromSpreadJson(replaceOutlineElements(toSpreadJson(source), targetSerial)));
        // The source's row outline is written into the target, and the target's column item
        // survives the source's empty list.
        assertEquals(2, merged.getJSONObject(ROWOUTLINES).getJSONArray("items").getJSONObject(0).getIntValue("count"));
        assertEquals(1, merged.getJSONObject(COLUMNOUTLINES).getJSONArray("items").size());
        // The very same target string comes back when the source has no outlines or cannot be
        // unpacked.
        assertSame(targetSerial, replaceOutlineElements(plain, targetSerial));
        assertSame(targetSerial, replaceOutlineElements("base64broken", targetSerial));
    }

    @Test
    void rangesAndMarker() {
        // The area bounds are inclusive, so the corner (5,5) is inside and (1,3) lies above it.
        assertTrue(isInRange(5, 5, 2, 1, 5, 5));
        assertFalse(isInRange(1, 3, 2, 1, 5, 5));
        // A box whose far edge ends where the area starts only touches it and does not count. A
        // zero-size box inside the area does count.
        assertTrue(isOverlapOrContained(1, 0, 3, 2, 2, 1, 5, 5)); // crosses the corner
        assertFalse(isOverlapOrContained(0, 0, 2, 3, 2, 1, 5, 5)); // touches the top edge
        assertTrue(isOverlapOrContained(3, 2, 3, 2, 2, 1, 5, 5)); // empty but inside
        // The "base64" prefix is removed when present, and other text is returned unchanged.
        assertEquals("abc", dealBase64Str("base64abc"));
        assertEquals("abc", dealBase64Str("abc"));
    }
}
