/*
 * Builds a dynamic template with every part filled and checks what happens to it in JSON and in
 * cloning. A model written by toJson must parse back, through the model itself or through
 * TemplateModelJSONUtil, into a new model of the same class. Its interface-typed parts must come
 * back as the concrete classes written. Models are compared by their fastjson text, so any written
 * property that differs fails the comparison. Other tests cover stored text whose class names use
 * the business.template package, headers rebuilt when missing, independence of parsed and cloned
 * copies, the order of row and column dimensions by metric position, and bad input.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;
import kd.epm.eb.spread.template.headerarea.DefaultHeaderAreaSetting;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.DefaultPageDimPropEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

public class TemplateModelJSONUtilTest {

    /** A dynamic template with every part filled. */
    public static DefaultTemplateModel fullModel() {
        // Each call returns a new model, so tests can change one and compare it with a freshly
        // built one.
        DefaultTemplateModel model = new DefaultTemplateModel();
        model.setTemplateBaseInfo(baseInfo());
        model.addViewpointmembentry(viewpoint(dim(11L, "Entity", 1), member(102L, "E1", 0)));
        // Version is also named in the hidden dimension list below, so both places that record a
        // hidden dimension are written and read.
        model.addHidedimentry(viewpoint(dim(15L, "Version", 5), member(502L, "V1", 0)));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(dim(13L, "Period", 3));
        // The page holds two members with different scopes (0 and 3), so scope survives the round
        // trip for more than one value.
        page.setMembers(new ArrayList<>(Arrays.asList(member(302L, "P1", 0), member(301L, "Period", 3))));
        model.addPagemembentry(page);
        DefaultPageDimPropEntry pageProp = new DefaultPageDimPropEntry();
        pageProp.getPropertyEntries().add(property(801L, "Season"));
        model.addPagemembpropentry(pageProp);

        DefaultAreaRangeEntry area = new DefaultAreaRangeEntry();
        DefaultDimension account = dim(12L, "Account", 2);
        // Account carries the Type property, and the missing-headers test expects the property
        // header rebuilt from this entry to match the one written by hand below.
        account.getPropertyEntries().add(property(701L, "Type"));
        area.getRowdimensions().add(account);
        area.getColdimensions().add(dim(13L, "Period", 3));
        // With the metric in the columns, getRowcolDims lists the metric after the column
        // dimension.
        area.setMetricInRow(false);
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        // The arguments are id, number, name, type, reference dimension and sign, in the order the
        // missing-headers test reads them back.
        area.getRowHeaders().add(new HeaderInfo(701L, "Type", "Type name", "Property", "Account", "Type_1_t"));
        area.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        model.setAreaRangeEntry(area);

        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        // The partition area is anchored at cell B3.
        partitions.setPartitionInfo(new PartitionInfo("B3"));
        // The row partition reuses the same Account dimension instance, so it also carries the
        // Type property. Of its two members only A12 (id 204) is excluded.
        partitions.getRowPartition().add(partition("r0", account, member(202L, "A1", 2), member(204L, "A12", 0)));
        RowColPartition col = partition("c0", dim(13L, "Period", 3), member(302L, "P1", 0));
        DefaultMetricDimMmeber amount = new DefaultMetricDimMmeber();
        amount.setNumber("Amount");
        amount.setDecimalnum(2);
        amount.setSign("+");
        // The decimal count is checked after parsing, which shows the metric fields survive as
        // well as the metric's class.
        col.getMetricDimMmebers().add(amount);
        partitions.getColPartition().add(col);
        model.setPartitionSetting(partitions);

        model.getDimemsionViews().put("Account", 501L);
        // The formula map is keyed by partition and then by cell. The inner map is a mutable
        // HashMap so a parsed copy's map can be cleared.
        model.getFormulaMap().put("r0", new HashMap<>(Collections.singletonMap("B3", "=C3*2")));
        model.getOutAreaHyperLink().put("r0", new HashMap<>(Collections.singletonMap("A1", "http://x")));
        // getHeadAreaSetting returns the interface, so the next line casts back to the concrete
        // class to set the header range.
        model.setHeadAreaSetting(new DefaultHeaderAreaSetting());
        ((DefaultHeaderAreaSetting) model.getHeadAreaSetting()).setHeaderRange("A1:D2");
        model.setStyleInfo(new StyleInfo());
        model.getStyleInfo().setStyleNumber("S1");
        model.setMetricCellStyleInfo(new ArrayList<>(Collections.singletonList(new MetricCellStyleInfo())));
        model.getMetricCellStyleInfo().get(0).setMetricNumber("Amount");
        model.setIsHideMetric(true);
        model.getFilterDims().add("Account");
        model.setHideDimStringList(new ArrayList<>(Collections.singletonList("Version")));
        // Period is marked as a dimension whose system variable is current.
        model.getSysCurVarDims().add("Period");
        return model;
    }

    public static BgTemplate baseInfo() {
        BgTemplate info = new BgTemplate();
        info.setId(900L);
        info.setName("Template 1");
        info.setModelID(1L);
        info.setDatasetID(601L);
        info.setVarBase("vb");
        info.setStatus("1");
        info.setDimRelations(new ArrayList<>(Arrays.asList(7L, 8L)));
        // setRunRuleWhenOpenBoolean and setRunExamineWhenOpenBoolean return the base info, which
        // lets the three setters chain.
        info.setRunRuleWhenOpenBoolean(true).setRunExamineWhenOpenBoolean(false).setTempversionString("2");
        info.setMergeCell(false);
        return info;
    }

    public static DefaultDimension dim(long id, String number, int seq) {
        // The name is the number plus " name", so a name written into the number field, or the
        // reverse, shows up in the JSON comparison.
        return new DefaultDimension(id, number + " name", number, seq);
    }

    public static DefaultDimMember member(long id, String number, int scope) {
        DefaultDimMember member = new DefaultDimMember(id, number + " name", number, scope);
        member.setType("1");
        member.setLongNumber("L!" + number);
        // Only the member with id 204 is marked excluded, so both values of the flag are written.
        member.setIsExclude(id == 204L);
        return member;
    }

    public static DefaultViewPointDimensionEntry viewpoint(IDimension dimension, DefaultDimMember member) {
        DefaultViewPointDimensionEntry entry = new DefaultViewPointDimensionEntry();
        entry.setDimension(dimension);
        entry.setMember(member);
        return entry;
    }

    static PropertyEntry property(long id, String number) {
        PropertyEntry property = new PropertyEntry();
        property.setId(id);
        property.setNumber(number);
        property.setName(number + " name");
        // The property's display sequence is 1.
        property.setDseq(1);
        return property;
    }

    static RowColPartition partition(String number, IDimension dimension, DefaultDimMember... members) {
        RowColPartition partition = new RowColPartition();
        partition.setRowColNumber(number);
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(dimension);
        entry.setMembers(new ArrayList<>(Arrays.asList(members)));
        // Each partition entry uses the union property setting and is marked floating.
        entry.setPropSettingString("union");
        entry.setFloat(true);
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }

    /** The same model: a new instance of the same class whose every written property (fields sorted) is the same. */
    public static void assertSameModel(ITemplateModel expected, ITemplateModel actual) {
        // A parse or clone that handed back the same instance would pass the JSON check trivially,
        // so distinct instances are required first.
        assertNotSame(expected, actual);
        assertEquals(expected.getClass(), actual.getClass());
        // Equal text covers only the properties fastjson writes; the doc comment's sorted fields
        // are what keep this text comparison stable.
        assertEquals(JSON.toJSONString(expected), JSON.toJSONString(actual));
    }

    /** Interfaces are bound to the classes written. */
    private static void assertBound(ITemplateModel parsed) {
        // Parts declared as interfaces must come back as the concrete classes that were written.
        // Row header 1 is the property header, and the column partition's first entry and metric
        // are checked.
        assertInstanceOf(DefaultAreaRangeEntry.class, parsed.getAreaRangeEntry());
        assertInstanceOf(HeaderInfo.class, parsed.getAreaRangeEntry().getRowHeaders().get(1));
        RowColPartition col = parsed.getPartitionSetting().getColPartition().get(0);
        assertInstanceOf(DefaultRowColDimensionEntry.class, col.getRowColDimensionEntries().get(0));
        assertInstanceOf(DefaultMetricDimMmeber.class, col.getMetricDimMmebers().get(0));
        assertEquals(2, col.getMetricDimMmebers().get(0).getDecimalnum());
        assertInstanceOf(DefaultPageDimPropEntry.class, parsed.getPagemembpropentry().get(0));
        assertInstanceOf(DefaultHeaderAreaSetting.class, parsed.getHeadAreaSetting());
    }

    @Test
    void jsonRoundTripGivesTheSameModel() {
        DefaultTemplateModel model = fullModel();
        // paseStringToTemplate is the model's own parse method; the util's overloads are checked
        // next.
        ITemplateModel parsed = model.paseStringToTemplate(model.toJson());
        assertSameModel(model, parsed);
        assertBound(parsed);
        // the Object overload writes the same model
        ITemplateModel fromObject = TemplateModelJSONUtil.parseITemplateModel(TemplateModelJSONUtil.toJSONString((Object) model));
        assertSameModel(model, fromObject);
        assertBound(fromObject);
    }

    @Test
    void storedBusinessClassNamesAreReadThroughTheRetry() {
        DefaultTemplateModel model = fullModel();
        String json = model.toJson();
        // The key marks the point after which the JSON text stays untouched.
        int split = json.indexOf("\"iTemplateModel\":");
        // Only the text before the iTemplateModel key gets the business.template package, and the
        // parser must still bind it to the same spread classes.
        String stored = json.substring(0, split).replace("kd.epm.eb.spread.template", "kd.epm.eb.business.template")
                + json.substring(split);
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(stored);
        assertSameModel(model, parsed);
        assertBound(parsed);
    }

    @Test
    void missingHeadersAreRebuiltFromTheDimensions() {
        DefaultTemplateModel model = fullModel();
        // An empty list and a null list are both treated as missing headers.
        model.getAreaRangeEntry().setRowHeaders(new ArrayList<>());
        model.getAreaRangeEntry().setColHeaders(null);
        ITemplateModel parsed = TemplateModelJSONUtil.parseITemplateModel(model.toJson());
        List<IHeaderInfo> rows = parsed.getAreaRangeEntry().getRowHeaders();
        // The rebuilt row headers are the Account dimension followed by its Type property, in that
        // order.
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("Dimension", "Account"), Arrays.asList(rows.get(0).getType(), rows.get(0).getNumber()));
        HeaderInfo prop = (HeaderInfo) rows.get(1);
        assertEquals(Arrays.asList(701L, "Type", "Type name", "Property", "Account", "Type_1_t"),
                Arrays.asList(prop.getId(), prop.getNumber(), prop.getName(), prop.getType(), prop.getRefDimension(), prop.getSign()));
        List<IHeaderInfo> cols = parsed.getAreaRangeEntry().getColHeaders();
        // The column side has no properties, so only the Period dimension header is rebuilt.
        assertEquals(1, cols.size());
        assertEquals("Period", cols.get(0).getNumber());
    }

    @Test
    void parsedModelsAreIndependentCopies() {
        String json = fullModel().toJson();
        ITemplateModel first = TemplateModelJSONUtil.parseITemplateModel(json);
        // Changing the first parsed model must not reach a second parse of the same string, which
        // shows parsing keeps no shared state between calls.
        first.getFormulaMap().clear();
        first.getTemplateBaseInfo().setName("changed");
        ITemplateModel second = TemplateModelJSONUtil.parseITemplateModel(json);
        assertSameModel(fullModel(), second);
    }

    @Test
    void cloneIsADeepCopy() {
        DefaultTemplateModel model = fullModel();
        // clone returns Object, so the copy is cast back to the interface.
        ITemplateModel copy = (ITemplateModel) model.clone();
        assertSameModel(model, copy);
        // Partition members, dimension properties and the view map of the copy are cleared. The
        // original still matches a fresh model, which shows none of these nested collections is
        // shared.
        copy.getPartitionSetting().getRowPartition().get(0).getRowColDimensionEntries().get(0).getMembers().clear();
        copy.getAreaRangeEntry().getRowdimensions().get(0).getPropertyEntries().clear();
        copy.getDimemsionViews().clear();
        assertSameModel(fullModel(), model);
    }

    @Test
    void rowColDimsFollowTheMetricPosition() {
        DefaultTemplateModel model = fullModel();
        // With metricInRow false, Metric comes after the column dimension Period.
        assertEquals(Arrays.asList("Account", "Period", "Metric"), model.getRowcolDims());
        ((DefaultAreaRangeEntry) model.getAreaRangeEntry()).setMetricInRow(true);
        // With metricInRow true, Metric follows the row dimension Account instead.
        assertEquals(Arrays.asList("Account", "Metric", "Period"), model.getRowcolDims());
        ((DefaultAreaRangeEntry) model.getAreaRangeEntry()).setMetricInRow(null);
        // A null metricInRow leaves Metric out of the list.
        assertEquals(Arrays.asList("Account", "Period"), model.getRowcolDims());
    }

    @Test
    void badInputIsRejected() {
        // An empty string parses to null rather than throwing.
        assertNull(TemplateModelJSONUtil.parseITemplateModel(""));
        assertNull(TemplateModelJSONUtil.$parseITemplateModel(null));
        // Writing a null model throws NullPointerException, while reading null returns null.
        assertThrows(NullPointerException.class, () -> TemplateModelJSONUtil.toJSONString((ITemplateModel) null));
        // Text that carries classNameMap but is not a whole template throws NullPointerException
        // instead of returning null.
        assertThrows(NullPointerException.class, () -> TemplateModelJSONUtil.$parseITemplateModel("\"classNameMap\":\"{}\"classNameMap"));
    }
}
