/*
 * Tests how stored variable values feed the spread helpers. getDimVarMap reads the values for a
 * report, analysis or task process and returns them per dimension and variable. Page resolution
 * replaces a page variable with its value inside a process. A V2 report build expands row
 * variables and @SYS_CUR within the view set on the manager. values() from
 * DefaultTemplateModelVarTest stores the values that the report process 801 uses.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import static kd.epm.eb.spread.template.DefaultTemplateModelVarTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.IntFunction;

import org.junit.jupiter.api.Test;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.VarException;

class EbSpreadManagerHelperVarTest {

    /**
     * Stores one task-type variable value for template 901 in the given table, keyed by the given
     * field.
     */
    private static void value(String table, String keyField, long key, String dim, String var, String value) {
        StoreFixture.row(table, keyField, key, "processtype", "task", "template", 901L, "model", StoreFixture.MODEL,
                "dimnumber", dim, "varnumber", var, "value", value);
    }

    @Test
    void dimVarMapOfReportAnalysisTaskProcessTaskListAndOtherTypes() {
        // Stores the values for process 801: Period @PER P2, Version @VER V1, Account @ACC A1,
        // Metric @MET Amount.
        values();
        DefaultTemplateModel t = varTemplate();
        BaseEntry model = new BaseEntry(StoreFixture.MODEL, "M1", "Model 1");
        assertEquals(Map.of("Period", Map.of("@PER", "P2"), "Version", Map.of("@VER", "V1"), "Account", Map.of("@ACC", "A1"),
                "Metric", Map.of("@MET", "Amount")), EbSpreadManagerHelper.getDimVarMap(t, 801L, "report", model));
        // An analysis process reads the same process value table, matched on process type
        // analysis.
        StoreFixture.row("eb_processvarvalue", "processtype", "analysis", "process", 802L, "model", StoreFixture.MODEL,
                "dimnumber", "Period", "varnumber", "@PER", "value", "P1");
        assertEquals(Map.of("Period", Map.of("@PER", "P1")), EbSpreadManagerHelper.getDimVarMap(t, 802L, "analysis", model));
        // a task process holds its own values; any other task id is a task list (values of this template only)
        StoreFixture.row("eb_taskprocess", "id", 803L);
        value("eb_processvarvalue", "process", 803L, "Account", "@ACC", "A2");
        value("eb_tasklistvarvalue", "tasklist", 803L, "Account", "@ACC", "A12");
        value("eb_tasklistvarvalue", "tasklist", 804L, "Account", "@ACC", "A11");
        // This Period value belongs to template 999, so the task-list lookup for 804 must leave it
        // out.
        StoreFixture.row("eb_tasklistvarvalue", "tasklist", 804L, "template", 999L, "model", StoreFixture.MODEL,
                "dimnumber", "Period", "varnumber", "@PER", "value", "P1");
        assertEquals(Map.of("Account", Map.of("@ACC", "A2")), EbSpreadManagerHelper.getDimVarMap(t, 803L, "task", model));
        // 803 is in eb_taskprocess, so its process value A2 is used and the task-list value A12 is
        // not. 804 is not, so its task-list value A11 applies.
        assertEquals(Map.of("Account", Map.of("@ACC", "A11")), EbSpreadManagerHelper.getDimVarMap(t, 804L, "task", model));
        // A process type the helper does not handle yields an empty map.
        assertEquals(Map.of(), EbSpreadManagerHelper.getDimVarMap(t, 801L, "other", model));
    }

    /**
     * Resolves the page members of a template in a report process and returns the first Version
     * member.
     */
    private static Member pageVersion(DefaultTemplateModel t, Long processId) {
        EbSpreadManager m = new EbSpreadManager();
        m.initModelObj(t);
        m.setProcessId(processId);
        m.setProcessType("report");
        // The template's model must be loaded by initModelObj before the page scope can resolve.
        return EbSpreadManagerHelper.resolvePageMemberScope(t, m).get("Version").iterator().next();
    }

    @Test
    void pageVariableResolvedInAProcessShownAsVariableOutsideListedOnOtherTemplates() {
        values();
        DefaultTemplateModel t = varTemplate();
        assertEquals("V1", pageVersion(t, 801L).getNumber());
        // Resolving in a process also writes the value V1 into the template's own page entry.
        assertEquals("V1", t.getPagemembentry().get(0).getMembers().get(0).getNumber());
        // Without a process id, the variable stays as a member numbered @VER with its variable
        // name, still under Version.
        Member shown = pageVersion(varTemplate(), null);
        assertEquals("@VER|@VER name|Version", shown.getNumber() + "|" + shown.getName() + "|" + shown.getDimension().getNumber());
        t = varTemplate();
        // With the spread type cleared, the page variable comes back as a listed member with a
        // positive id, even inside process 801.
        t.getTemplateBaseInfo().setSpreadType(null);
        Member listed = pageVersion(t, 801L);
        assertTrue("@VER".equals(listed.getNumber()) && listed.getId() > 0);
        // Process 805 has no stored values, so resolving @VER throws VarException.
        assertThrows(VarException.class, () -> pageVersion(varTemplate(), 805L));
    }

    @Test
    void reportInAProcessTakesVariableValuesAndTheSystemVariableWithItsView() {
        values();
        DefaultTemplateModel t = varTemplate();
        // Marks the template as V2, so getSpreadManager in build returns an EbSpreadManagerV2.
        t.getTemplateBaseInfo().setTempversionString("V2");
        ((DefaultPartitionSetting) t.getPartitionSetting()).setPartitionInfo(new PartitionInfo("B2"));
        DefaultAreaRangeEntry area = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        area.getRowHeaders().addAll(List.of(new HeaderInfo("Dimension", "Entity"), new HeaderInfo("Dimension", "Account")));
        area.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        // Period moves from the viewpoint to the columns
        DefaultRowColDimensionEntry period = new DefaultRowColDimensionEntry();
        period.setDimension(t.getViewpointmembentry().get(0).getDimension());
        period.addOneMember(t.getViewpointmembentry().remove(0).getMember());
        t.getPartitionSetting().getColPartition().get(0).getRowColDimensionEntries().add(period);

        // Builds in report process 801, whose stored values replace the variables.
        EbSpreadManagerV2 m = build(t, 801L);
        // @SYS_CUR is E1 and its children in Entity view 502 (without E11); @ACC is A1's children
        assertEquals(List.of("Entity=E1,Account=A11", "Entity=E1,Account=A12", "Entity=E12,Account=A11", "Entity=E12,Account=A12"),
                axis(m::getRowpartitionDimMemsByRow));
        assertEquals(List.of("Period=P2"), axis(m::getColpartitionDimMemsByCol));
        // The same template in process 805, which has no values, fails while building.
        assertThrows(VarException.class, () -> build(t, 805L));
    }

    private static EbSpreadManagerV2 build(DefaultTemplateModel t, long processId) {
        EbSpreadManagerV2 m = (EbSpreadManagerV2) EbSpreadManagerHelper.getSpreadManager(t, null, null);
        m.setProcessId(processId);
        m.setProcessType("report");
        // @SYS_CUR takes E1 for Entity.
        m.getSysCurVarValueMap().put("Entity", Set.of("E1"));
        m.initModelObj(t);
        EbSpreadManagerHelper.updateSysCurDimView(t, m, Map.of("Entity", StoreFixture.ENTITY_VIEW));
        m.buildReportManager(t);
        return m;
    }

    /**
     * Collects the members found at indices 0 to 11 of a row or column lookup, one string per
     * index.
     */
    private static List<String> axis(IntFunction<Map<String, CellDimMember>> byIndex) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Map<String, CellDimMember> cdm = byIndex.apply(i);
            // Header rows and columns return null or an empty map and are skipped, so only data
            // positions are listed.
            if (cdm != null && !cdm.isEmpty()) {
                found.add(EbSpreadManagerV2Test.members(cdm));
            }
        }
        return found;
    }
}
