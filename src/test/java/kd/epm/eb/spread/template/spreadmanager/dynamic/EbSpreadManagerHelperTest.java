/*
 * Tests the static helpers that prepare a spread manager from a template. getSpreadManager picks
 * the manager class by template version, and initModelObj loads the model, dataset and dimension
 * views. Other helpers apply hidden dimensions and viewpoint permissions, resolve page members,
 * merge the header corner cell, and map system-variable views to partitions. Most tests first load
 * StoreFixture.standardModel() and take a template from EbSpreadManagerV2Test.template. That
 * template has rows Entity by Account in partition r0, columns Period in c0, and headers placed
 * from B2.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import static kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2Test.members;
import static kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2Test.rowMembers;
import static kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2Test.template;
import static kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2Test.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import org.junit.jupiter.api.Test;

public class EbSpreadManagerHelperTest {

    /**
     * Builds a viewpoint entry for a dimension and one member, using the same string as number and
     * name and ids of 0.
     */
    static DefaultViewPointDimensionEntry viewPoint(String dim, String member) {
        DefaultViewPointDimensionEntry e = new DefaultViewPointDimensionEntry();
        e.setDimension(new DefaultDimension(0L, dim, dim, 1));
        e.setMember(new DefaultDimMember(0L, member, member, 0));
        return e;
    }

    @Test
    void baseBuildLaysOutOneHeaderCellPerAxisMemberForATemplateThatIsNotV2() {
        StoreFixture.standardModel();
        // template(false) leaves the template version unset, so getSpreadManager returns the plain
        // EbSpreadManager and not the V2 subclass.
        DefaultTemplateModel t = template(false);
        IEbSpreadManager sm = EbSpreadManagerHelper.getSpreadManager(t, 602L, 303L);
        assertEquals(EbSpreadManager.class, sm.getClass());
        EbSpreadManager m = (EbSpreadManager) sm;
        m.buildReportManager(t);

        ISheet sheet = m.getEbook().getSheet(0);
        // B2 puts the header start at row 1, column 1, and the two row dimensions fill columns 1
        // and 2. That leaves data from row 2 and column 3.
        assertEquals(List.of(1, 1, 2, 3), List.of(sheet.getDimRowStart(), sheet.getDimColStart(),
                sheet.getValueAreaRowStart(), sheet.getValueAreaColStart()));
        // Rows cross the three entities with the Account members A1, A12 and A2, Account changing
        // fastest: rows 2 to 10 hold the 9 combinations.
        assertEquals("Entity=E1,Account=A1 | Entity=E1,Account=A12 | Entity=E1,Account=A2 | Entity=E11,Account=A1",
                rowMembers(m, 2, 5));
        // Row 10 is the last combination, and each member keeps the row partition number it came
        // from.
        assertEquals("Entity=E12,Account=A2", members(m.getRowpartitionDimMemsByRow(10)));
        assertEquals("r0", m.getRowpartitionDimMemsByRow(10).get("Account").getPartition());
        assertEquals("Period=P2", members(m.getColpartitionDimMemsByCol(5)));
        // Column 3 holds Period itself, so P2 lands in column 5. The base build writes the entity
        // name again on every row instead of merging.
        assertEquals(List.of("E1 name", "E1 name", "A12 name", "P2 name"),
                List.of(text(sheet, 2, 1), text(sheet, 3, 1), text(sheet, 3, 2), text(sheet, 1, 5)));
        // No span is set, which confirms the base build does not merge repeated row headers.
        assertNull(sheet.getECellNotAdd(2, 1).getSpanInfo());
        assertEquals("E1", sheet.getECellNotAdd(3, 1).getUserObject("number"));
    }

    @Test
    void initModelObjReadsTheModelAndTheDatasetViewsOverriddenByTheTemplates() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        // A view set on the template must win over the dataset's view for the same dimension.
        t.getDimemsionViews().put("Entity", 77L);
        EbSpreadManager m = new EbSpreadManager();
        // initModelObj reads the model, the dataset and its business model, then lays the
        // template's views over the dataset's views.
        m.initModelObj(t);
        assertEquals(List.of(1L, "M1", "Model 1"), List.of(m.getModelobj().getId(), m.getModelobj().getNumber(), m.getModelobj().getName()));
        // Account keeps the dataset view, and Entity takes the template's 77.
        assertEquals(Map.of("Account", StoreFixture.ACCOUNT_VIEW, "Entity", 77L), m.getDimemsionViews());
        assertEquals(List.of(601L, 602L, 1), List.of(m.getDatasetid(), m.getBusModelid(), m.getDimMemDefaultDisplayType()));
        t.getDimemsionViews().put("Account", 88L);
        // initDimensionViews can be called again after initModelObj and overlays later template
        // changes on the manager.
        EbSpreadManagerHelper.initDimensionViews(t, m);
        assertEquals(88L, m.getDimemsionViews().get("Account"));
    }

    @Test
    void hiddenDimensionsBecomeHiddenPageMembersAndViewPointsNeedPermission() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        // Period is hidden at P1, and Metric is a viewpoint at Qty.
        t.addHidedimentry(viewPoint("Period", "P1"));
        t.addViewpointmembentry(viewPoint("Metric", "Qty"));
        EbSpreadManager m = new EbSpreadManager();
        m.getAlldimensionWithMembers().put("Period", new HashSet<>(Set.of("P1", "P2")));
        // The hidden member replaces the Period members collected so far, narrowing P1 and P2 to
        // P1. It also adds a page-view entry marked hidden.
        EbSpreadManagerHelper.buildHideDimsIntoAllDimension(t, m);
        assertEquals(Set.of("P1"), m.getAlldimensionWithMembers().get("Period"));
        assertEquals("P1", m.getPageViewDims().get("Period").getNumber());
        assertTrue(m.getPageViewDims().get("Period").isHide());

        // The permission lambda accepts only the member Qty.
        m.setMemberPerm((dim, member, view) -> "Qty".equals(member));
        // With permission checking off, which is the default here, the call passes regardless of
        // the lambda.
        EbSpreadManagerHelper.checkViewMemberPermission(t, m);
        m.setNeedCheckPerm(true);
        // Once checking is on, the same template throws KDBizException.
        assertThrows(KDBizException.class, () -> EbSpreadManagerHelper.checkViewMemberPermission(t, m));
    }

    @Test
    void pageMembersByNumberOrScopeFilteredByPermissionAndApprovalBill() {
        StoreFixture.standardModel();
        DefaultTemplateModel t = template(true);
        DefaultPageDimensionEntry entity = new DefaultPageDimensionEntry();
        entity.setDimension(new DefaultDimension(11L, "Entity", "Entity", 1));
        // Entity is listed by number, so the scope holds exactly E11 and E2.
        entity.setMembers(new ArrayList<>(List.of(new DefaultDimMember(0L, "E11", "E11", 0), new DefaultDimMember(0L, "E2", "E2", 0))));
        DefaultPageDimensionEntry account = new DefaultPageDimensionEntry();
        account.setDimension(new DefaultDimension(12L, "Account", "Account", 2));
        // Account A1 is given with its own range value, and the assertion below shows it resolves
        // to A1 and A12.
        account.setMembers(new ArrayList<>(List.of(new DefaultDimMember(0L, "A1", "A1", 4))));
        t.addPagemembentry(entity);
        t.addPagemembentry(account);
        EbSpreadManager m = new EbSpreadManager();
        m.initModelObj(t);
        // Resolution uses the model and views loaded by initModelObj, so that call must come
        // first.
        Map<String, Set<Member>> scope = EbSpreadManagerHelper.resolvePageMemberScope(t, m);
        assertEquals("E11,E2", numbers(scope.get("Entity")));
        assertEquals("A1,A12", numbers(scope.get("Account")));

        // With checking on, the member-permission lambda and the approval-bill members narrow the
        // scope further.
        m.setNeedCheckPerm(true);
        m.setMemberPerm((dim, member, view) -> "E2".equals(member));
        // The approval bill lists member id 204 for Account; Account's scope then keeps only A12.
        m.setApproveBillDimMembers(Map.of("Account", List.of(204L)));
        scope = EbSpreadManagerHelper.resolvePageMemberScope(t, m);
        assertEquals("E11", numbers(scope.get("Entity")));
        assertEquals("A12", numbers(scope.get("Account")));
    }

    /**
     * Joins numbers in the set's own iteration order, so the expected strings depend on the order
     * the helper returns.
     */
    static String numbers(Set<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.joining(","));
    }

    @Test
    void mergeRowColDimensionCrossMergesTheCornerCountingProperties() {
        EbSpreadManager m = new EbSpreadManager();
        // Two column partition dimensions occupy header rows 1 and 2, and one row dimension sits
        // to the left of the data.
        m.getColpartitionDims().addAll(List.of("Period", "Metric"));
        m.getRowpartitionDims().add("Entity");
        m.getSheet().setValueAreaRowStart(3);
        m.getSheet().setValueAreaColStart(3);
        DefaultTemplateModel t = template(true);
        // The corner cell sits at the first header row and at the value column start minus the row
        // dimensions: 3 - 1 = 2.
        EbSpreadManagerHelper.mergeRowColDimensionCross(t, m);
        ECell corner = m.getSheet().getECellNotAdd(1, 2);
        // The corner spans both header rows (2) and the single row-header column (1).
        assertEquals(List.of(2, 1), List.of(corner.getSpanInfo().getRowcount(), corner.getSpanInfo().getColcount()));

        // one property of Account on the rows widens the corner by a column
        m = new EbSpreadManager();
        m.getColpartitionDims().addAll(List.of("Period", "Metric"));
        m.getRowpartitionDims().add("Entity");
        m.getSheet().setValueAreaRowStart(3);
        m.getSheet().setValueAreaColStart(3);
        m.setShowProperty(true);
        DefaultDimension accountDim = (DefaultDimension) t.getPartitionSetting().getRowPartition().get(0)
                .getRowColDimensionEntries().get(1).getDimension();
        // The property count comes from the template's Account entry in r0, even though the
        // manager lists only Entity as a row dimension.
        accountDim.setPropertyEntries(new ArrayList<>(List.of(new kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry())));
        EbSpreadManagerHelper.mergeRowColDimensionCross(t, m);
        // One property adds a column, so the corner starts one column earlier at column 1 and
        // spans 2 columns.
        assertEquals(2, m.getSheet().getECellNotAdd(1, 1).getSpanInfo().getColcount());
        // The cell at column 2 is never created, because the merged corner now covers it.
        assertNull(m.getSheet().getECellNotAdd(1, 2));
    }

    @Test
    void updateSysCurDimViewGivesTheSystemVariableDimensionItsView() {
        DefaultTemplateModel t = template(true);
        // Entity in r0 now holds the system variable @SYS_CUR.
        t.getPartitionSetting().getRowPartition().get(0).getRowColDimensionEntries().set(0,
                EbSpreadManagerV2Test.entry("Entity", 11L, "@SYS_CUR"));
        EbSpreadManagerV2 v2 = new EbSpreadManagerV2();
        // Without the template listing Entity as a system-variable dimension, no view is copied.
        EbSpreadManagerHelper.updateSysCurDimView(t, v2, Map.of("Entity", 55L));
        assertTrue(v2.getDimemsionViews().isEmpty());
        // Once Entity is listed, its view goes under the plain dimension key and under the key of
        // dimension, underscore and partition number.
        t.setSysCurVarDims(new ArrayList<>(List.of("Entity")));
        EbSpreadManagerHelper.updateSysCurDimView(t, v2, Map.of("Entity", 55L, "Account", 56L));
        // Account's view is ignored because Account is not a listed system-variable dimension.
        assertEquals(Map.of("Entity", 55L, "Entity_r0", 55L), v2.getDimemsionViews());
    }
}
