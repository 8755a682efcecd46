/*
 * Tests how a DefaultTemplateModel from QuoteFixture.template() reports its quoted members in
 * several shapes. These are plain numbers, Member objects with partition, exclusion and range,
 * members expanded per area or per column with view ids, numbers grouped by view, and row tuples
 * as report relations. It also covers the model cache lookup, dimension views, usage taken from
 * view usage, and filling views from the dataset. Each test builds a new template, so its changes
 * stay local.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static kd.epm.eb.spread.template.QuoteFixture.*;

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
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.template.TemplateMemberModel;

/**
 * Member retrieval of a dynamic template on the standard model: viewpoint Period=P1, page Entity E1 (ALL);
 * row r0: Entity E1 (ALL) less E12 and an unknown member, Account A1 (ALL) in view 501 with the property value
 * Income; row r1: Account, all of it, intersected with Income; column c0: metric Amount.
 */
class DefaultTemplateModelTest {

    @BeforeEach
    void setUp() {
        // Some tests add store rows, so the standard model is rebuilt before each one.
        StoreFixture.standardModel();
    }

    @Test
    void quotedMembersKeepScopeAreaAndExclusion() {
        DefaultTemplateModel t = template();
        Map<String, Collection<Member>> rowCol = t.retrieveRowColMembersWithScope();
        Member e12 = rowCol.get("Entity").stream().filter(m -> "E12".equals(m.getNumber())).findFirst().get();
        // E12 keeps its partition "r0" and is marked excluded rather than dropped.
        assertEquals("r0", e12.getPart());
        assertEquals(true, e12.isExclude());
        Member amount = rowCol.get("Metric").iterator().next();
        assertEquals("c0", amount.getPart());
        // The page member E1 carries RangeEnum.ALL's index as its range.
        assertEquals(RangeEnum.ALL.getIndex(), (int) field(t.retrieveQuoteMembersWithScope().get("Entity").stream()
                .filter(m -> "E1".equals(m.getNumber())).findFirst().get(), "range"));
        Map<String, Collection<String>> quoted = t.retrieveQuoteMembers();
        // The numbers are returned as written and not expanded: the unknown NOPE stays, and E12 is
        // left out. Account lists the whole dimension "Account", A1, and the property value
        // Income.
        assertEquals(set("E1", "NOPE"), new HashSet<>(quoted.get("Entity")));
        assertEquals(set("A1", "Account", "Income"), new HashSet<>(quoted.get("Account")));
        assertEquals(set("P1"), new HashSet<>(quoted.get("Period")));
    }

    @Test
    void membersWithChildrenByAreaExpandScopesViewsPropertiesAndExclusions() {
        TemplateMemberModel model = template().retrieveQuoteMembersWithChildrenByArea(StoreFixture.MODEL, null, null, null, null);
        assertEquals(Map.of("Period", set("P1")), model.getViewMember());
        // Page E1 with ALL expands to E1, E11 and E12, and no exclusion applies on the page.
        assertEquals(Map.of("Entity", set("E1", "E11", "E12")), model.getPageMember());
        List<TemplateMemberModel.AreaMemberRel> areas = model.getAreaMemberRelList();
        assertEquals(Arrays.asList("r0:c0", "r1:c0"), areas.stream().map(TemplateMemberModel.AreaMemberRel::getAreaIndex).collect(Collectors.toList()));
        TemplateMemberModel.AreaMemberRel r0 = areas.get(0);
        // In r0, E1 with ALL loses E12 and the unknown NOPE, leaving E1 and E11. A1 with ALL in
        // view 501 gives A1, A12 and A2.
        assertEquals(Map.of("Entity", set("E1", "E11"), "Account", set("A1", "A12", "A2"), "Metric", set("Amount")), r0.getRowColMember());
        assertEquals(Arrays.asList("Entity", "Account"), r0.getRowMemberRelDims());
        // 2 Entity times 3 Account members gives 6 tuples, each in Entity-then-Account order.
        assertEquals(6, r0.getRowMemberRelList().size());
        assertEquals(set("E1|A1", "E1|A12", "E1|A2", "E11|A1", "E11|A12", "E11|A2"),
                r0.getRowMemberRelList().stream().map(a -> String.join("|", a)).collect(Collectors.toSet()));
        // intersection of the whole Account dimension with the members carrying Income
        assertEquals(set("A2"), areas.get(1).getRowColMember().get("Account"));
        // The model-level set is the union over areas: {A1, A12, A2} from r0 plus {A2} from r1.
        assertEquals(set("A1", "A12", "A2"), model.getRowColMember().get("Account"));

        Map<String, Collection<String>> all = template().retrieveQuoteMembersWithChildren(StoreFixture.MODEL, null, null, null, null);
        // E12 stays out even though the page expands to it.
        assertEquals(set("E1", "E11"), all.get("Entity"));
        assertEquals(set("P1"), all.get("Period"));
    }

