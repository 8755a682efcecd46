/*
 * Tests reading a DiffAnalyzeSpreadManager from JSON through the reader bound by the class's own
 * annotation. The 'sm' field carries a byte-serialized manager. Explicit JSON fields are applied
 * over it, while fields absent from the JSON keep the serialized manager's values. Nested
 * dimensions, members, cell members with parents, and book sheets are rebuilt from their JSON
 * forms. An empty 'sm' with no other fields yields defaults.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

class DiffAnalyzeSpreadManagerDeserializerTest {

    /** A plain mapper: the manager's own annotation binds the reader. */
    private static DiffAnalyzeSpreadManager read(String json) throws Exception {
        // Single quotes are swapped for double quotes so the JSON can be written inline in Java
        // strings. No test value may therefore contain an apostrophe.
        return new ObjectMapper().readValue(json.replace('\'', '"'), DiffAnalyzeSpreadManager.class);
    }

    /**
     * Joins a cell member's fields in a fixed order so each one can be checked with a single
     * string comparison.
     */
    private static String cell(DiffCellDimMember m) {
        return m.getDimNum() + " " + m.getMemNum() + " " + m.getLevel() + " " + m.getGnt() + " " + m.getDrill() + " "
                + m.getTi() + " " + m.isLeaf() + " " + m.isRefreshed();
    }

    @Test
    void readsEveryFieldOverTheSerializedManager() throws Exception {
        DiffAnalyzeSpreadManager saved = new DiffAnalyzeSpreadManager();
        saved.setModelid(9L);
        saved.setMemberDisplayType(2);
        String a1 = "{'dimNum':'Account','memNum':'A1','level':2,'gnt':0,'drill':1,'ti':0,'isLeaf':false,'refreshed':true}";
        DiffAnalyzeSpreadManager sm = read("{'sm':'" + ObjectSerialUtil.toByteSerialized(saved) + "','modelid':1,'datasetid':601,"
                + "'busmodelid':602,'hideemptyrows':true,'dimemsionViews':{'Account':'501'},"
                + "'rowDim':{'number':'Account','name':'Acc','shortnum':'AC','memmodel':'m','seq':2,"
                + "'mems':[{'number':'A1','longnum':'Account!A1','name':'A1 name','level':2,'isLeaf':false,'shownumber':'a1'}]},"
                + "'colDim':{'number':'Period','mems':[{'number':'P1'}]},'commonDim':[{'number':'Entity','mems':[{'number':'E1'}]},{'number':'Metric'}],"
                + "'rowCellDimMem':[" + a1 + ",{'dimNum':'Account','memNum':'A11','level':3,'gnt':1,'drill':0,'ti':2,'isLeaf':true,'refreshed':false,"
                + "'parent':" + a1 + "}],"
                + "'colCellDimMem':[{'dimNum':'Period','memNum':'P1','level':2,'gnt':0,'drill':0,'ti':0,'isLeaf':true,'refreshed':false},"
                + "{'dimNum':'Period','memNum':'P2','level':2,'gnt':0,'drill':0,'ti':1,'isLeaf':true,'refreshed':true}],"
                + "'book':[{'name':'s1','cells':[{'r':1,'c':2,'vt':'n','v':'12.5'}]},{'name':'s2'}]}");
        // modelid is 1 because the JSON value overrides the serialized manager's 9.
        // memberDisplayType is 2 because the JSON lacks it, so the serialized value stays.
        // dataUnit is null because neither source sets it.
        assertEquals("1 601 602 true null 2 501", sm.getModelid() + " " + sm.getDatasetid() + " " + sm.getBusmodelid() + " "
                + sm.isHideEmptyRows() + " " + sm.getDataUnit() + " " + sm.getMemberDisplayType() + " " + sm.getDimemsionViews().get("Account"));
        Dimension rowDim = sm.getRowDimension();
        assertEquals("Account Acc AC m 2", rowDim.getNumber() + " " + rowDim.getName() + " "
                + rowDim.getShortNumber() + " " + rowDim.getMemberModel() + " " + rowDim.getSeq());
        Member member = rowDim.getMembers().get(0);
        assertEquals("A1 Account!A1 A1 name 2 false a1", member.getNumber() + " " + member.getLongNumber() + " " + member.getName() + " "
                + member.getLevel() + " " + member.isLeaf() + " " + member.getShowNumber());
        assertEquals("P1", sm.getColDimension().getMembers().get(0).getNumber());
        List<Dimension> commonDims = sm.getCommonDimension();
        assertEquals("E1", commonDims.get(0).getMembers().get(0).getNumber());
        assertEquals("Metric", commonDims.get(1).getNumber());
        List<DiffCellDimMember> rows = sm.getRowCellDimMembers();
        assertEquals("Account A1 2 0 1 0 false true", cell(rows.get(0)));
        // The first row cell has no 'parent' key, so its parent stays null.
        assertNull(rows.get(0).getParent());
        assertEquals("Account A11 3 1 0 2 true false", cell(rows.get(1)));
        // The second row cell's parent is rebuilt from the nested object and carries the same
        // fields as the first row cell.
        assertEquals(cell(rows.get(0)), cell(rows.get(1).getParent()));
        assertEquals("Period P1 2 0 0 0 true false", cell(sm.getColCellDimMembers().get(0)));
        assertEquals("Period P2 2 0 0 1 true true", cell(sm.getColCellDimMembers().get(1)));
        IEBook book = sm.getEbook();
        // The sheet s2 has no cells but still counts.
        assertEquals(2, book.getSheetCount());
        // compareTo is used because BigDecimal equality also compares scale. The cell's 'vt':'n'
        // value arrives as a BigDecimal.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) book.getSheet("s1").getECell(1, 2).getValue()));
    }

    @Test
    void withoutFieldsANewManagerWithOneSheet() throws Exception {
        // With 'sm' empty and no other field, the manager has modelid 0, null dimensions and cell
        // lists, an empty common-dimension list, and a book holding one sheet.
        DiffAnalyzeSpreadManager sm = read("{'sm':''}");
        assertEquals(0L, sm.getModelid());
        assertNull(sm.getRowDimension());
        assertNull(sm.getColCellDimMembers());
        assertTrue(sm.getCommonDimension().isEmpty());
        assertEquals(1, sm.getEbook().getSheetCount());
    }
}
