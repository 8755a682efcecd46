/*
 * Tests the fixed-template helper functions against one template and manager, which setUp rebuilds
 * before every test. The template has two areas: one floats Entity on a system variable, and one
 * shows Account with a property column and two float infos. Each test reads one thing from that
 * shared state: entity scopes and the query filter built from them, float-info members,
 * system-variable dimension views, or property-cell styles. Tests that write to the manager's
 * variable or view maps rely on the rebuild for isolation.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import static kd.epm.eb.spread.template.DefaultTemplateModelVarTest.entry;
import static kd.epm.eb.spread.template.DefaultTemplateModelVarTest.member;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.styleset.fix.FixDimPropertyCellStyleController;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;

/** Area A1:C4 floats on Entity with @SYS_CUR only; area E2:H5 shows Account with property Type, floats A2 (fixed) then A1 (floating). */
class FixSpreadManagerHelperTest {

    private FixTemplateModel template;
    private FixSpreadManager manager;

    @BeforeEach
    void setUp() {
        // The fixture model is set up first. The organisations the scope tests look up (E1, E11,
        // E2) come from it.
        StoreFixture.standardModel();
        template = new FixTemplateModel();
        template.setTemplateBaseInfo(new BgTemplate());
        template.getTemplateBaseInfo().setModelID(StoreFixture.MODEL);
        // Entity is declared as a system-current-variable dimension. This is what lets the
        // @SYS_CUR float in the first area count as a system variable.
        template.setSysCurVarDims(List.of("Entity"));
        MultiAreaSetting entityArea = area("A1:C4", "Entity", new HeaderInfo("Dimension", "Entity"));
        entityArea.setFloatOnWhere(0);
        addFloat(entityArea, "Entity", true, "@SYS_CUR", RangeEnum.ONLY);
        MultiAreaSetting propArea = area("E2:H5", "Account", new HeaderInfo("Dimension", "Account"),
                new HeaderInfo(701L, "Type", "Type", "Property", "Account", null));
        // Area rows 1 and 2 get Account members in column 0 and the property flag in column 1. The
        // style test expects styled cells at exactly these area positions.
        for (int r = 1; r <= 2; r++) {
            propArea.getAreaSheet().getECell(r, 0).setUserObject("dimnumber", "Account").setUserObject("number", r == 1 ? "A11" : "A2");
            propArea.getAreaSheet().getECell(r, 1).setUserObject("isproperty", "1");
        }
        // Each call adds its own float info, so float info 0 holds the fixed A2 entry and float
        // info 1 holds the floating A1 entry.
        addFloat(propArea, "Account", false, "A2", RangeEnum.ONLY);
        addFloat(propArea, "Account", true, "A1", RangeEnum.CHILDREN);
        template.addAreaRange(entityArea);
        template.addAreaRange(propArea);
        manager = new FixSpreadManager();
        manager.buildReportManager(template);
    }

    private static MultiAreaSetting area(String range, String rowDim, HeaderInfo... headers) {
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        area.setRowdims(new ArrayList<>(List.of(rowDim)));
        area.setRowHeaders(new ArrayList<>(List.of(headers)));
        area.setAreaSheet(new ESheet());
        return area;
    }

    private static void addFloat(MultiAreaSetting area, String dim, boolean isFloat, String number, RangeEnum scope) {
        DefaultRowColDimensionEntry entry = entry(dim, member(number, scope));
        entry.setFloat(isFloat);
        MultiAreaSetting.FloatInfo info = new MultiAreaSetting.FloatInfo();
        info.setPartition(new RowColPartition());
        info.getPartition().getRowColDimensionEntries().add(entry);
        area.getFloatInfos().add(info);
    }

    @Test
    void entityScopeFromSystemVariableValuesOrTheCurrentOrganisation() {
        manager.getSysCurVarValueMap().put("Entity", Set.of("E1"));
        // With the flag true, the scope comes from the variable values ({E1}), not the current
        // organisation E2. A member is in scope when its number matches, or when its long number
        // lies strictly below a scope member. So Entity!E1!E11 is in, but Entity!E1 given as a
        // long number is not.
        FixSpreadManagerHelper.OrgScope scope = FixSpreadManagerHelper.getEntityScope(manager, "A1", "E2", "Entity!E2", true);
        assertTrue(scope.contains("E1", null) && scope.contains("X", "Entity!E1!E11"));
        assertFalse(scope.contains("E2", "Entity!E2") || scope.contains("X", "Entity!E1"));
        // With the flag false, the current organisation E2 and its descendants form the scope.
        FixSpreadManagerHelper.OrgScope current = FixSpreadManagerHelper.getEntityScope(manager, "A1", "E2", "Entity!E2", false);
        assertTrue(current.contains("E2", null) && current.contains("X", "Entity!E2!E21"));
        assertFalse(current.contains("E1", "Entity!E1"));
        // values that are no organisation: the current one
        manager.getSysCurVarValueMap().put("Entity", Set.of("NOPE"));
        // This overload takes the cache helper and maps directly. It falls back to the current
        // organisation when no variable value is an organisation.
        assertEquals(Set.of("E2"), FixSpreadManagerHelper.getEntityScope(manager.getModelCacheHelper(), manager.getSysCurVarValueMap(),
                manager.getSysCurVarViewMap(), "A1", "E2", "Entity!E2", true).getOrgNumbers());
    }