    @Test
    void membersWithChildrenByColumnCarryTheirViewWithDatasetFallback() {
        DefaultTemplateModel t = template();
        // Page members are cleared, so only viewpoint, row and column members remain.
        t.getPagemembentry().clear();
        List<Map<String, Set<TemplateTaskMemberDto>>> maps = t.retrieveQuoteMembersWithChildrenByColumn(StoreFixture.MODEL, null, null);
        assertEquals(1, maps.size());
        Map<String, Set<TemplateTaskMemberDto>> c0 = maps.get(0);
        assertEquals(dtos(0L, "P1"), c0.get("Period"));
        // Dimensions without a view carry 0, while Metric carries null.
        assertEquals(dtos(0L, "E1", "E11"), c0.get("Entity"));
        // r0 in its own view, r1 in the view the dataset binds to Account
        assertEquals(dtos(StoreFixture.ACCOUNT_VIEW, "A1", "A12", "A2"), c0.get("Account"));
        assertEquals(dtos(null, "Amount"), c0.get("Metric"));
    }

    @Test
    void membersWithViewInfoGroupQuotedNumbersByView() {
        DefaultTemplateModel t = template();
        t.getPagemembentry().clear();
        Map<String, Map<Long, Collection<String>>> byView = t.retrieveQuoteMembersWithViewInfo();
        // Grouping by view keeps the excluded E12 and the unknown NOPE. Dimensions without a view
        // fall under 0.
        assertEquals(Map.of(StoreFixture.ACCOUNT_VIEW, set("A1", "Income", "Account")), byView.get("Account"));
        assertEquals(Map.of(0L, set("E1", "E12", "NOPE")), byView.get("Entity"));
        assertEquals(Map.of(0L, set("Amount")), byView.get("Metric"));
    }

    @Test
    void reportRelationsAreTheRowTuplesInHierarchyOrder() {
        DefaultTemplateModel t = template();
        // Removing r1 leaves only r0, so the first relation holds r0's row tuples.
        t.getPartitionSetting().getRowPartition().remove(1);
        List<ReportRelation> relations = t.getReportRelationList(StoreFixture.MODEL,
                MemberPropCacheService.getOrCreate(StoreFixture.MODEL), null).get("dynamic");
        ReportRelation rows = relations.get(0);
        assertEquals(Arrays.asList("Entity", "Account"), Arrays.asList((String[]) field(rows, "dimNumbers")));
        // The order is fixed: each Entity member in turn, crossed with A1, A12 and A2.
        assertEquals(Arrays.asList("E1|A1", "E1|A12", "E1|A2", "E11|A1", "E11|A12", "E11|A2"),
                rows.getMemberRelationList().stream().map(a -> String.join("|", a)).collect(Collectors.toList()));
        // The second relation is the column side: Metric with Amount.
        assertEquals(Arrays.asList("Metric"), Arrays.asList((String[]) field(relations.get(1), "dimNumbers")));
        assertEquals("Amount", relations.get(1).getMemberRelationList().get(0)[0]);

        // intersection: A1 and its children (view 501) share no member with those carrying Income
        DefaultTemplateModel crossed = template();
        crossed.getPartitionSetting().getRowPartition().remove(0);
        // After removing r0, index 0 is the former r1. Its first member, the whole Account, is
        // swapped for A1 with range ALL, not excluded, so A1's subtree is intersected with the
        // members carrying Income.
        crossed.getPartitionSetting().getRowPartition().get(0).getRowColDimensionEntries().get(0).getMembers().set(0, mem("A1", RangeEnum.ALL, false));
        assertEquals(List.of(), crossed.getReportRelationList(StoreFixture.MODEL,
                MemberPropCacheService.getOrCreate(StoreFixture.MODEL), null).get("dynamic").get(0).getMemberRelationList());
    }

    @Test
    void modelCacheAndDimensionViewsComeFromTheModel() {
        DefaultTemplateModel t = template();
        // The template resolves model M1, while a null model id raises KDBizException.
        assertEquals("M1", t.getModelCache(StoreFixture.MODEL).getModelobj().getNumber());
        assertThrows(KDBizException.class, () -> template().getModelCache(null));
        // Each view appears twice: under the dimension number, and under dimension plus partition,
        // as in "Account_r0".
        assertEquals(Map.of("Account", StoreFixture.ACCOUNT_VIEW, "Account_r0", StoreFixture.ACCOUNT_VIEW), t.getDimensionView());
    }

    @Test
    void usageIsAnalysisWhenAQuotedViewIsOfAnalysisUsage() {
        DefaultTemplateModel t = template();
        // With only the existing views, the result is "1". Mapping Entity to view 502, whose usage
        // is "2", makes the whole template's usage "2".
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
        // With no views set, the dataset supplies Account's view.
        assertEquals(Map.of("Account", StoreFixture.ACCOUNT_VIEW), t.getDimemsionViews());
        t.getDimemsionViews().put("Account", 999L);
        t.initDimensionViewsFromDataSet();
        // An existing entry, 999, is not overwritten by the dataset's view.
        assertEquals(999L, t.getDimemsionViews().get("Account"));
    }
}
