package kd.epm.eb.spread.template.spreadmanager.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.styleset.fix.FixDimPropertyCellStyleController;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

/**
 * A fixed template with two areas: A1:C4 floats on Entity with the system variable only, E2:H5 shows
 * Account with its property Type and floats Account (a fixed entry, then a floating one).
 */
class FixSpreadManagerHelperTest {

    private FixTemplateModel template;
    private FixSpreadManager manager;

    @BeforeEach
    void setUp() {
        StoreFixture.standardModel();
        template = new FixTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setModelID(StoreFixture.MODEL);
        template.setTemplateBaseInfo(base);
        template.setSysCurVarDims(Collections.singletonList("Entity"));

        MultiAreaSetting entityArea = area("A1:C4", "Entity", new HeaderInfo("Dimension", "Entity"));
        entityArea.setFloatOnWhere(0);
        entityArea.getFloatInfos().add(floatInfo(entry("Entity", true, member(TemplateVarCommonUtil.SYS_CUR, RangeEnum.ONLY))));
        entityArea.getAreaSheet().getECell(0, 1).setValue("Amount");

        HeaderInfo type = new HeaderInfo(701L, "Type", "Type", "Property", "Account", null);
        MultiAreaSetting propArea = area("E2:H5", "Account", new HeaderInfo("Dimension", "Account"), type);
        for (int r = 1; r <= 2; r++) {
            propArea.getAreaSheet().getECell(r, 0).setUserObject("dimnumber", "Account");
            propArea.getAreaSheet().getECell(r, 0).setUserObject("number", r == 1 ? "A11" : "A2");
            propArea.getAreaSheet().getECell(r, 1).setUserObject("isproperty", "1");
        }
        propArea.getFloatInfos().add(floatInfo(entry("Account", false, member("A2", RangeEnum.ONLY))));
        propArea.getFloatInfos().add(floatInfo(entry("Account", true, member("A1", RangeEnum.CHILDREN))));
        template.addAreaRange(entityArea);
        template.addAreaRange(propArea);

        manager = new FixSpreadManager();
        manager.buildReportManager(template);
    }

    @Test
    void entityScopeFromSystemVariableOrCurrentOrg() {
        manager.getSysCurVarValueMap().put("Entity", Collections.singleton("E1"));
        FixSpreadManagerHelper.OrgScope scope = FixSpreadManagerHelper.getEntityScope(manager, "A1", "E2", "Entity!E2", true);
        assertTrue(scope.contains("E1", null));
        assertTrue(scope.contains("X", "Entity!E1!E11"));
        assertFalse(scope.contains("E2", "Entity!E2"));
        assertFalse(scope.contains("X", "Entity!E1"));
        // system values ignored, unknown, or absent: the current organisation
        FixSpreadManagerHelper.OrgScope current = FixSpreadManagerHelper.getEntityScope(manager, "A1", "E2", "Entity!E2", false);
        assertTrue(current.contains("E2", null) && current.contains("X", "Entity!E2!E21"));
        assertFalse(current.contains("E1", "Entity!E1"));
        manager.getSysCurVarValueMap().put("Entity", Collections.singleton("NOPE"));
        assertEquals(Collections.singleton("E2"),
                FixSpreadManagerHelper.getEntityScope(manager.getModelCacheHelper(), manager.getSysCurVarValueMap(),
                        manager.getSysCurVarViewMap(), "A1", "E2", "Entity!E2", true).getOrgNumbers());
    }

    @Test
    void orgScopeFilterSelectsNumbersAndDescendants() {
        manager.getSysCurVarValueMap().put("Entity", Collections.singleton("E1"));
        QFilter filter = FixSpreadManagerHelper.buildOrgScopeQFilter(
                FixSpreadManagerHelper.getEntityScope(manager, "A1", null, null, true));
        String entity = "t_orgscope_row";
        DeleteServiceHelper.delete(entity, null);
        StoreFixture.row(entity, "number", "E1", "longnumber", "Entity!E1");
        StoreFixture.row(entity, "number", "E11", "longnumber", "Entity!E1!E11");
        StoreFixture.row(entity, "number", "E2", "longnumber", "Entity!E2");
        StoreFixture.row(entity, "number", "E1X", "longnumber", "Entity!E1X");
        Set<String> found = QueryServiceHelper.query(entity, "number", new QFilter[]{filter}).stream()
                .map(r -> r.getString("number")).collect(Collectors.toSet());
        DeleteServiceHelper.delete(entity, null);
        assertEquals(Set.of("E1", "E11"), found);
        assertNull(FixSpreadManagerHelper.buildOrgScopeQFilter(new FixSpreadManagerHelper.OrgScope(Set.of(), Set.of())));
    }

