/*
 * Tests how FixTemplateModel collects the members a fixed template quotes: per cell with scope,
 * expanded with children by area and by column, grouped by view, in stored member relations, and
 * in report relations. fixTemplate builds the model for every test, and setUp seeds the standard
 * model first so member, view and property lookups resolve. The small builders mem, prop, part,
 * entry, set, dtos and field come from QuoteFixture.
 */
package kd.epm.eb.spread.template.afix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.epm.eb.spread.template.QuoteFixture.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.service.TemplateService;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

/**
 * A fixed template on the standard model with one area B2:D4: area viewpoint Period=P2, Entity E11/E12 down the
 * rows, metrics Amount/Qty across; floating Account rows: A1 (ALL) less A12 with leaf members only, and the
 * members carrying the property value Income with all members.
 */
class FixTemplateModelMembersTest {

    @BeforeEach
    void setUp() {
        StoreFixture.standardModel();
    }

    /**
     * A header cell is marked by its "dimnumber" and "number" user objects, and the model reads
     * row and column members from these.
     */
    private static void cell(ESheet sheet, int row, int col, String dim, String number) {
        sheet.getECell(row, col).setUserObject("dimnumber", dim);
        sheet.getECell(row, col).setUserObject("number", number);
    }

    /**
     * Builds one float whose partition carries Account members, with the given range type.
     */
    private static MultiAreaSetting.FloatInfo floatInfo(int rangeType, DefaultDimMember... members) {
        MultiAreaSetting.FloatInfo info = new MultiAreaSetting.FloatInfo();
        info.setRangeType(rangeType);
        info.setPartition(part(null, entry("Account", null, members)));
        return info;
    }

    static FixTemplateModel fixTemplate() {
        FixTemplateModel t = new FixTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setModelID(StoreFixture.MODEL);
        t.setTemplateBaseInfo(base);
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange("B2:D4");
        DefaultViewPointDimensionEntry view = new DefaultViewPointDimensionEntry();
        view.setDimension(new DefaultDimension(null, "Period", "Period", 0));
        view.setMember(new DefaultDimMember(null, "P2", "P2", RangeEnum.ONLY.getIndex()));
        area.getAreaViewpointmembentry().add(view);
        ESheet sheet = new ESheet("area");
        // Row 0 holds the metric headers in columns 1 and 2, and column 0 holds the entity headers
        // in rows 1 and 2.
        cell(sheet, 0, 1, "Metric", "Amount");
        cell(sheet, 0, 2, "Metric", "Qty");
        cell(sheet, 1, 0, "Entity", "E11");
        cell(sheet, 2, 0, "Entity", "E12");
        area.setAreaSheet(sheet);
        area.setRowdims(new ArrayList<>(Arrays.asList("Entity")));
        area.setColdims(new ArrayList<>(Arrays.asList("Metric")));
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Entity"));
        // floatOnWhere 1 is checked later, when member relations are read from a stored copy of
        // the template.
        area.setFloatOnWhere(1);
        // Range type 0 turns A1 less A12 into leaf members only, and range type 1 turns the Income
        // property into every member that carries it; both show in the expected sets below.
        area.getFloatInfos().add(floatInfo(0, mem("A1", RangeEnum.ALL, false), mem("A12", RangeEnum.ONLY, true)));
        area.getFloatInfos().add(floatInfo(1, prop(712L, "Income")));
        t.addAreaRange(area);
        return t;
    }

    @Test
    void fixQuotedMembersWithScopeByArea() {
        FixTemplateModel t = fixTemplate();
        // C9 lies outside B2:D4, so no members are found there.
        assertTrue(t.retrieveRowColMembersWithScope("C9").isEmpty());
        Map<String, Collection<String>> quoted = t.retrieveQuoteMembers();
        assertEquals(set("E11", "E12"), new HashSet<>(quoted.get("Entity")));
        // Quoted members are left unexpanded: A12 and the property number Income appear as
        // written.
        assertEquals(set("A1", "A12", "Income"), new HashSet<>(quoted.get("Account")));
        // field reads the private "range" of the A1 member, which must still be ALL.
        assertEquals(RangeEnum.ALL.getIndex(), (int) field(t.retrieveRowColMembersWithScope("B2").get("Account").stream()
                .filter(m -> "A1".equals(m.getNumber())).findFirst().get(), "range"));
    }