    @Test
    void orgScopeFilterSelectsTheOrganisationsAndTheirDescendants() {
        manager.getSysCurVarValueMap().put("Entity", Set.of("E1"));
        QFilter filter = FixSpreadManagerHelper.buildOrgScopeQFilter(FixSpreadManagerHelper.getEntityScope(manager, "A1", null, null, true));
        // E1X shares the text prefix Entity!E1 but is no descendant. The expected {E1, E11} shows
        // the filter matches the exact number or the prefix Entity!E1 followed by '!'.
        for (String longNumber : List.of("Entity!E1", "Entity!E1!E11", "Entity!E2", "Entity!E1X")) {
            StoreFixture.row("t_orgscope_row", "number", longNumber.substring(longNumber.lastIndexOf('!') + 1), "longnumber", longNumber);
        }
        assertEquals(Set.of("E1", "E11"), QueryServiceHelper.query("t_orgscope_row", "number", new QFilter[]{filter}).stream()
                .map(r -> r.getString("number")).collect(Collectors.toSet()));
        // An empty scope yields no filter at all (null) rather than a filter that matches nothing.
        assertNull(FixSpreadManagerHelper.buildOrgScopeQFilter(new FixSpreadManagerHelper.OrgScope(Set.of(), Set.of())));
    }

    @Test
    void floatInfoSystemVariableAndFloatRangeMembersSkippingFixedEntries() {
        // Only the first area's float info 0 holds @SYS_CUR. The first area has no float info 1,
        // and the Account area has no system variable.
        assertTrue(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "A1", 0));
        assertFalse(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "E2", 1));
        assertFalse(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "A1", 1));
        // Index 0 gives A1, not A2: the fixed A2 entry is skipped and the index counts only
        // floating entries. Index 1 is therefore past the end and yields an empty set.
        assertEquals(List.of("A1"), numbers(FixSpreadManagerHelper.getFloatRangeMember("Account", "E2", 0, manager)));
        assertEquals(List.of("@SYS_CUR"), numbers(FixSpreadManagerHelper.getFloatRangeMember("Entity", "A1", 0, manager)));
        assertTrue(FixSpreadManagerHelper.getFloatRangeMember("Account", "E2", 1, manager).isEmpty());
    }

    private static List<String> numbers(Set<IDimensionMember> members) {
        return members.stream().map(IDimensionMember::getNumber).collect(Collectors.toList());
    }

    @Test
    void sysCurViewGoesToAreasFloatingOnEntityWithSystemVariablesOnly() {
        // Only the area floating on Entity gets the view, keyed as dimension, underscore, area
        // start cell ("Entity_A1"). The Account area gets nothing.
        EbSpreadManagerHelper.updateSysCurDimView(template, manager, Map.of("Entity", 900L));
        assertEquals(Map.of("Entity_A1", 900L), manager.getDimemsionViews());
        manager.getDimemsionViews().clear();
        // an Entity member fixed in the area's table: no view
        template.getAreaRanges().get(0).getAreaSheet().getECell(2, 0).setUserObject("number", "E2");
        EbSpreadManagerHelper.updateSysCurDimView(template, manager, Map.of("Entity", 900L));
        assertTrue(manager.getDimemsionViews().isEmpty());
    }

    @Test
    void propertyCellsGetOneDistributedStyleAtAbsolutePositions() {
        // the template as the host reads it: stored, then loaded (a clone, whose cells lost their transient positions)
        long id = StoreFixture.row("eb_templatemodel", "number", "F1", "name", "F1", "model", StoreFixture.MODEL, "data", template.toJson());
        manager = new FixSpreadManager();
        manager.buildReportManager(TemplateModelHelper.getTemplateModel(String.valueOf(id)).getLeft());
        FixSpreadStyleControlContext context = new FixSpreadStyleControlContext(manager);
        new FixDimPropertyCellStyleController().controlFix(context);
        // Both property cells share one AreasStyle with distributed horizontal alignment. Its
        // ranges are sheet positions: the area origin (row 1, col 4) plus the cell's area offset
        // (rows 1 and 2, col 1). That gives rows 2 and 3 at col 5, each one cell in size.
        assertEquals(1, context.getAreasStyles().size());
        AreasStyle style = context.getAreasStyles().get(0);
        assertEquals(HorizontalAlignEnum.DISTRIBUTED.getIndex(), style.getStyle().getHa());
        // E2 is column 4, row 1; the property cells are at area rows 1 and 2, column 1
        assertEquals(List.of("2,5,1,1", "3,5,1,1"), style.getRange().stream()
                .map(a -> a.getR() + "," + a.getC() + "," + a.getRc() + "," + a.getCc()).collect(Collectors.toList()));
    }
}
