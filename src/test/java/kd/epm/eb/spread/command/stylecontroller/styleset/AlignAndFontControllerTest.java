/*
 * Tests AlignAndFontController, which reads a template's style record from the host store and
 * turns it into read-only AreasStyle entries on a SpreadStyleControlContext. The entries are a
 * row-header band, a column-header band, a value band, a border over the whole area and one style
 * for the property cells. The controller also sets the frozen line colour and caches the style in
 * the page cache. Each test stores the template and style rows, builds a hand-made template and a
 * spread manager from it, and then runs the controller. A template whose version is not "V2" is
 * styled only when its store row has a style number.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyEntry;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2;

import org.junit.jupiter.api.Test;

class AlignAndFontControllerTest {

    /**
     * One id ties together the template model, its store row and the page-cache key checked at the
     * end.
     */
    private static final long TEMPLATE = 9101L;

    /** A V2 template at B2: rows Account A1 and its children with property Type, columns P1 and P2. */
    private static DefaultTemplateModel template(String version) {
        // Only the version string varies between tests: "V2" or null. The first test's
        // expectations show that A1 with scope 2 yields A1, A11 and A12, while Period with scope 1
        // yields P1 and P2.
        BgTemplate base = new BgTemplate();
        base.setId(TEMPLATE);
        base.setModelID(StoreFixture.MODEL);
        base.setNumber("T1");
        base.setTempversionString(version);
        DefaultTemplateModel template = new DefaultTemplateModel();
        template.setTemplateBaseInfo(base);

        DefaultDimension account = new DefaultDimension(12L, "Account", "Account", 2);
        PropertyEntry type = new PropertyEntry();
        type.setId(701L);
        type.setNumber("Type");
        type.setName("Type");
        account.getPropertyEntries().add(type);
        DefaultAreaRangeEntry area = new DefaultAreaRangeEntry();
        area.setRowdimensions(new ArrayList<>(List.of(account)));
        area.setColdimensions(new ArrayList<>(List.of(new DefaultDimension(13L, "Period", "Period", 3))));
        // The second row header is Account's Type property, id 701 as on the PropertyEntry. It
        // adds a property column, so members sit in column 1, properties in column 2 and values
        // from column 3.
        area.setRowHeaders(new ArrayList<>(List.<IHeaderInfo>of(new HeaderInfo("Dimension", "Account"),
                new HeaderInfo(701L, "Type", "Type", "Property", "Account", null))));
        area.setColHeaders(new ArrayList<>(List.<IHeaderInfo>of(new HeaderInfo("Dimension", "Period"))));
        template.setAreaRangeEntry(area);

        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        // The anchor B2 is zero-based row 1, column 1, where the header row and the member column
        // start.
        partitions.setPartitionInfo(new PartitionInfo("B2"));
        partitions.setRowPartition(new ArrayList<>(List.of(partition("r0", account, "A1", 2))));
        partitions.setColPartition(new ArrayList<>(List.of(partition("c0", new DefaultDimension(13L, "Period", "Period", 3), "Period", 1))));
        template.setPartitionSetting(partitions);
        return template;
    }

    private static RowColPartition partition(String number, DefaultDimension dimension, String member, int scope) {
        // Builds a partition numbered like "r0" with one dimension entry and one member whose id
        // is null. scope is passed through as the last argument of DefaultDimMember.
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(dimension);
        entry.addOneMember(new DefaultDimMember(null, member, member, scope));
        RowColPartition partition = new RowColPartition();
        partition.setRowColNumber(number);
        partition.setRowColDimensionEntries(new ArrayList<>(List.<IRowColDimensionEntry>of(entry)));
        return partition;
    }

    private static SpreadStyleControlContext buildAndControl(DefaultTemplateModel template, IPageCache pageCache) {
        EbSpreadManagerV2 manager = new EbSpreadManagerV2();
        // The property column must be switched on before buildReportManager lays out the sheet;
        // otherwise column 2 and the property cells would not exist.
        manager.setShowProperty(true);
        manager.buildReportManager(template);
        SpreadStyleControlContext context = new SpreadStyleControlContext(manager);
        context.setTemplateModel(template);
        // The controller reaches the page cache only through the form view, so this lambda
        // supplies nothing but that cache.
        context.setFormView(() -> pageCache);
        new AlignAndFontController().control(context);
        return context;
    }

    private static void assertArea(CellArea area, int r, int c, int rc, int cc) {
        // All four values are compared as one list, with the area's toString as the failure
        // message, so a mismatch shows the whole rectangle.
        assertEquals(Arrays.asList(r, c, rc, cc), Arrays.asList(area.getR(), area.getC(), area.getRc(), area.getCc()), area.toString());
    }

    @Test
    void storedStyleBecomesReadOnlyBandsBorderAndPropertyAlignment() {
        StoreFixture.standardModel();
        // The template row points at style number S1. Row and column bands get colours, alignments
        // and font styles, but only the row band gets a font size. Cells get a foreground colour
        // and an alignment only.
        StoreFixture.row("eb_templatemodel", "id", TEMPLATE, "number", "T1", "model", StoreFixture.MODEL, "stylenumber", "S1");
        StoreFixture.row("eb_templatestyle", "model", StoreFixture.MODEL, "number", "S1", "bordercolor", "#D9D9D9",
                "rowbackcolor", "#EEEEEE", "rowforecolor", "#111111", "rowhalign", "left", "rowvalign", "top",
                "rowfontstyle", "b,u", "rowfontsize", 14,
                "colbackcolor", "#DDDDDD", "colforecolor", "#222222", "colhalign", "center", "colvalign", "bottom",
                "colfontstyle", "i",
                "cellforecolor", "#333333", "cellhalign", "right");
        PageCache pageCache = new PageCache();
        // Geometry from B2: header row 1, rows A1, A11 and A12 at rows 2 to 4, the member column
        // at 1, the property column at 2, and P1 and P2 at columns 3 and 4.
        SpreadStyleControlContext context = buildAndControl(template("V2"), pageCache);

        // dimensions start at B2 (row 1, col 1); values at row 2, col 3; rows A1, A11, A12; columns P1, P2
        List<AreasStyle> styles = context.getAreasStyles();
        assertEquals(5, styles.size());
        styles.forEach(s -> assertTrue(s.isReadOnlyBoolean()));

        CellStyleInfo row = styles.get(0).getStyle();
        // The row band covers rows 2-4 and columns 1-2. "left" and "top" give 0 and 0, and "b,u"
        // with size 14 gives a bold 14px font with td "1".
        assertArea(styles.get(0).getRange().get(0), 2, 1, 3, 2);
        assertEquals(Arrays.asList("#EEEEEE", "#111111", 0, 0, "bold 14px Microsoft YaHei", "1"),
                Arrays.asList(row.getBkc(), row.getFrc(), row.getHa(), row.getVa(), row.getF(), row.getTd()));

        CellStyleInfo col = styles.get(1).getStyle();
        // The column band is header row 1 across columns 1-4. "center" gives 1 and "bottom" gives
        // 2, and "i" with no size stored falls back to italic 12px.
        assertArea(styles.get(1).getRange().get(0), 1, 1, 1, 4);
        assertEquals(Arrays.asList("#DDDDDD", "#222222", 1, 2, "italic 12px Microsoft YaHei"),
                Arrays.asList(col.getBkc(), col.getFrc(), col.getHa(), col.getVa(), col.getF()));

        CellStyleInfo cell = styles.get(2).getStyle();
        // The value band covers rows 2-4 and columns 3-4. No cell back colour is stored, so bkc
        // stays null. "right" gives 2, and the font uses the default 12px with no prefix.
        assertArea(styles.get(2).getRange().get(0), 2, 3, 3, 2);
        assertNull(cell.getBkc());
        assertEquals(Arrays.asList("#333333", 2, "12px Microsoft YaHei"), Arrays.asList(cell.getFrc(), cell.getHa(), cell.getF()));

        // The border spans the full 4x4 block from B2. Its colour is bordercolor, which is also
        // returned as the frozen line colour.
        assertArea(styles.get(3).getRange().get(0), 1, 1, 4, 4);
        assertEquals(List.of("thin"), styles.get(3).getStyle().getBls());
        assertEquals(List.of("#D9D9D9"), styles.get(3).getStyle().getBlc());
        assertEquals("#D9D9D9", context.getFrozenLineColor());

        // one distributed style over the three property cells of column C
        List<CellArea> props = styles.get(4).getRange();
        assertEquals(3, props.size());
        for (int i = 0; i < 3; i++) {
            assertArea(props.get(i), 2 + i, 2, 1, 1);
        }
        assertEquals(5, styles.get(4).getStyle().getHa());
        // The loaded style is cached under a key built from the template id.
        assertNotNull(pageCache.get("template_style_pojo_" + TEMPLATE));
    }

    @Test
    void templateNotV2WithoutStyleNumberGetsNone() {
        StoreFixture.standardModel();
        StoreFixture.row("eb_templatemodel", "id", TEMPLATE, "number", "T1", "model", StoreFixture.MODEL);
        // With version null and no style number, the controller adds no styles and leaves the
        // frozen line colour null.
        SpreadStyleControlContext context = buildAndControl(template(null), new PageCache());
        assertTrue(context.getAreasStyles().isEmpty());
        assertNull(context.getFrozenLineColor());

        // with a style number (but no stored style) it is styled: three default bands and the property cells
        StoreFixture.row("eb_templatemodel", "id", TEMPLATE, "number", "T1", "model", StoreFixture.MODEL, "stylenumber", "S9");
        // A new PageCache is used, so nothing cached by the earlier run can be read here. S9 has
        // no eb_templatestyle row, so the defaults apply, including the 12px font.
        context = buildAndControl(template(null), new PageCache());
        assertEquals(4, context.getAreasStyles().size());
        assertEquals("12px Microsoft YaHei", context.getAreasStyles().get(0).getStyle().getF());
    }
}
