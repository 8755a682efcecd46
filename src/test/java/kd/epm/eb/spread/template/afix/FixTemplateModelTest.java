package kd.epm.eb.spread.template.afix;

import static kd.epm.eb.spread.template.DefaultTemplateModelTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;

class FixTemplateModelTest {

    /** A fixed template with two areas and every part filled. */
    static FixTemplateModel fullFixModel() {
        FixTemplateModel model = new FixTemplateModel();
        model.setTemplateBaseInfo(baseInfo());
        model.addViewpointmembentry(viewpoint(dim(11L, "Entity", 1), member(102L, "E1", 0)));
        model.addHidedimentry(viewpoint(dim(15L, "Version", 5), member(502L, "V1", 0)));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(dim(13L, "Period", 3));
        page.setMembers(new ArrayList<>(Arrays.asList(member(302L, "P1", 0), member(303L, "P2", 0))));
        model.addPagemembentry(page);
        MetricCellStyleInfo metricStyle = new MetricCellStyleInfo();
        metricStyle.setMetricNumber("Amount");
        metricStyle.setCellStyle("{\"bold\":true}");
        model.setMetricCellStyleInfo(new ArrayList<>(Collections.singletonList(metricStyle)));
        model.setRowcolDims(new ArrayList<>(Arrays.asList("Account", "Metric")));
        model.setSpreadSerilal("{\"sheets\":{}}");
        model.getDimemsionViews().put("Account", 501L);
        model.getFormulaMap().put("B2:E8", new HashMap<>(Collections.singletonMap("C3", "=D3")));
        model.getOutAreaHyperLink().put("B2:E8", new HashMap<>(Collections.singletonMap("B2", "http://x")));
        model.getFilterDims().add("Account");
        model.getSysCurVarDims().add("Period");

        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange("B2:E8");
        area.getAreaViewpointmembentry().add(viewpoint(dim(13L, "Period", 3), member(302L, "P1", 0)));
        area.getAreaViewpointmembentry().add(viewpoint(dim(14L, "Metric", 4), null));
        ESheet sheet = new ESheet("area", 3, 3);
        sheet.getECell(1, 2).setValue("Amount");
        area.setAreaSheet(sheet);
        area.setFloatOnWhere(0);
        DefaultDimension account = dim(12L, "Account", 2);
        account.getPropertyEntries().add(property(701L, "Type", 1));
        RowColPartition floatPartition = partition("r0", account, member(202L, "A1", 2), excluded(member(204L, "A12", 0)));
        DefaultMetricDimMmeber amount = new DefaultMetricDimMmeber();
        amount.setNumber("Amount");
        amount.setDecimalnum(2);
        amount.setSign("+");
        floatPartition.getMetricDimMmebers().add(amount);
        MultiAreaSetting.FloatInfo floatInfo = new MultiAreaSetting.FloatInfo();
        floatInfo.setPartition(floatPartition);
        floatInfo.setRangeType(1);
        area.getFloatInfos().add(floatInfo);
        area.getRowdims().add("Account");
        area.getColdims().add("Metric");
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        area.getRowHeaders().add(new HeaderInfo(701L, "Type", "Type name", "Property", "Account", "Type_1_t"));
        FixTemplateDynTitle title = new FixTemplateDynTitle();
        title.setNumberString("title1");
        title.setTitleRange("B2:C2");
        title.setTitlePrefix("pre");
        title.setTitleSuffix("suf");
        area.getFixTemplateDynTitle().add(title);
        model.addAreaRange(area);
        MultiAreaSetting second = new MultiAreaSetting();
        second.setAreaRange("G2:H5");
        model.addAreaRange(second);
        return model;
    }

    @Test
    void jsonRoundTripKeepsAreasAndSpreadSerial() {
        FixTemplateModel model = fullFixModel();
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(model.toJson());
        assertSameModel(model, parsed);
        assertEquals("{\"sheets\":{}}", parsed.getSpreadSerial());
        IMultiAreaSetting area = parsed.getAreaRanges().get(0);
        assertEquals("Amount", area.getAreaSheet().getECell(1, 2).getValue());
        assertInstanceOf(DefaultMetricDimMmeber.class, area.getFloatInfos().get(0).getPartition().getMetricDimMmebers().get(0));
        assertNull(area.getAreaViewpointmembentry().get(1).getMember());
    }

    @Test
    void ownJsonIsReadByTheFallback() throws Exception {
        FixTemplateModel model = fullFixModel();
        String json = new ObjectMapper().writeValueAsString(model);
        assertFalse(json.contains("classNameMap"));
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(json);
        assertSameModel(model, parsed);
        assertEquals("Amount", parsed.getAreaRanges().get(0).getAreaSheet().getECell(1, 2).getValue());
    }

    @Test
    void cloneIsADeepCopy() {
        FixTemplateModel model = fullFixModel();
        FixTemplateModel copy = (FixTemplateModel) model.clone();
        assertSameModel(model, copy);
        copy.getAreaRanges().get(0).getRowdims().add("Period");
        copy.getTemplateBaseInfo().setName("changed");
        assertEquals(Collections.singletonList("Account"), model.getAreaRanges().get(0).getRowdims());
        assertEquals("Template 1", model.getTemplateBaseInfo().getName());
    }

    @Test
    void areaByRangeAndRowColDims() {
        FixTemplateModel model = fullFixModel();
        assertEquals("B2:E8", model.getAreaRangeByArea("C3:D4").getAreaRange());
        assertEquals("B2:E8", model.getAreaRangeByArea("B2:E8").getAreaRange());
        assertEquals("G2:H5", model.getAreaRangeByArea("H5").getAreaRange());
        assertNull(model.getAreaRangeByArea("D7:F8"));
        assertNull(model.getAreaRangeByArea("A1"));
        assertEquals(Arrays.asList("Account", "Metric"), model.getRowcolDims());
    }
}
