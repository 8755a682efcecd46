/*
 * Tests that an ESheet survives a round trip through its cached Jackson mapper, and through
 * ESheetDeSerializer.readSheet called directly. The sheet covers numbers, dates, text, formulas,
 * spans, dimension members, style cells, layout starts and shared formulas. Each read-back is
 * checked field by field and by comparing the spread JSON its book produces.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Date;

import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetDeSerializer;
import kd.epm.eb.spread.utils.ObjectMapperCache;

import org.junit.jupiter.api.Test;

class ESheetTest {

    @Test
    void jacksonRoundTripKeepsTheSheet() throws Exception {
        ESheet sheet = new ESheet("Report");
        ECell a = sheet.getECell(1, 1);
        a.setValue(new BigDecimal("3.10"));
        a.setFormula("=A1");
        a.setSpanInfo(new ESpanInfo(2, 3));
        a.addDim2UserObject(new ECellTest.Mem("Entity", "E1", "Entity one"));
        a.setUserObject("k", "v");
        sheet.getECell(2, 0).setValue(new Date(5000L));
        sheet.getECell(2, 1).setValue("text");
        // Turning the style flag on before cell (4,3) is created makes getECell return a
        // StyleCell, which the cast on the next line relies on.
        sheet.setStyleCell(true);
        StyleCell s = (StyleCell) sheet.getECell(4, 3);
        s.setValue("styled");
        s.setFormula(JSON.parseObject("{\"si\":1,\"r\":0}"));
        s.setBackColor("#00ff00");
        s.setvAlign(1);
        s.setFont("12px Arial");
        s.setLocked(true);
        s.setTextIndent(2);
        s.setJsonObject(JSON.parseObject("{\"wordWrap\":true}"));
        sheet.setDimRowStart(1);
        sheet.setDimColStart(1);
        sheet.setValueAreaRowStart(2);
        sheet.setValueAreaColStart(2);
        sheet.setSharedFormulas(JSON.parseObject("{\"1\":{\"formula\":\"A1+1\"}}"));

        ObjectMapper mapper = ObjectMapperCache.getObjectMapper(ESheet.class);
        String text = mapper.writeValueAsString(sheet);
        ESheet back = mapper.readValue(text, ESheet.class);
        assertSameSheet(sheet, back);
        // Calls readSheet on the parsed tree directly, with null as its second argument, to check
        // it gives the same sheet as the mapper.
        assertSameSheet(sheet, new ESheetDeSerializer().readSheet(mapper.readTree(text), null));
    }

    private static void assertSameSheet(ESheet sheet, ESheet back) throws Exception {
        assertEquals("Report", back.getSheetName());
        // Real sizes are the highest used index plus one: row 4 gives 5 rows and column 3 gives 4
        // columns.
        assertEquals(5, back.getRealMaxRows());
        assertEquals(4, back.getRealMaxCols());
        assertEquals(1, back.getDimRowStart());
        assertEquals(1, back.getDimColStart());
        assertEquals(2, back.getValueAreaRowStart());
        assertEquals(2, back.getValueAreaColStart());
        assertTrue(back.isStyleCell());
        assertEquals("A1+1", back.getSharedFormulas().getJSONObject("1").getString("formula"));
        ECell a = back.getECellNotAdd(1, 1);
        // Scale survives the round trip: 3.10 is read back as 3.10, not 3.1.
        assertEquals(new BigDecimal("3.10"), a.getValue());
        assertEquals("=A1", a.getFormula());
        assertEquals(3, a.getSpanInfo().getColcount());
        assertEquals("v", a.getUserObject("k"));
        assertEquals("[EntityName!Entity one|E1]", a.displayDimMsg());
        assertEquals(new Date(5000L), back.getECellNotAdd(2, 0).getValue());
        assertEquals("text", back.getECellNotAdd(2, 1).getValue());
        // getECellNotAdd returns null for a position never written, where getECell would create a
        // cell.
        assertNull(back.getECellNotAdd(0, 0));
        // the spread JSON of both sheets is the same, style fields included
        assertEquals(json(sheet), json(back));
        // The read-back sheet keeps its style flag, so cells it creates are StyleCells.
        assertTrue(back.getECell(0, 0) instanceof StyleCell);
    }

    /**
     * Wraps the sheet in a new book to get the spread JSON sized to the real rows and columns.
     */
    private static String json(ESheet sheet) throws Exception {
        EBook book = new EBook();
        book.addSheet(sheet);
        return book.toJsonWithRealRowCol();
    }
}
