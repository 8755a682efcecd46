package kd.epm.eb.spread.template.spreadmanager.serializer;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

import org.apache.commons.lang3.reflect.FieldUtils;

class DiffAnalyzeSpreadManagerDeserializerTest {

    private static DiffAnalyzeSpreadManager read(String json) throws Exception {
        return new ObjectMapper().registerModule(new SimpleModule().addDeserializer(DiffAnalyzeSpreadManager.class,
                new DiffAnalyzeSpreadManagerDeserializer())).readValue(json.replace('\'', '"'), DiffAnalyzeSpreadManager.class);
    }

    /** The manager keeps what it read in fields that the host reads; the test reads them alike. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object target, String field) throws Exception {
        return (T) FieldUtils.readField(target, field, true);
    }

    @Test
    void readsEveryFieldOverTheSerializedManager() throws Exception {
        DiffAnalyzeSpreadManager saved = new DiffAnalyzeSpreadManager();
        saved.setModelid(9L);
        saved.setMemberDisplayType(2);
        DiffAnalyzeSpreadManager sm = read("{'sm':'" + ObjectSerialUtil.toByteSerialized(saved) + "','modelid':1,'datasetid':601,"
                + "'busmodelid':602,'hideemptyrows':true,'dataunit':'thousand','dimemsionViews':{'Account':'501'},"
                + "'rowDim':{'number':'Account','name':'Acc','shortnum':'AC','memmodel':'m','seq':2,"
                + "'mems':[{'number':'A1','longnum':'Account!A1','name':'A1 name','level':2,'isLeaf':false,'shownumber':'a1'}]},"
                + "'colDim':{'number':'Period','mems':[{'number':'P1'}]},'commonDim':[{'number':'Entity','mems':[{'number':'E1'}]},{'number':'Metric'}],"
                + "'rowCellDimMem':[null,{'dimNum':'Account','memNum':'A11','level':3,'gnt':1,'drill':0,'ti':2,'isLeaf':true,'refreshed':false,"
                + "'parent':{'dimNum':'Account','memNum':'A1','level':2,'gnt':0,'drill':1,'ti':0,'isLeaf':false,'refreshed':true}}],"
                + "'book':[{'name':'s1','cells':[{'r':1,'c':2,'vt':'n','v':'12.5'}]},{'name':'s2'}]}");
        assertEquals("1 601 602 true thousand 2 501", get(sm, "modelid") + " " + get(sm, "datasetid") + " " + get(sm, "busmodelid") + " "
                + get(sm, "hideEmptyRows") + " " + get(sm, "dataUnit") + " " + get(sm, "memberDisplayType") + " " + sm.getDimemsionViews().get("Account"));
        Dimension rowDim = get(sm, "rowDimension");
        assertEquals("Account Acc AC m 2", get(rowDim, "number") + " " + get(rowDim, "name") + " "
                + get(rowDim, "shortNumber") + " " + get(rowDim, "memberModel") + " " + get(rowDim, "seq"));
        Member a1 = DiffAnalyzeSpreadManagerDeserializerTest.<List<Member>>get(rowDim, "members").get(0);
        assertEquals("A1 Account!A1 A1 name 2 false a1", a1.getNumber() + " " + get(a1, "longNumber") + " " + get(a1, "name") + " "
                + get(a1, "level") + " " + get(a1, "leaf") + " " + get(a1, "showNumber"));
        Dimension colDim = get(sm, "colDimension");
        assertEquals("P1", DiffAnalyzeSpreadManagerDeserializerTest.<List<Member>>get(colDim, "members").get(0).getNumber());
        List<Dimension> commonDims = get(sm, "commonDimension");
        assertEquals("E1", DiffAnalyzeSpreadManagerDeserializerTest.<List<Member>>get(commonDims.get(0), "members").get(0).getNumber());
        assertEquals("Metric", get(commonDims.get(1), "number"));
        List<DiffCellDimMember> rowCellDimMembers = get(sm, "rowCellDimMembers");
        assertNull(rowCellDimMembers.get(0));
        DiffCellDimMember a11 = rowCellDimMembers.get(1);
        DiffCellDimMember parent = get(a11, "parent");
        assertEquals("Account A11 3 1 0 2 true false A1 true", get(a11, "dimNum") + " " + get(a11, "memNum") + " " + get(a11, "level") + " "
                + get(a11, "gnt") + " " + get(a11, "drill") + " " + get(a11, "ti") + " " + get(a11, "isLeaf") + " " + get(a11, "refreshed") + " "
                + get(parent, "memNum") + " " + get(parent, "refreshed"));
        assertNull(get(sm, "colCellDimMembers"));
        IEBook book = get(sm, "ebook");
        assertEquals(2, book.getSheetCount());
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) book.getSheet("s1").getECell(1, 2).getValue()));
    }

    @Test
    void withoutFieldsANewManagerWithOneSheet() throws Exception {
        DiffAnalyzeSpreadManager sm = read("{'sm':''}");
        assertEquals(0L, (long) get(sm, "modelid"));
        assertNull(get(sm, "rowDimension"));
        assertTrue(DiffAnalyzeSpreadManagerDeserializerTest.<List<Dimension>>get(sm, "commonDimension").isEmpty());
        assertEquals(1, DiffAnalyzeSpreadManagerDeserializerTest.<IEBook>get(sm, "ebook").getSheetCount());
    }
}
