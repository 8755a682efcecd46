package kd.epm.eb.spread.template.spreadmanager.serializer;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;

class DiffAnalyzeSpreadManagerDeserializerTest {

    private static DiffAnalyzeSpreadManager read(String json) throws Exception {
        return new ObjectMapper().registerModule(new SimpleModule().addDeserializer(DiffAnalyzeSpreadManager.class,
                new DiffAnalyzeSpreadManagerDeserializer())).readValue(json.replace('\'', '"'), DiffAnalyzeSpreadManager.class);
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
        assertEquals("1 601 602 true thousand 2 501", sm.getModelid() + " " + sm.getDatasetid() + " " + sm.getBusmodelid() + " "
                + sm.isHideEmptyRows() + " " + sm.getDataUnit() + " " + sm.getMemberDisplayType() + " " + sm.getDimemsionViews().get("Account"));
        assertEquals("Account Acc AC m 2", sm.getRowDimension().getNumber() + " " + sm.getRowDimension().getName() + " "
                + sm.getRowDimension().getShortNumber() + " " + sm.getRowDimension().getMemberModel() + " " + sm.getRowDimension().getSeq());
        Member a1 = sm.getRowDimension().getMembers().get(0);
        assertEquals("A1 Account!A1 A1 name 2 false a1", a1.getNumber() + " " + a1.getLongNumber() + " " + a1.getName() + " "
                + a1.getLevel() + " " + a1.isLeaf() + " " + a1.getShowNumber());
        assertEquals("P1", sm.getColDimension().getMembers().get(0).getNumber());
        assertEquals("E1", sm.getCommonDimension().get(0).getMembers().get(0).getNumber());
        assertEquals("Metric", sm.getCommonDimension().get(1).getNumber());
        assertNull(sm.getRowCellDimMembers().get(0));
        DiffCellDimMember a11 = sm.getRowCellDimMembers().get(1);
        assertEquals("Account A11 3 1 0 2 true false A1 true", a11.getDimNum() + " " + a11.getMemNum() + " " + a11.getLevel() + " "
                + a11.getGnt() + " " + a11.getDrill() + " " + a11.getTi() + " " + a11.isLeaf() + " " + a11.isRefreshed() + " "
                + a11.getParent().getMemNum() + " " + a11.getParent().isRefreshed());
        assertNull(sm.getColCellDimMembers());
        assertEquals(2, sm.getEbook().getSheetCount());
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) sm.getEbook().getSheet("s1").getECell(1, 2).getValue()));
    }

    @Test
    void withoutFieldsANewManagerWithOneSheet() throws Exception {
        DiffAnalyzeSpreadManager sm = read("{'sm':''}");
        assertEquals(0L, sm.getModelid());
        assertNull(sm.getRowDimension());
        assertTrue(sm.getCommonDimension().isEmpty());
        assertEquals(1, sm.getEbook().getSheetCount());
    }
}
