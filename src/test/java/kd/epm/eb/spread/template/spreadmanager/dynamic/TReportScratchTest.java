package kd.epm.eb.spread.template.spreadmanager.dynamic;

import java.util.*;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.spread.template.*;
import kd.epm.eb.spread.template.arearangedim.*;
import kd.epm.eb.spread.template.dimension.*;
import kd.epm.eb.spread.template.headerarea.*;
import kd.epm.eb.spread.template.metric.*;
import kd.epm.eb.spread.template.partition.*;
import kd.epm.eb.spread.template.spreadmanager.*;
import kd.epm.eb.spread.template.spreadmanager.sheet.*;
import org.junit.jupiter.api.Test;

public class TReportScratchTest {
    static DefaultRowColDimensionEntry entry(String dim, long id, String member, int scope) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension(id, dim, dim, 1));
        e.addOneMember(new DefaultDimMember(0L, member, member, scope));
        return e;
    }
    static DefaultTemplateModel template(boolean v2) {
        DefaultTemplateModel t = new DefaultTemplateModel();
        BgTemplate b = new BgTemplate();
        b.setModelID(StoreFixture.MODEL); b.setDatasetID(StoreFixture.DATASET); b.setId(900L);
        if (v2) b.setTempversionString("V2");
        t.setTemplateBaseInfo(b);
        t.setModelId(StoreFixture.MODEL);
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        ps.setPartitionInfo(new PartitionInfo("B2"));
        RowColPartition r0 = new RowColPartition(); r0.setRowColNumber("r0");
        r0.getRowColDimensionEntries().add(entry("Entity", 11L, "E1", 4));
        r0.getRowColDimensionEntries().add(entry("Account", 12L, "A1", 4));
        RowColPartition c0 = new RowColPartition(); c0.setRowColNumber("c0");
        c0.getRowColDimensionEntries().add(entry("Period", 13L, "Period", 4));
        ps.setRowPartition(new ArrayList<>(List.of(r0))); ps.setColPartition(new ArrayList<>(List.of(c0)));
        t.setPartitionSetting(ps);
        DefaultAreaRangeEntry a = new DefaultAreaRangeEntry();
        a.getRowHeaders().add(new HeaderInfo("Dimension", "Entity"));
        a.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        a.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        t.setAreaRangeEntry(a);
        return t;
    }
    static void dump(EbSpreadManager m) {
        ISheet s = m.getEbook().getSheet(0);
        System.out.println("rows " + s.getRealMaxRows() + " cols " + s.getRealMaxCols() + " dimRow " + s.getDimRowStart() + " dimCol " + s.getDimColStart() + " vRow " + s.getValueAreaRowStart() + " vCol " + s.getValueAreaColStart());
        for (int r = 0; r < s.getRealMaxRows(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < s.getRealMaxCols(); c++) {
                ECell e = s.getECellNotAdd(r, c);
                sb.append(e == null ? "." : e.getValue() + (e.getSpanInfo() == null ? "" : "[" + e.getSpanInfo().getRowcount() + "x" + e.getSpanInfo().getColcount() + "]")).append('\t');
            }
            System.out.println(sb);
        }
        System.out.println("rowDims " + m.getRowpartitionDims() + " colDims " + m.getColpartitionDims());
        for (int r = 0; r < 10; r++) { var x = m.getRowpartitionDimMemsByRow(r); if (!x.isEmpty()) { StringBuilder sb = new StringBuilder("row " + r + ":"); x.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v.getDimMemberNumber()).append('/').append(v.getPartition())); System.out.println(sb);} }
        for (int c = 0; c < 10; c++) { var x = m.getColpartitionDimMemsByCol(c); if (!x.isEmpty()) { StringBuilder sb = new StringBuilder("col " + c + ":"); x.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v.getDimMemberNumber()).append('/').append(v.getPartition()).append(v.getClass().getSimpleName())); System.out.println(sb);} }
    }
    @Test
    void v2() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        IEbSpreadManager m = EbSpreadManagerHelper.getSpreadManager(t, 5L, 6L);
        System.out.println(m.getClass());
        ((EbSpreadManager) m).buildReportManager(t);
        dump((EbSpreadManager) m);
    }
    @Test
    void full() {
        StoreFixture.standardModel();
        StoreFixture.row("epm_dimension", "id", 15L, "model", 1L, "number", "Dummy", "name", "D", "memberdisplaytype", 4);
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("epm_dimension", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "=", 15L)});
        DefaultTemplateModel t = template(true);
        RowColPartition r0 = t.getPartitionSetting().getRowPartition().get(0);
        ((DefaultRowColDimensionEntry) r0.getRowColDimensionEntries().get(1)).setMembers(new ArrayList<>(List.of(new DefaultDimMember(0L, "Account", "Account", 4))));
        kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry pe = new kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry();
        pe.setNumber("Type"); pe.setName("Type");
        ((DefaultDimension) r0.getRowColDimensionEntries().get(1).getDimension()).setPropertyEntries(new ArrayList<>(List.of(pe)));
        DefaultMetricDimMmeber mm = new DefaultMetricDimMmeber(); mm.setNumber("Amount"); mm.setName("Amount"); mm.setScope(0); mm.setDecimalnum(2); mm.setSign("x");
        r0.getMetricDimMmebers().add(mm);
        DefaultAreaRangeEntry a = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        a.getRowHeaders().add(new HeaderInfo(null, "Type", "Type", "Property", "Account", null));
        a.getRowHeaders().add(new HeaderInfo("Dimension", "Metric"));
        a.setMetricInRow(true);
        t.getTemplateBaseInfo().setDimMemDefaultDisplayType(3);
        EbSpreadManagerV2 m = (EbSpreadManagerV2) EbSpreadManagerHelper.getSpreadManager(t, 5L, 6L);
        m.setShowProperty(true); m.setNeedHandleIndents(true);
        m.buildReportManager(t);
        dump(m);
        System.out.println("metricCol " + m.getMetricColIndex() + " metricRow " + m.getMetricRowIndex());
        for (int r = 3; r < 8; r++) System.out.println(((StyleCell) m.getSheet().getECellNotAdd(r, 1)).getTextIndent());
    }
    @Test
    void base() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(false);
        IEbSpreadManager m = EbSpreadManagerHelper.getSpreadManager(t, 5L, 6L);
        System.out.println(m.getClass());
        ((EbSpreadManager) m).buildReportManager(t);
        dump((EbSpreadManager) m);
    }
}