    @Test
    void fixMembersWithChildrenByAreaTakeCellsAndFloatRanges() {
        // Every filter argument is null, so nothing narrows the expansion.
        TemplateMemberModel model = fixTemplate().retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, null, null, null);
        TemplateMemberModel.AreaMemberRel area = model.getAreaMemberRelList().get(0);
        // The area is identified by its top-left cell.
        assertEquals("B2", area.getAreaIndex());
        assertEquals(Arrays.asList("E11", "E12"), area.getRowMemberRelList().stream().map(a -> a[0]).collect(Collectors.toList()));
        // leaf members of A1 less A12; every member carrying Income
        assertEquals(Map.of("Period", set("P2"), "Metric", set("Amount", "Qty"), "Entity", set("E11", "E12"),
                "Account", set("A11", "A2")), model.getRowColMember());
        // The expansion without grouping by area gives the same Account members.
        assertEquals(set("A11", "A2"), fixTemplate().retrieveQuoteMembersWithChildren(StoreFixture.MODEL, null, null, null, null).get("Account"));
    }

    @Test
    void memberRelOfAStoredFixTemplateShowsItsTypeAndFloat() {
        FixTemplateModel t = fixTemplate();
        // The template type is stored in the JSON, and the relation reports it as the string "2".
        t.getTemplateBaseInfo().setTemplatetype(2);
        long id = StoreFixture.row("eb_templatemodel", "number", "F1", "name", "F1", "model", StoreFixture.MODEL, "data", t.toJson());
        TemplateMemberModel rel = new TemplateService().getMemberRel(StoreFixture.MODEL, id);
        assertEquals("2", rel.getTemplateType());
        assertEquals(1, rel.getAreaMemberRelList().get(0).getFloatOnWhere());
    }

    @Test
    void fixMembersWithChildrenByColumnGiveOneMapPerColumn() {
        // One map per metric column, in sheet order: Amount first, then Qty.
        List<Map<String, Set<TemplateTaskMemberDto>>> maps = fixTemplate().retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, null);
        assertEquals(2, maps.size());
        assertEquals(dtos(0L, "Amount"), maps.get(0).get("Metric"));
        assertEquals(dtos(0L, "Qty"), maps.get(1).get("Metric"));
        // Every column sees both entity rows.
        assertEquals(dtos(0L, "E11", "E12"), maps.get(1).get("Entity"));
        // Expanded by column, Account also keeps A1 itself, unlike the expansion by area.
        assertEquals(dtos(0L, "A1", "A11", "A2"), maps.get(0).get("Account"));
    }

    @Test
    void fixMembersWithViewInfoFallBackToTheDatasetView() {
        FixTemplateModel t = fixTemplate();
        // With a dataset set, Account members fall under ACCOUNT_VIEW, while Entity, which has no
        // view, falls under 0.
        t.getTemplateBaseInfo().setDatasetID(StoreFixture.DATASET);
        Map<String, Map<Long, Collection<String>>> byView = t.retrieveQuoteMembersWithViewInfo();
        assertEquals(Map.of(StoreFixture.ACCOUNT_VIEW, set("A1", "A12", "Income")), byView.get("Account"));
        assertEquals(Map.of(0L, set("E11", "E12")), byView.get("Entity"));
    }

    @Test
    void fixReportRelationsReadTheHeaderCells() {
        // Relations are keyed by the area range: the first lists the row headers and the second
        // the column headers.
        List<ReportRelation> relations = fixTemplate().getReportRelationList(StoreFixture.MODEL, null, null).get("B2:D4");
        assertEquals(Arrays.asList("E11", "E12"), relations.get(0).getMemberRelationList().stream().map(a -> a[0]).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Amount", "Qty"), relations.get(1).getMemberRelationList().stream().map(a -> a[0]).collect(Collectors.toList()));
    }
}
