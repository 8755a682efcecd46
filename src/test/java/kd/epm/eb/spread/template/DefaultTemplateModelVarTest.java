/*
 * Builds a report template whose members are variables (@PER, @VER, @ACC, @MET and the system
 * variable @SYS_CUR) and checks how they resolve against the variable values of a report process.
 * The by-area call replaces each variable with its value and expands it by the member's range
 * scope. It resolves @SYS_CUR from the caller's per-dimension values and, when given,
 * per-dimension views, and turns a variable without a value into an empty result. The by-column
 * call leaves @SYS_CUR unresolved and flagged, and throws VarException as soon as a variable has
 * no value.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.VarException;

public class DefaultTemplateModelVarTest {

    /** Report template: viewpoint Period @PER, page Version @VER, r0 Entity @SYS_CUR (self+children) x Account @ACC (children), c0 metric @MET. */
    public static DefaultTemplateModel varTemplate() {
        // Each call builds a new model, so a test that changes the template or its members affects
        // nothing else.
        DefaultTemplateModel t = new DefaultTemplateModel();
        t.setTemplateBaseInfo(new BgTemplate());
        t.getTemplateBaseInfo().setId(901L);
        t.setModelId(StoreFixture.MODEL);
        t.getTemplateBaseInfo().setSpreadType("1");
        DefaultViewPointDimensionEntry view = new DefaultViewPointDimensionEntry();
        view.setDimension(new DefaultDimension(13L, "Period", "Period", 3));
        // The viewpoint member has ONLY scope, so the resolved Period holds just the variable's
        // value, P2, with nothing below it.
        view.setMember(member("@PER", RangeEnum.ONLY));
        t.addViewpointmembentry(view);
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(new DefaultDimension(15L, "Version", "Version", 5));
        page.setMembers(new ArrayList<>(List.of(member("@VER", RangeEnum.ONLY))));
        t.addPagemembentry(page);
        RowColPartition row = new RowColPartition();
        // SELF_AND_CHILDREN keeps the resolved member and adds its children: with E1 given for
        // @SYS_CUR this gives E1, E12 in the Entity view, or E1, E11, E12 when no view is given.
        row.getRowColDimensionEntries().add(entry("Entity", member("@SYS_CUR", RangeEnum.SELF_AND_CHILDREN)));
        // CHILDREN scope yields only the members below the resolved value, so Account resolves to
        // A11 and A12 without the value itself.
        row.getRowColDimensionEntries().add(entry("Account", member("@ACC", RangeEnum.CHILDREN)));
        RowColPartition col = new RowColPartition();
        DefaultMetricDimMmeber metric = new DefaultMetricDimMmeber();
        metric.setNumber("@MET");
        col.getMetricDimMmebers().add(metric);
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        partitions.setRowPartition(new ArrayList<>(List.of(row)));
        partitions.setColPartition(new ArrayList<>(List.of(col)));
        t.setPartitionSetting(partitions);
        // Naming Entity here makes the by-area result report it in the area's sysDimSet, not in
        // getVarDimSet.
        t.setSysCurVarDims(new ArrayList<>(List.of("Entity")));
        return t;
    }

    /**
     * Uses the dimension string as both name and number and puts exactly one member in the entry.
     */
    public static DefaultRowColDimensionEntry entry(String dim, DefaultDimMember member) {
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(0L, dim, dim, 0));
        entry.addOneMember(member);
        return entry;
    }

    public static DefaultDimMember member(String number, RangeEnum scope) {
        // The range scope is stored as its index, which is how the model later reads the scope
        // back.
        DefaultDimMember m = new DefaultDimMember(0L, number, number, scope.getIndex());
        m.setType("1");
        return m;
    }

    /** The values of report process 801 (mutable). */
    public static Map<String, Map<String, String>> values() {
        // Sets up the variable model in the store before reading. The result maps a dimension
        // number to an inner map, and an empty inner map counts as a dimension with no value.
        StoreFixture.varModel();
        return ReportVarUtil.getVarValues("report", StoreFixture.MODEL, StoreFixture.VAR_PROCESS, null);
    }

    @Test
    void byAreaResolvesVariablesAndTheSystemVariableInItsViewAndSkipsThoseWithoutValue() {
        Map<String, Map<String, String>> values = values();
        DefaultTemplateModel t = varTemplate();
        // The last two arguments give, for each dimension, the value of the system variable
        // (Entity to E1) and the view in which to expand it.
        TemplateMemberModel model = t.retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, values,
                Map.of("Entity", "E1"), Map.of("Entity", StoreFixture.ENTITY_VIEW));
        assertEquals(Map.of("Period", Set.of("P2")), model.getViewMember());
        assertEquals(Map.of("Version", Set.of("V1")), model.getPageMember());
        // E1 in Entity view 502 has only E12 below it
        assertEquals(Map.of("Entity", Set.of("E1", "E12"), "Account", Set.of("A11", "A12"), "Metric", Set.of("Amount")), model.getRowColMember());
        // Every dimension that held a plain variable is listed, and Entity is left out because its
        // only variable is the system one.
        assertEquals(Set.of("Period", "Version", "Account", "Metric"), model.getVarDimSet());
        assertEquals(Set.of("Entity"), model.getAreaMemberRelList().get(0).getSysDimSet());
        // no view given for the system variable's dimension: E1 and its children in the dimension itself
        assertEquals(Set.of("E1", "E11", "E12"), t.retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, values,
                Map.of("Entity", "E1"), null).getAreaMemberRelList().get(0).getRowColMember().get("Entity"));
        // The flat call returns one member set per dimension number, with the same Account
        // expansion as the by-area call.
        assertEquals(Set.of("A11", "A12"), t.retrieveQuoteMembersWithChildren(StoreFixture.MODEL, null, values, null, null).get("Account"));

        // Period and Account lose their values entirely and Metric keeps an empty value map, which
        // is the two ways a variable can lack a value; Version keeps V1.
        values.remove("Period");
        values.remove("Account");
        values.get("Metric").clear();
        // No system variable values are passed, so Entity's @SYS_CUR also resolves to nothing.
        model = t.retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, values, null, null);
        // A viewpoint variable without a value drops its dimension from the view members. Row and
        // column dimensions stay as empty sets, and getVarDimSet still lists every dimension that
        // had a variable.
        assertEquals(Map.of(), model.getViewMember());
        assertEquals(Map.of("Entity", Set.of(), "Account", Set.of(), "Metric", Set.of()), model.getRowColMember());
        assertEquals(Set.of("Period", "Version", "Account", "Metric"), model.getVarDimSet());
    }

    @Test
    void byColumnResolvesVariablesKeepsTheSystemVariableAndThrowsWithoutValue() {
        Map<String, Map<String, String>> values = values();
        // The by-column result is a list of per-dimension maps, and the first element covers the
        // template's only row and column partition pair.
        Map<String, Set<TemplateTaskMemberDto>> dims = varTemplate().retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, values).get(0);
        // Variables resolve as in the by-area call, but Entity keeps the literal number @SYS_CUR
        // because this call is given no system variable values.
        assertEquals(Map.of("Period", Set.of("P2"), "Version", Set.of("V1"), "Account", Set.of("A11", "A12"), "Entity", Set.of("@SYS_CUR")),
                numbers(dims, "Period", "Version", "Account", "Entity"));
        // The system variable is marked through a private sysVar field, which is read by
        // reflection.
        assertTrue((boolean) QuoteFixture.field(dims.get("Entity").iterator().next(), "sysVar"));
        values.remove("Version");
        // A new template is built so that the missing Version value is the only cause of the
        // VarException.
        assertThrows(VarException.class, () -> varTemplate().retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, values));
    }

    public static Map<String, Set<String>> numbers(Map<String, Set<TemplateTaskMemberDto>> dims, String... keys) {
        // Each key must be present in dims or the lookup throws NullPointerException. The member
        // number comes from a private field, and duplicate keys would make toMap throw.
        return Arrays.stream(keys).collect(Collectors.toMap(k -> k,
                k -> dims.get(k).stream().map(d -> (String) QuoteFixture.field(d, "memberNumber")).collect(Collectors.toSet())));
    }
}
