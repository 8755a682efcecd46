/*
 * Tests the V2 report build end to end. It covers header layout, merges and indents, and member
 * display by number, name or long number. It also covers property and metric columns, dimension
 * relations, hidden combinations and property intersections. The size limits read from system
 * properties are tested, as is a round trip through Jackson. The shared helpers build templates
 * and entries, build a manager, and render axis members as "dim=number" strings for the other test
 * classes in this package. Every build goes through EbSpreadManagerHelper.getSpreadManager, and
 * every test first loads StoreFixture.standardModel() or relies on a model that is already stored.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.QuoteFixture;
import kd.epm.eb.spread.template.TemplatePropHelper;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.MetricCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import org.junit.jupiter.api.Test;

/**
 * The V2 report build on the standard model: rows Entity (E1, ALL) x Account (whole Account view, ALL), one
 * column dimension Period (ALL), headers from B2.
 */
public class EbSpreadManagerV2Test {

    /**
     * Builds a row or column entry for one dimension id holding one member; the member's number
     * and name are the same string.
     */
    static DefaultRowColDimensionEntry entry(String dim, long id, String member) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension(id, dim, dim, 1));
        e.addOneMember(new DefaultDimMember(0L, member, member, 4));
        return e;
    }

    /** A template a user makes: V2 or not, on dataset 601 (Account shown through view 501). */
    static DefaultTemplateModel template(boolean v2) {
        DefaultTemplateModel t = new DefaultTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setId(900L);
        base.setModelID(StoreFixture.MODEL);
        base.setDatasetID(StoreFixture.DATASET);
        // A null version string makes getSpreadManager return the plain EbSpreadManager, and "V2"
        // makes it return EbSpreadManagerV2.
        base.setTempversionString(v2 ? "V2" : null);
        t.setTemplateBaseInfo(base);
        t.setModelId(StoreFixture.MODEL);
        RowColPartition r0 = new RowColPartition();
        r0.setRowColNumber("r0");
        r0.getRowColDimensionEntries().add(entry("Entity", 11L, "E1"));
        r0.getRowColDimensionEntries().add(entry("Account", 12L, "Account"));
        RowColPartition c0 = new RowColPartition();
        c0.setRowColNumber("c0");
        c0.getRowColDimensionEntries().add(entry("Period", 13L, "Period"));
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        // The partition start B2 places the header start at row 1, column 1.
        ps.setPartitionInfo(new PartitionInfo("B2"));
        ps.setRowPartition(new ArrayList<>(List.of(r0)));
        ps.setColPartition(new ArrayList<>(List.of(c0)));
        t.setPartitionSetting(ps);
        // Header order decides the column order of row headers and the row order of column
        // headers.
        DefaultAreaRangeEntry area = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Entity"));
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        area.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        return t;
    }

    /**
     * Builds with dataset-related ids 602 and 303, the same pair the helper tests pass.
     */
    static EbSpreadManagerV2 build(DefaultTemplateModel t) {
        EbSpreadManagerV2 m = (EbSpreadManagerV2) EbSpreadManagerHelper.getSpreadManager(t, 602L, 303L);
        m.buildReportManager(t);
        return m;
    }

    /**
     * Joins entries in the map's own order, so expected strings depend on the order in which the
     * build fills the map.
     */
    static String members(Map<String, CellDimMember> cdms) {
        return cdms.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().getDimMemberNumber())
                .collect(Collectors.joining(","));
    }

    /**
     * Covers rows from and to inclusive; an empty row adds an empty string, which leaves a
     * trailing " | " in expected values.
     */
    static String rowMembers(EbSpreadManager m, int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int r = from; r <= to; r++) {
            rows.add(members(m.getRowpartitionDimMemsByRow(r)));
        }
        return String.join(" | ", rows);
    }

    /**
     * Returns the value of a cell, or null when the cell was never created.
     */
    static Object text(ISheet sheet, int row, int col) {
        ECell cell = sheet.getECellNotAdd(row, col);
        return cell == null ? null : cell.getValue();
    }

    @Test
    void buildsMergedHeadersWithMetricPropertyLongNumbersAndIndents() {
        StoreFixture.standardModel();
        // Account is shown by long number.
        StoreFixture.row("epm_dimension", "id", 12L, "model", StoreFixture.MODEL, "number", "Account", "name", "Account",
                "seq", 2, "memberdisplaytype", 4);
        DefaultTemplateModel t = template(true);
        // Display type 3 writes the number and the name; Account overrides it through its stored
        // display type 4 for long number and long name.
        t.getTemplateBaseInfo().setDimMemDefaultDisplayType(3);
        RowColPartition r0 = t.getPartitionSetting().getRowPartition().get(0);
        PropertyEntry type = new PropertyEntry();
        type.setNumber("Type");
        type.setName("Type");
        ((DefaultDimension) r0.getRowColDimensionEntries().get(1).getDimension()).setPropertyEntries(new ArrayList<>(List.of(type)));
        DefaultMetricDimMmeber amount = new DefaultMetricDimMmeber();
        amount.setNumber("Amount");
        amount.setName("Amount");
        amount.setDecimalnum(2);
        // A metric member on r0 with 2 decimals, which the metric header cells must carry.
        r0.getMetricDimMmebers().add(amount);
        DefaultAreaRangeEntry area = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        // The property header for Account's Type is placed after Account and before Metric.
        area.getRowHeaders().add(new HeaderInfo(null, "Type", "Type", "Property", "Account", null));
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Metric"));
        area.setMetricInRow(true);
        // Passing null ids still yields the V2 manager, because the template version is "V2".
        EbSpreadManagerV2 m = (EbSpreadManagerV2) EbSpreadManagerHelper.getSpreadManager(t, null, null);
        m.setShowProperty(true);
        m.setNeedHandleIndents(true);
        m.buildReportManager(t);

        ISheet sheet = m.getEbook().getSheet(0);
        // Entity, Account, Type and Metric take columns 1 to 4, so data starts at column 5.
        assertEquals(List.of(1, 1, 2, 5), List.of(sheet.getDimRowStart(), sheet.getDimColStart(),
                sheet.getValueAreaRowStart(), sheet.getValueAreaColStart()));
        assertEquals(4, m.getMetricColIndex());
        // column headers: Period ALL in row 1 from column 5
        assertEquals(List.of("Period Period name", "P1 P1 name", "P2 P2 name"),
                List.of(text(sheet, 1, 5), text(sheet, 1, 6), text(sheet, 1, 7)));
        // Column 5 holds Period itself, so P1 is at column 6, tagged with partition c0.
        assertEquals("Period=P1", members(m.getColpartitionDimMemsByCol(6)));
        assertEquals("c0", m.getColpartitionDimMemsByCol(6).get("Period").getPartition());
        // rows: E1, E11, E12 x A1, A12, A2 (view 501) x Amount; Entity merged over its three rows
        assertEquals(List.of("Entity", "Account", "Metric"), m.getRowpartitionDims());
        // Three entities by three Account members in view 501 by one metric give 9 rows, from 2 to
        // 10.
        assertEquals("Entity=E1,Account=A1,Metric=Amount | Entity=E1,Account=A12,Metric=Amount"
                + " | Entity=E1,Account=A2,Metric=Amount | Entity=E11,Account=A1,Metric=Amount",
                rowMembers(m, 2, 5));
        assertEquals("Entity=E12,Account=A2,Metric=Amount", members(m.getRowpartitionDimMemsByRow(10)));
        // Row 11 is past the last combination, so its map is empty and not null.
        assertTrue(m.getRowpartitionDimMemsByRow(11).isEmpty());
        assertEquals("r0", m.getRowpartitionDimMemsByRow(2).get("Entity").getPartition());
        assertEquals("E11 E11 name", text(sheet, 5, 1));
        // E11 covers its three Account rows, 5 to 7, through a span on the first cell. The covered
        // cell below is never created.
        assertEquals(3, sheet.getECellNotAdd(5, 1).getSpanInfo().getRowcount());
        assertNull(sheet.getECellNotAdd(6, 1));
        // the first row dimension is indented below its parent
        assertEquals(0, ((StyleCell) sheet.getECellNotAdd(2, 1)).getTextIndent());
        assertEquals(1, ((StyleCell) sheet.getECellNotAdd(5, 1)).getTextIndent());
        // Account by long number and long name; its property Type beside it; the metric last
        assertEquals("A1!A12 A1 name!A12 name", text(sheet, 3, 2));
        // Row 4 is E1 with A2, whose Type value is Income, and the property cell is flagged with
        // isproperty.
        assertEquals("Income Income", text(sheet, 4, 3));
        assertEquals("1", sheet.getECellNotAdd(4, 3).getUserObject("isproperty"));
        assertEquals("Amount Amount name", text(sheet, 2, 4));
        CellDimMember metric = m.getRowpartitionDimMemsByRow(2).get("Metric");
        // Metric axis members are MetricCellDimMember and keep the decimals set on the template
        // metric.
        assertTrue(metric instanceof MetricCellDimMember);
        assertEquals(2, ((MetricCellDimMember) metric).getDecimalnum());
    }

    @Test
    void metricAmongTheColumnHeadersStartsTheDataRightBelowThem() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        DefaultMetricDimMmeber amount = new DefaultMetricDimMmeber();
        amount.setNumber("Amount");
        amount.setName("Amount");
        t.getPartitionSetting().getRowPartition().get(0).getMetricDimMmebers().add(amount);
        t.getPartitionSetting().getColPartition().get(0).getMetricDimMmebers().add(amount);
        DefaultAreaRangeEntry area = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        area.getColHeaders().add(new HeaderInfo("Dimension", "Metric"));
        area.setMetricInRow(false);
        EbSpreadManagerV2 m = build(t);

        // Period in row 1, Metric in row 2, data from row 3
        assertEquals(2, m.getMetricRowIndex());
        // Period is in header row 1 and Metric in header row 2, so the data begins at row 3.
        assertEquals(3, m.getEbook().getSheet(0).getValueAreaRowStart());
        assertEquals("Entity=E1,Account=A1", members(m.getRowpartitionDimMemsByRow(3)));
    }

    @Test
    void leavesOutRelationForbiddenAndHiddenCombinationsWithoutMerging() {
        StoreFixture.standardModel();
        // A relation over Entity and Account that allows the pairs E1 with A1 and E12 with A2.
        long relation = StoreFixture.row("eb_dimrelation", "model", StoreFixture.MODEL, "dimensions", "Entity,Account");
        StoreFixture.row("eb_dimrelationentry", "relation", relation, "members", "E1,A1");
        StoreFixture.row("eb_dimrelationentry", "relation", relation, "members", "E12,A2");
        DefaultTemplateModel t = template(true);
        // With merging off, every row writes its own entity name, and no spans are set.
        t.getTemplateBaseInfo().setMergeCell(false);
        t.getTemplateBaseInfo().setIsDimRelation("1");
        t.getTemplateBaseInfo().setDimRelations(new ArrayList<>(List.of(relation)));
        EbSpreadManagerV2 m = (EbSpreadManagerV2) EbSpreadManagerHelper.getSpreadManager(t, 602L, 303L);
        Map<String, Set<String>> hidden = new HashMap<>();
        hidden.put("Entity", Set.of("E12"));
        hidden.put("Account", Set.of("A12"));
        // Hidden settings are keyed by row partition number; this one hides the pair E12 with A12
        // in r0.
        m.setHiddenSettingMap(Map.of("r0", List.of(hidden)));
        m.buildReportManager(t);

        // E1 and E11 may not go with A2 (relation), E12 x A12 is hidden
        assertEquals("Entity=E1,Account=A1 | Entity=E1,Account=A12 | Entity=E11,Account=A1 | Entity=E11,Account=A12"
                + " | Entity=E12,Account=A1 | Entity=E12,Account=A2", rowMembers(m, 2, 7));
        // Six combinations remain, on rows 2 to 7, so row 8 is empty.
        assertTrue(m.getRowpartitionDimMemsByRow(8).isEmpty());
        ISheet sheet = m.getEbook().getSheet(0);
        assertEquals("E1 name", text(sheet, 3, 1));
        assertNull(sheet.getECellNotAdd(2, 1).getSpanInfo());
        // Neither row nor column limit is reached by this small sheet.
        assertFalse(m.isOverRowLimit() || m.isOverColLimit());
    }

    @Test
    void intersectionKeepsTheMembersThatAlsoCarryAPropertyValue() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        t.getTemplateBaseInfo().setDatasetID(0L);
        DefaultRowColDimensionEntry account = (DefaultRowColDimensionEntry) t.getPartitionSetting().getRowPartition().get(0)
                .getRowColDimensionEntries().get(1);
        // With intersection, members from the member list are kept only if a property entry also
        // selects them.
        account.setPropSettingString(TemplatePropHelper.INTERSECTION);
        account.setMembers(new ArrayList<>(List.of(QuoteFixture.mem("A1", RangeEnum.ALL, false),
                QuoteFixture.prop(711L, "Cost"), QuoteFixture.prop(712L, "Income"))));
        // A1, A11, A12 with the members carrying Cost (A11) or Income (A2)
        assertEquals("Entity=E1,Account=A11 | Entity=E11,Account=A11 | Entity=E12,Account=A11 | ", rowMembers(build(t), 2, 5));
    }

    @Test
    void stopsAtTheColumnAndCellLimitsAndThrowsPastTheCartesianLimit() {
        StoreFixture.standardModel();
        // Allows only 2 dynamic columns, so Period and P1 fit and P2 is cut.
        System.setProperty("eb.spread.maxDynamicColSize", "2");
        try {
            EbSpreadManagerV2 m = build(template(true));
            // The column cut is reported through the limit flag instead of an error.
            assertTrue(m.isOverColLimit());
            assertEquals("Period=P1", members(m.getColpartitionDimMemsByCol(4)));
            assertTrue(m.getColpartitionDimMemsByCol(5).isEmpty());
            // The column past the limit gets no header cell either.
            assertNull(m.getEbook().getSheet(0).getECellNotAdd(1, 5));
            // 10 cells over 2 data and 2 row header columns leave room for 2 rows
            System.setProperty("eb.spread.templateCellSize", "10");
            // A fresh build reads the new cell limit.
            m = build(template(true));
            assertTrue(m.isOverRowLimit());
            // Only two data rows are filled; the third position returns an empty map, which gives
            // the trailing separator.
            assertEquals("Entity=E1,Account=A1 | Entity=E1,Account=A12 | ", rowMembers(m, 2, 4));
        } finally {
            // Cleared in finally so that the limits cannot leak into other tests in the same JVM.
            System.clearProperty("eb.spread.maxDynamicColSize");
            System.clearProperty("eb.spread.templateCellSize");
        }
        // 1,415 children under E1 and under A1: more than 2,000,000 row combinations
        for (long i = 0; i < 1415; i++) {
            // Each loop adds one child under parent 102 and one under parent 202 (ids 10000 + i
            // and 20000 + i), for 1,415 of each.
            StoreFixture.row("epm_member", "id", 10000 + i, "model", StoreFixture.MODEL, "dimension", 11L, "number", "E" + i, "parent", 102L);
            StoreFixture.row("epm_member", "id", 20000 + i, "model", StoreFixture.MODEL, "dimension", 12L, "number", "A" + i, "parent", 202L);
        }
        // The model cache is dropped so that the next build reads the new members.
        ModelCacheContext.remove(StoreFixture.MODEL);
        DefaultTemplateModel t = template(true);
        t.getTemplateBaseInfo().setDatasetID(0L);
        // Account now starts from A1 instead of the whole Account dimension, so the rows cross
        // E1's children with A1's children.
        t.getPartitionSetting().getRowPartition().get(0).getRowColDimensionEntries().set(1, entry("Account", 12L, "A1"));
        // Past the cartesian limit the build throws KDBizException instead of truncating.
        assertThrows(KDBizException.class, () -> build(t));
    }

    @Test
    void jacksonRoundTripKeepsSheetAxisMembersAndSettings() throws Exception {
        StoreFixture.standardModel();
        EbSpreadManagerV2 m = build(template(true));
        ObjectMapper mapper = new ObjectMapper();
        // The JSON carries the subtype, so reading it as the base EbSpreadManager still yields an
        // EbSpreadManagerV2.
        EbSpreadManager back = mapper.readValue(mapper.writeValueAsString(m), EbSpreadManager.class);

        assertTrue(back instanceof EbSpreadManagerV2);
        assertEquals("M1", back.getModelobj().getNumber());
        assertEquals(m.getDimemsionViews(), back.getDimemsionViews());
        assertEquals(List.of(601L, 602L), List.of(back.getDatasetid(), back.getBusModelid()));
        assertEquals(m.getRowpartitionDims(), back.getRowpartitionDims());
        // Rows 0 to 9 cover the headers and the data, so both the empty header maps and the
        // members must survive the round trip.
        assertEquals(rowMembers(m, 0, 9), rowMembers(back, 0, 9));
        assertEquals("Period=P2", members(back.getColpartitionDimMemsByCol(5)));
        ISheet sheet = back.getEbook().getSheet(0);
        assertEquals(2, sheet.getValueAreaRowStart());
        assertEquals("E11 name", text(sheet, 5, 1));
        // Merge spans and cell user objects survive serialization, as well as the values.
        assertEquals(3, sheet.getECellNotAdd(5, 1).getSpanInfo().getRowcount());
        assertEquals("A12", sheet.getECellNotAdd(3, 2).getUserObject("number"));
    }
}
