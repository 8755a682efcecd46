package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

/**
 * Member retrieval of a dynamic template on the standard model: viewpoint Period=P1, page Entity E1 (ALL);
 * row r0: Entity E1 (ALL) less E12 and an unknown member, Account A1 (ALL) in view 501 with the property value
 * Income; row r1: Account, all of it, intersected with Income; column c0: metric Amount.
 */
class DefaultTemplateModelTest {

    @BeforeEach
    void setUp() {
        StoreFixture.standardModel();
    }

    static DefaultDimMember mem(String number, RangeEnum scope, boolean exclude) {
        DefaultDimMember m = new DefaultDimMember(null, number, number, scope.getIndex());
        m.setType(RangeF7PropertyCataEnum.Member.getIndex());
        m.setIsExclude(exclude);
        return m;
    }

    static DefaultDimMember prop(long valueId, String number) {
        DefaultDimMember m = new DefaultDimMember(valueId, number, number, RangeEnum.ONLY.getIndex());
        m.setType(RangeF7PropertyCataEnum.Property.getIndex());
        m.setLongNumber("Type!" + number);
        return m;
    }

    static DefaultRowColDimensionEntry entry(String dim, String propSetting, IDimensionMember... members) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension(null, dim, dim, 0));
        e.setPropSettingString(propSetting);
        e.setMembers(new ArrayList<>(Arrays.asList(members)));
        return e;
    }

    static RowColPartition part(String metric, IRowColDimensionEntry... entries) {
        RowColPartition p = new RowColPartition();
        p.setRowColDimensionEntries(new ArrayList<>(Arrays.asList(entries)));
        if (metric != null) {
            DefaultMetricDimMmeber m = new DefaultMetricDimMmeber();
            m.setNumber(metric);
            List<IMetricDimMmeber> metrics = new ArrayList<>();
            metrics.add(m);
            p.setMetricDimMmebers(metrics);
        }
        return p;
    }

    static DefaultTemplateModel template() {
        DefaultTemplateModel t = new DefaultTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setId(9L);
        base.setModelID(StoreFixture.MODEL);
        base.setDatasetID(StoreFixture.DATASET);
        t.setTemplateBaseInfo(base);
        DefaultViewPointDimensionEntry view = new DefaultViewPointDimensionEntry();
        view.setDimension(new DefaultDimension(null, "Period", "Period", 0));
        view.setMember(mem("P1", RangeEnum.ONLY, false));
        t.addViewpointmembentry(view);
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(new DefaultDimension(null, "Entity", "Entity", 0));
        page.setMembers(new ArrayList<>(Arrays.asList(mem("E1", RangeEnum.ALL, false))));
        t.addPagemembentry(page);
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        ps.getRowPartition().add(part(null,
                entry("Entity", null, mem("E1", RangeEnum.ALL, false), mem("E12", RangeEnum.ONLY, true), mem("NOPE", RangeEnum.ALL, false)),
                entry("Account", null, mem("A1", RangeEnum.ALL, false), prop(712L, "Income"))));
        ps.getRowPartition().add(part(null, entry("Account", TemplatePropHelper.INTERSECTION,
                mem("Account", RangeEnum.ALL, false), prop(712L, "Income"))));
        ps.getColPartition().add(part("Amount"));
        t.setPartitionSetting(ps);
        t.getDimemsionViews().put("Account_r0", StoreFixture.ACCOUNT_VIEW);
        return t;
    }

    static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    static Set<TemplateTaskMemberDto> dtos(Long viewId, String... numbers) {
        return Arrays.stream(numbers).map(n -> new TemplateTaskMemberDto(viewId, n)).collect(Collectors.toSet());
    }

    @Test
    void quotedMembersKeepScopeAreaAndExclusion() {
        DefaultTemplateModel t = template();
        Map<String, Collection<Member>> rowCol = t.retrieveRowColMembersWithScope();
        Member e12 = rowCol.get("Entity").stream().filter(m -> "E12".equals(m.getNumber())).findFirst().get();
        assertEquals("r0", e12.getPart());
        assertEquals(true, e12.isExclude());
        Member amount = rowCol.get("Metric").iterator().next();
        assertEquals("c0", amount.getPart());
        assertEquals(RangeEnum.ALL.getIndex(), t.retrieveQuoteMembersWithScope().get("Entity").stream()
                .filter(m -> "E1".equals(m.getNumber())).findFirst().get().getRange());
        Map<String, Collection<String>> quoted = t.retrieveQuoteMembers();
        assertEquals(set("E1", "NOPE"), new HashSet<>(quoted.get("Entity")));
        assertEquals(set("A1", "Account", "Income"), new HashSet<>(quoted.get("Account")));
        assertEquals(set("P1"), new HashSet<>(quoted.get("Period")));
    }

    @Test
    void membersWithChildrenByAreaExpandScopesViewsPropertiesAndExclusions() {
        TemplateMemberModel model = template().retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, null, null, null);
        assertEquals(Map.of("Period", set("P1")), model.getViewMember());
        assertEquals(Map.of("Entity", set("E1", "E11", "E12")), model.getPageMember());
        List<TemplateMemberModel.AreaMemberRel> areas = model.getAreaMemberRelList();
        assertEquals(Arrays.asList("r0:c0", "r1:c0"), areas.stream().map(TemplateMemberModel.AreaMemberRel::getAreaIndex).collect(Collectors.toList()));
        TemplateMemberModel.AreaMemberRel r0 = areas.get(0);
        assertEquals(Map.of("Entity", set("E1", "E11"), "Account", set("A1", "A12", "A2"), "Metric", set("Amount")), r0.getRowColMember());
        assertEquals(Arrays.asList("Entity", "Account"), r0.getRowMemberRelDims());
        assertEquals(6, r0.getRowMemberRelList().size());
        assertEquals(set("E1|A1", "E1|A12", "E1|A2", "E11|A1", "E11|A12", "E11|A2"),
                r0.getRowMemberRelList().stream().map(a -> String.join("|", a)).collect(Collectors.toSet()));
        // intersection of the whole Account dimension with the members carrying Income
        assertEquals(set("A2"), areas.get(1).getRowColMember().get("Account"));
        assertEquals(set("A1", "A12", "A2"), model.getRowColMember().get("Account"));

        Map<String, Collection<String>> all = template().retrieveQuoteMembersWithChildren(StoreFixture.MODEL, null, null, null, null);
        assertEquals(set("E1", "E11"), all.get("Entity"));
        assertEquals(set("P1"), all.get("Period"));
    }

    @Test
    void membersWithChildrenByColumnCarryTheirViewWithDatasetFallback() {
        DefaultTemplateModel t = template();
        t.getPagemembentry().clear();
        List<Map<String, Set<TemplateTaskMemberDto>>> maps = t.retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, null);
        assertEquals(1, maps.size());
        Map<String, Set<TemplateTaskMemberDto>> c0 = maps.get(0);
        assertEquals(dtos(0L, "P1"), c0.get("Period"));
        assertEquals(dtos(0L, "E1", "E11"), c0.get("Entity"));
        // r0 in its own view, r1 in the view the dataset binds to Account
        assertEquals(dtos(StoreFixture.ACCOUNT_VIEW, "A1", "A12", "A2"), c0.get("Account"));
        assertEquals(dtos(null, "Amount"), c0.get("Metric"));
    }

    @Test
    void membersWithViewInfoGroupQuotedNumbersByView() {
        Map<String, Map<Long, Collection<String>>> byView = template().retrieveQuoteMembersWithViewInfo();
        assertEquals(Map.of(StoreFixture.ACCOUNT_VIEW, set("A1", "Income", "Account")), byView.get("Account"));
        assertEquals(Map.of(0L, set("E1", "E12", "NOPE")), byView.get("Entity"));
        assertEquals(Map.of(0L, set("Amount")), byView.get("Metric"));
    }

    @Test
    void reportRelationsAreTheRowTuplesInHierarchyOrder() {
        DefaultTemplateModel t = template();
        t.getPartitionSetting().getRowPartition().remove(1);
        List<ReportRelation> relations = t.getReportRelationList(StoreFixture.MODEL, null, null).get("dynamic");
        ReportRelation rows = relations.get(0);
        assertEquals(Arrays.asList("Entity", "Account"), Arrays.asList(rows.getDimNumbers()));
        assertEquals(Arrays.asList("E1|A1", "E1|A12", "E1|A2", "E11|A1", "E11|A12", "E11|A2"),
                rows.getMemberRelationList().stream().map(a -> String.join("|", a)).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Metric"), Arrays.asList(relations.get(1).getDimNumbers()));
        assertEquals("Amount", relations.get(1).getMemberRelationList().get(0)[0]);
    }

    @Test
    void modelCacheAndDimensionViewsComeFromTheModel() {
        DefaultTemplateModel t = template();
        assertEquals("M1", t.getModelCache(StoreFixture.MODEL).getModelobj().getNumber());
        assertThrows(KDBizException.class, () -> template().getModelCache(null));
        assertEquals(Map.of("Account", StoreFixture.ACCOUNT_VIEW, "Account_r0", StoreFixture.ACCOUNT_VIEW), t.getDimensionView());
    }

    @Test
    void usageIsAnalysisWhenAQuotedViewIsOfAnalysisUsage() {
        DefaultTemplateModel t = template();
        assertEquals("1", t.usage());
        StoreFixture.row("eb_dimensionview", "id", 502L, "model", StoreFixture.MODEL, "dimension", 11L, "number", "V2", "name", "V2", "usage", "2");
        t.getDimemsionViews().put("Entity", 502L);
        assertEquals("2", t.usage());
    }

    @Test
    void dimensionViewsFromDatasetFillOnlyMissingDimensions() {
        DefaultTemplateModel t = template();
        t.setDimemsionViews(new HashMap<>());
        t.initDimensionViewsFromDataSet();
        assertEquals(Map.of("Account", StoreFixture.ACCOUNT_VIEW), t.getDimemsionViews());
        t.getDimemsionViews().put("Account", 999L);
        t.initDimensionViewsFromDataSet();
        assertEquals(999L, t.getDimemsionViews().get("Account"));
    }
}
