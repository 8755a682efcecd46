/*
 * Tests FixTemplateModel's JSON round trips, its deep clone and its area lookup by cell range.
 * fullFixModel borrows the shared parts from fullModel in TemplateModelJSONUtilTest and adds two
 * areas: a first area with viewpoints, a sheet, a float, headers and a dynamic title, and a second
 * area that has only a range. Every round trip is checked with assertSameModel from the same
 * static import, plus spot checks on values whose concrete class or null state must survive
 * parsing.
 */
package kd.epm.eb.spread.template.afix;

import static kd.epm.eb.spread.template.TemplateModelJSONUtilTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;

class FixTemplateJsonTest {

    /** A fixed template with two areas and every part filled (the shared parts taken from a dynamic one). */
    static FixTemplateModel fullFixModel() {
        DefaultTemplateModel dynamic = fullModel();
        FixTemplateModel model = new FixTemplateModel();
        model.setTemplateBaseInfo(dynamic.getTemplateBaseInfo());
        model.addViewpointmembentry(dynamic.getViewpointmembentry());
        model.addHidedimentrys(dynamic.getHidedimentry());
        model.addPagemembentrys(dynamic.getPagemembentry());
        model.setMetricCellStyleInfo(dynamic.getMetricCellStyleInfo());
        model.setRowcolDims(new ArrayList<>(Arrays.asList("Account", "Metric")));
        // A raw spread string, checked verbatim after parsing.
        model.setSpreadSerilal("{\"sheets\":{}}");
        model.setDimemsionViews(dynamic.getDimemsionViews());
        model.setFormulaMap(dynamic.getFormulaMap());
        model.setOutAreaHyperLink(dynamic.getOutAreaHyperLink());
        model.setFilterDims(dynamic.getFilterDims());
        model.setSysCurVarDims(dynamic.getSysCurVarDims());

        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange("B2:E8");
        area.getAreaViewpointmembentry().add(viewpoint(dim(13L, "Period", 3), member(302L, "P1", 0)));
        // A viewpoint with a null member, whose null must survive the round trip.
        area.getAreaViewpointmembentry().add(viewpoint(dim(14L, "Metric", 4), null));
        // A 3x3 sheet with a value at cell (1, 2), which the tests read back after parsing.
        ESheet sheet = new ESheet("area", 3, 3);
        sheet.getECell(1, 2).setValue("Amount");
        area.setAreaSheet(sheet);
        area.setFloatOnWhere(0);
        MultiAreaSetting.FloatInfo floatInfo = new MultiAreaSetting.FloatInfo();
        // The float borrows the first column partition of the dynamic model, whose metric members
        // are checked for their concrete class after parsing.
        floatInfo.setPartition(dynamic.getPartitionSetting().getColPartition().get(0));
        floatInfo.setRangeType(1);
        area.getFloatInfos().add(floatInfo);
        area.getRowdims().add("Account");
        area.getColdims().add("Metric");
        area.setRowHeaders(dynamic.getAreaRangeEntry().getRowHeaders());
        FixTemplateDynTitle title = new FixTemplateDynTitle();
        title.setNumberString("title1");
        title.setTitleRange("B2:C2");
        title.setTitlePrefix("pre");
        title.setTitleSuffix("suf");
        area.getFixTemplateDynTitle().add(title);
        model.addAreaRange(area);
        // The second area holds only its range, G2:H5, which the lookup test depends on.
        MultiAreaSetting second = new MultiAreaSetting();
        second.setAreaRange("G2:H5");
        model.addAreaRange(second);
        return model;
    }

    @Test
    void jsonRoundTripKeepsAreasAndSpreadSerial() {
        FixTemplateModel model = fullFixModel();
        // Written with the model's own toJson and read back through the generic parser, which must
        // return the fixed model.
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(model.toJson());
        assertSameModel(model, parsed);
        assertEquals("{\"sheets\":{}}", parsed.getSpreadSerial());
        IMultiAreaSetting area = parsed.getAreaRanges().get(0);
        assertEquals("Amount", area.getAreaSheet().getECell(1, 2).getValue());
        // The metric member comes back as DefaultMetricDimMmeber, not as a generic map.
        assertInstanceOf(DefaultMetricDimMmeber.class, area.getFloatInfos().get(0).getPartition().getMetricDimMmebers().get(0));
        assertNull(area.getAreaViewpointmembentry().get(1).getMember());
    }

    @Test
    void floatInALaterAreaIsBoundToo() {
        // the writer records the classes found in the first area only
        FixTemplateModel model = new FixTemplateModel();
        model.setTemplateBaseInfo(baseInfo());
        MultiAreaSetting first = new MultiAreaSetting();
        first.setAreaRange("A1:B2");
        model.addAreaRange(first);
        // The area full of class-bearing parts is placed second, behind an empty first area.
        MultiAreaSetting floating = (MultiAreaSetting) fullFixModel().getAreaRanges().get(0);
        model.addAreaRange(floating);
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(model.toJson());
        assertSameModel(model, parsed);
        // The second area's row header still parses as HeaderInfo.
        assertInstanceOf(HeaderInfo.class, parsed.getAreaRanges().get(1).getRowHeaders().get(0));
    }

    @Test
    void ownJsonIsReadByTheFallback() throws Exception {
        FixTemplateModel model = fullFixModel();
        // Jackson writes the model without any class-name map, so parsing has to fall back to
        // another reader.
        String json = new ObjectMapper().writeValueAsString(model);
        assertFalse(json.contains("classNameMap"));
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(json);
        assertSameModel(model, parsed);
        assertEquals("Amount", parsed.getAreaRanges().get(0).getAreaSheet().getECell(1, 2).getValue());
    }

    @Test
    void cloneIsADeepCopy() {
        FixTemplateModel model = fullFixModel();
        // Changes made to the copy's area dims and base info below must not reach the original.
        FixTemplateModel copy = (FixTemplateModel) model.clone();
        assertSameModel(model, copy);
        copy.getAreaRanges().get(0).getRowdims().add("Period");
        copy.getTemplateBaseInfo().setName("changed");
        assertEquals(Collections.singletonList("Account"), model.getAreaRanges().get(0).getRowdims());
        // "Template 1" is the name that fullModel's base info carries.
        assertEquals("Template 1", model.getTemplateBaseInfo().getName());
    }

    @Test
    void areaByRangeAndRowColDims() {
        FixTemplateModel model = fullFixModel();
        // A range inside B2:E8 and the range itself both find the first area.
        assertEquals("B2:E8", model.getAreaRangeByArea("C3:D4").getAreaRange());
        assertEquals("B2:E8", model.getAreaRangeByArea("B2:E8").getAreaRange());
        // H5 is a single cell at the bottom-right corner of G2:H5.
        assertEquals("G2:H5", model.getAreaRangeByArea("H5").getAreaRange());
        // D7:F8 overlaps B2:E8 but runs past its right edge, so no area contains it and the result
        // is null.
        assertNull(model.getAreaRangeByArea("D7:F8"));
        assertNull(model.getAreaRangeByArea("A1"));
        assertEquals(Arrays.asList("Account", "Metric"), model.getRowcolDims());
    }
}
