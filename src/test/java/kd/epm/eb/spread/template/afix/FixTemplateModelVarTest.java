/*
 * Checks how a fixed-area template turns variables such as @PER, @VER, @ACC and @MET into members.
 * It also checks how the template handles the system variable @SYS_CUR. template() copies the base
 * info and the first viewpoint and page entries of varTemplate(), then builds one area with two
 * cell variables and two float partitions. The area-based lookup drops anything that has no value
 * and keeps the dimension key with an empty set. The column-based lookup instead throws
 * VarException when a variable has no value.
 */
package kd.epm.eb.spread.template.afix;

import static kd.epm.eb.spread.template.DefaultTemplateModelVarTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.utils.ReportVar.VarException;

/** Viewpoint Period @PER, page Version @VER, area A1:C4 (rows Account): B1 metric @MET, A2 Account @ACC; floats Account @ACC (children), Entity @SYS_CUR. */
class FixTemplateModelVarTest {

    /**
     * Builds a fresh FixTemplateModel on every call, so a test can change its values map and call
     * again without any earlier resolution left behind.
     */
    private static FixTemplateModel template() {
        DefaultTemplateModel dynamic = varTemplate();
        FixTemplateModel t = new FixTemplateModel();
        t.setTemplateBaseInfo(dynamic.getTemplateBaseInfo());
        t.addViewpointmembentry(dynamic.getViewpointmembentry().get(0));
        t.addPagemembentry(dynamic.getPagemembentry().get(0));
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange("A1:C4");
        area.setRowdims(new ArrayList<>(List.of("Account")));
        area.setColdims(new ArrayList<>(List.of("Metric")));
        area.setAreaSheet(new ESheet());
        // ESheet coordinates are zero-based row, then column, so (0, 1) is cell B1 and holds the
        // metric variable.
        area.getAreaSheet().getECell(0, 1).setUserObject("dimnumber", "Metric").setUserObject("number", "@MET");
        // (1, 0) is cell A2, the Account variable on the row side.
        area.getAreaSheet().getECell(1, 0).setUserObject("dimnumber", "Account").setUserObject("number", "@ACC");
        area.setFloatOnWhere(0);
        // Two partitions become two float infos; the loop picks each one's entry by whether any
        // float was added yet.
        for (RowColPartition partition : List.of(new RowColPartition(), new RowColPartition())) {
            // On the first pass getFloatInfos() is still empty, so it gets Account @ACC as
            // CHILDREN; add() runs at the end of the pass, so the second pass gets Entity @SYS_CUR
            // as SELF_AND_CHILDREN.
            partition.getRowColDimensionEntries().add(area.getFloatInfos().isEmpty()
                    ? entry("Account", member("@ACC", RangeEnum.CHILDREN)) : entry("Entity", member("@SYS_CUR", RangeEnum.SELF_AND_CHILDREN)));
            MultiAreaSetting.FloatInfo info = new MultiAreaSetting.FloatInfo();
            info.setPartition(partition);
            info.setRangeType(1);
            area.getFloatInfos().add(info);
        }
        t.addAreaRange(area);
        return t;
    }

    @Test
    void byAreaResolvesCellsFloatsAndTheSystemVariableAndDropsWhatHasNoValue() {
        Map<String, Map<String, String>> values = values();
        // The last two maps give @SYS_CUR the value E1 and the Entity view to expand it in.
        TemplateMemberModel model = template().retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, values,
                Map.of("Entity", "E1"), Map.of("Entity", StoreFixture.ENTITY_VIEW));
        assertEquals(Map.of("Period", Set.of("P2")), model.getViewMember());
        assertEquals(Map.of("Version", Set.of("V1")), model.getPageMember());
        // Account gets A1 from cell A2 plus the float's children of A1, A11 and A12; Entity gets
        // E1 and its children visible in ENTITY_VIEW.
        assertEquals(Map.of("Metric", Set.of("Amount"), "Account", Set.of("A1", "A11", "A12"), "Entity", Set.of("E1", "E12")), model.getRowColMember());
        TemplateMemberModel.AreaMemberRel rel = model.getAreaMemberRelList().get(0);
        assertArrayEquals(new String[]{"A1"}, rel.getRowMemberRelList().get(0));
        // Entity is counted as a system-variable dimension of the area, so it is not in
        // getVarDimSet() below.
        assertEquals(Set.of("Entity"), rel.getSysDimSet());
        assertEquals(Set.of("Period", "Version", "Account", "Metric"), model.getVarDimSet());

        // With Account and Period values gone and no system values passed, the same template must
        // degrade instead of failing.
        values.remove("Account");
        values.remove("Period");
        model = template().retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, values, null, null);
        assertEquals(Map.of(), model.getViewMember());
        // The Period viewpoint disappears entirely, but Account and Entity keep their keys with
        // empty sets, and Metric still resolves.
        assertEquals(Map.of("Metric", Set.of("Amount"), "Account", Set.of(), "Entity", Set.of()), model.getRowColMember());
        assertTrue(model.getAreaMemberRelList().get(0).getRowMemberRelList().isEmpty());
    }

    @Test
    void byColumnResolvesVariablesAndThrowsWithoutValue() {
        Map<String, Map<String, String>> values = values();
        // By column, @SYS_CUR is returned unresolved as its own number, and the other variables
        // resolve as by area.
        assertEquals(Map.of("Period", Set.of("P2"), "Version", Set.of("V1"), "Metric", Set.of("Amount"), "Account", Set.of("A1", "A11", "A12"),
                "Entity", Set.of("@SYS_CUR")), numbers(template().retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, values).get(0),
                "Period", "Version", "Metric", "Account", "Entity"));
        // An emptied Metric map has no value for @MET; here that throws, unlike the area lookup.
        values.get("Metric").clear();
        assertThrows(VarException.class, () -> template().retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, values));
    }
}
