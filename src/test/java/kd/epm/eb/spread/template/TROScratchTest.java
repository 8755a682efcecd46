package kd.epm.eb.spread.template;

import java.util.*;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.spread.template.arearangedim.*;
import kd.epm.eb.spread.template.dimension.*;
import kd.epm.eb.spread.template.headerarea.*;
import kd.epm.eb.spread.template.partition.*;
import kd.epm.eb.spread.template.viewpointdim.*;
import kd.epm.eb.spread.template.spreadmanager.*;
import kd.epm.eb.spread.template.spreadmanager.dynamic.*;
import kd.epm.eb.spread.template.spreadmanager.sheet.*;
import org.junit.jupiter.api.Test;

public class TROScratchTest {
    static RowColPartition part(String number, long dimId, String dim, String member, int scope) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension(dimId, dim, dim, 1));
        e.addOneMember(new DefaultDimMember(null, member, member, scope));
        RowColPartition p = new RowColPartition(); p.setRowColNumber(number);
        p.setRowColDimensionEntries(new ArrayList<>(List.<IRowColDimensionEntry>of(e)));
        return p;
    }
    @Test
    void v2() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = new DefaultTemplateModel();
        BgTemplate b = new BgTemplate();
        b.setModelID(StoreFixture.MODEL); b.setId(900L); b.setTempversionString("V2");
        t.setTemplateBaseInfo(b); t.setModelId(StoreFixture.MODEL);
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        ps.setPartitionInfo(new PartitionInfo("B2"));
        ps.setRowPartition(new ArrayList<>(List.of(part("r0", 12L, "Account", "A1", 2), part("r1", 12L, "Account", "A2", 0))));
        ps.setColPartition(new ArrayList<>(List.of(part("c0", 13L, "Period", "Period", 1))));
        t.setPartitionSetting(ps);
        DefaultAreaRangeEntry a = new DefaultAreaRangeEntry();
        a.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        a.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        t.setAreaRangeEntry(a);
        DefaultViewPointDimensionEntry vp = new DefaultViewPointDimensionEntry();
        vp.setDimension(new DefaultDimension(11L, "Entity", "Entity", 1));
        vp.setMember(new DefaultDimMember(null, "@VE", "@VE", 0));
        t.addViewpointmembentry(vp);
        StoreFixture.row("eb_processvarvalue", "processtype", "report", "process", 77L, "model", 1L, "dimnumber", "Entity", "varnumber", "@VE", "value", "E1");
        StoreFixture.row("eb_processvarvalue", "processtype", "report", "process", 77L, "model", 1L, "dimnumber", "Period", "varnumber", "@VP", "value", "P2");
        StoreFixture.row("eb_dyntempl_readonlymems", "model", 1L, "template", 900L, "partition", "r0", "settingtype", "HIDDEN",
                "memberconditions", "{\"Account\":[{\"number\":\"A12\"}]}");
        StoreFixture.row("eb_dyntempl_readonlymems", "model", 1L, "template", 900L, "partition", "c0", "settingtype", "HIDDEN",
                "memberconditions", "{\"Period\":[{\"number\":\"@VP\",\"variable\":true}]}");
        EbSpreadManagerV2 m = new EbSpreadManagerV2();
        m.setProcessId(77L); m.setProcessType("report");
        m.buildReportManager(t);
        ISheet s = m.getEbook().getSheet(0);
        System.out.println("rows " + s.getRealMaxRows() + " cols " + s.getRealMaxCols() + " vRow " + s.getValueAreaRowStart() + " vCol " + s.getValueAreaColStart());
        for (int r = 0; r < s.getRealMaxRows(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < s.getRealMaxCols(); c++) { ECell e = s.getECellNotAdd(r, c); sb.append(e == null ? "." : e.getValue()).append('\t'); }
            System.out.println(sb);
        }
        for (int r = 0; r < 8; r++) { var x = m.getRowpartitionDimMemsByRow(r); if (!x.isEmpty()) { StringBuilder sb = new StringBuilder("row " + r + ":"); x.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v.getDimMemberNumber()).append('/').append(v.getPartition())); System.out.println(sb);} }
        for (int c = 0; c < 8; c++) { var x = m.getColpartitionDimMemsByCol(c); if (!x.isEmpty()) { StringBuilder sb = new StringBuilder("col " + c + ":"); x.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v.getDimMemberNumber()).append('/').append(v.getPartition())); System.out.println(sb);} }
        System.out.println(m.getRowpartitionDims() + " " + m.getRowpartitionDimMems() + " " + m.getColpartitionDims());
    }
}