    @Test
    void floatInfoSysVarAndFloatRangeMembers() {
        assertTrue(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "A1", 0));
        assertFalse(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "E2", 1));
        assertFalse(FixSpreadManagerHelper.isFloatInfoHasSysVar(template, "A1", 1));
        // the fixed entry of E2 is skipped: float sequence 0 is the floating A1 entry
        Set<IDimensionMember> members = FixSpreadManagerHelper.getFloatRangeMember("Account", "E2", 0, manager);
        assertEquals(Collections.singletonList("A1"), members.stream().map(IDimensionMember::getNumber).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(TemplateVarCommonUtil.SYS_CUR), FixSpreadManagerHelper
                .getFloatRangeMember("Entity", "A1", 0, manager).stream().map(IDimensionMember::getNumber).collect(Collectors.toList()));
        assertTrue(FixSpreadManagerHelper.getFloatRangeMember("Account", "E2", 1, manager).isEmpty());
    }

    @Test
    void sysCurViewGoesToAreasFloatingOnEntityWithSystemVariablesOnly() {
        Map<String, Long> sysCurViews = new HashMap<>();
        sysCurViews.put("Entity", 900L);
        EbSpreadManagerHelper.updateSysCurDimView(template, manager, sysCurViews);
        assertEquals(900L, manager.getDimemsionViews().get("Entity_A1"));
        assertEquals(1, manager.getDimemsionViews().size());
        // an Entity member fixed in the area's table: no view
        manager.getDimemsionViews().clear();
        template.getAreaRanges().get(0).getAreaSheet().getECell(2, 0).setUserObject("number", "E2");
        EbSpreadManagerHelper.updateSysCurDimView(template, manager, sysCurViews);
        assertTrue(manager.getDimemsionViews().isEmpty());
    }

    @Test
    void propertyCellsGetOneDistributedStyleAtAbsolutePositions() {
        FixSpreadStyleControlContext context = new FixSpreadStyleControlContext(manager);
        new FixDimPropertyCellStyleController().controlFix(context);
        assertEquals(1, context.getAreasStyles().size());
        AreasStyle style = context.getAreasStyles().get(0);
        assertEquals(HorizontalAlignEnum.DISTRIBUTED.getIndex(), style.getStyle().getHa());
        // E2 is column 4, row 1; the property cells sit at area rows 1, 2 and column 1
        assertEquals(Arrays.asList("2,5,1,1", "3,5,1,1"), style.getRange().stream()
                .map(a -> a.getR() + "," + a.getC() + "," + a.getRc() + "," + a.getCc()).collect(Collectors.toList()));
    }

    private static MultiAreaSetting area(String range, String rowDim, IHeaderInfo... headers) {
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        area.setRowdims(new java.util.ArrayList<>(Collections.singletonList(rowDim)));
        area.setColdims(new java.util.ArrayList<>(Collections.singletonList("Metric")));
        area.setRowHeaders(new java.util.ArrayList<>(Arrays.asList(headers)));
        area.setAreaSheet(new ESheet());
        return area;
    }

    private static MultiAreaSetting.FloatInfo floatInfo(IRowColDimensionEntry entry) {
        RowColPartition partition = new RowColPartition();
        partition.setRowColDimensionEntries(new java.util.ArrayList<>(Collections.singletonList(entry)));
        MultiAreaSetting.FloatInfo info = new MultiAreaSetting.FloatInfo();
        info.setPartition(partition);
        return info;
    }

    private static IRowColDimensionEntry entry(String dim, boolean isFloat, IDimensionMember member) {
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(0L, dim, dim, 0));
        entry.setFloat(isFloat);
        entry.addOneMember(member);
        return entry;
    }

    static DefaultDimMember member(String number, RangeEnum scope) {
        DefaultDimMember member = new DefaultDimMember(0L, number, number, scope.getIndex());
        member.setType("1");
        return member;
    }
}
