/*
 * Runs TemplateTitleHelper against title rows saved in the store. It covers loading the title
 * context into a page cache, editing and saving titles, taking texts in the current language,
 * copying rows to other templates, and moving ranges when columns are inserted or deleted. Each
 * test starts from two rows (T1 and T2) of TEMPLATE and one row T1 of OTHER. Lang is set back to
 * zh_CN after every test because some tests switch it globally.
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.PageCache;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.ebBusiness.template.multilang.context.TemplateDynTitleContext;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynLocalStringTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitleReturnPojo;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemplateTitleHelperTest {

    private static final long MODEL = StoreFixture.MODEL;
    private static final long TEMPLATE = 9201L;
    /**
     * OTHER reuses the number T1, so the assertions show that rows are picked by template as well
     * as by number.
     */
    private static final long OTHER = 9202L;

    private static LocaleString text(String zh, String en) {
        // The zh_CN and en_US items differ by a "zh-" prefix, which lets assertions tell which
        // language was read.
        LocaleString text = new LocaleString();
        text.setItem("zh_CN", zh);
        text.setItem("en_US", en);
        return text;
    }

    private static void storeTitle(long template, String number, String pre, String suf) {
        // Every stored row gets area A1:D10 and title range A1:B1. Only the number and the texts
        // differ.
        StoreFixture.row("eb_templatetitle_lang", "model", MODEL, "template", template, "number", number,
                "arearange", "A1:D10", "titlerange", "A1:B1", "pretext", text("zh-" + pre, pre), "suftext", text("zh-" + suf, suf));
    }

    private static FixTemplateDynTitle title(String number, String range) {
        FixTemplateDynTitle title = new FixTemplateDynTitle();
        title.setNumberString(number);
        title.setTitleRange(range);
        return title;
    }

    private static MultiAreaSetting area(String range, FixTemplateDynTitle... titles) {
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        area.setFixTemplateDynTitle(new ArrayList<>(Arrays.asList(titles)));
        return area;
    }

    /** Stored rows of a template: number -> [arearange, titlerange, en prefix, zh suffix]. */
    private static Map<String, List<String>> stored(long template) {
        // A TreeMap keyed by number makes the comparison independent of load order. Two rows with
        // the same number would collapse into one entry.
        Map<String, List<String>> rows = new TreeMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_templatetitle_lang", "id",
                new QFilter("model", "=", MODEL).and("template", "=", template).toArray())) {
            rows.put(row.getString("number"), Arrays.asList(row.getString("arearange"), row.getString("titlerange"),
                    ((LocaleString) row.get("pretext")).getItem("en_US"), ((LocaleString) row.get("suftext")).getItem("zh_CN")));
        }
        return rows;
    }

    @BeforeEach
    void store() {
        // The store is cleared first, so each test sees exactly these three rows.
        StoreFixture.clear();
        storeTitle(TEMPLATE, "T1", "Pre1", "Suf1");
        storeTitle(TEMPLATE, "T2", "Pre2", "Suf2");
        storeTitle(OTHER, "T1", "Other", "Other");
    }

    @AfterEach
    void resetLang() {
        // Lang is global, so an en_US left behind would change the texts read by later tests.
        Lang.set(Lang.zh_CN);
    }

    @Test
    void contextIsLoadedOnceIntoThePageCacheAndReadByTitleNumber() {
        PageCache pageCache = new PageCache();
        // The result matches the input by position. T2 gets its stored texts, while the blank
        // number and the unknown T9 both give null.
        List<FixTemplateDynLocalStringTitle> texts = TemplateTitleHelper.getFixTemplateDynLocalStringTitleList(pageCache, MODEL, TEMPLATE,
                List.of(title("T2", "C1:D1"), title(" ", "E1:E1"), title("T9", "F1:F1")));
        assertEquals(3, texts.size());
        assertEquals("Pre2", texts.get(0).getPreTextLocaleString().getItem("en_US"));
        assertEquals("zh-Suf2", texts.get(0).getSufTextLocaleString().getItem("zh_CN"));
        assertNull(texts.get(1));
        assertNull(texts.get(2));

        // a later stored row is not seen until the context is initialised again
        storeTitle(TEMPLATE, "T3", "Pre3", "Suf3");
        // getOrCreate returns the context already in the page cache, so T3 is not seen.
        // initTemplateTitleContext reloads from the store and finds all three rows.
        assertEquals(2, TemplateTitleHelper.getOrCreateTemplateDynTitleContextCache(pageCache, MODEL, TEMPLATE).getTemplateTitleLangDtoList().size());
        TemplateTitleHelper.initTemplateTitleContext(pageCache, MODEL, TEMPLATE);
        assertEquals(3, TemplateTitleHelper.getTemplateDynTitleContextCache(pageCache).getTemplateTitleLangDtoList().size());
    }

    @Test
    void editedTitlesAreSavedOnlyWhereAnAreaStillUsesThem() {
        PageCache pageCache = new PageCache();
        // The context is loaded first, so the edits apply to the stored T1 and T2.
        TemplateTitleHelper.initTemplateTitleContext(pageCache, MODEL, TEMPLATE);

        // T1 edited into T1 and a new T4; T2 deleted
        FixTemplateDynTitleReturnPojo edit = new FixTemplateDynTitleReturnPojo();
        edit.getFixTemplateDynTitleList().addAll(List.of(title("T1", "A1:B1"), title("T4", "F1:G1")));
        FixTemplateDynLocalStringTitle t1 = new FixTemplateDynLocalStringTitle();
        t1.setPreTextLocaleString(text("zh-New1", "New1"));
        t1.setSufTextLocaleString(text("zh-NewSuf1", "NewSuf1"));
        FixTemplateDynLocalStringTitle t4 = new FixTemplateDynLocalStringTitle();
        t4.setPreTextLocaleString(text("zh-Pre4", "Pre4"));
        t4.setSufTextLocaleString(text("zh-Suf4", "Suf4"));
        // The title list and the text list run in parallel: t1 holds T1's texts and t4 holds T4's.
        edit.getFixTemplateDynLocalStringTitleList().addAll(List.of(t1, t4));
        TemplateTitleHelper.updateCache(pageCache, edit, List.of(title("T1", "A1:B1")));
        // Removing T2 leaves T1 and T4 in the context, which the size check of 2 confirms.
        TemplateTitleHelper.updateTemplateTitleLangDtoCache(pageCache, Set.of("T2"));

        TemplateDynTitleContext context = TemplateTitleHelper.getTemplateDynTitleContextCache(pageCache);
        assertTrue(context.getChangedBoolean());
        assertEquals(2, context.getTemplateTitleLangDtoList().size());

        // the areas use T1 and T4 (moved) and T5 (no text); T2 is no longer used
        List<IMultiAreaSetting> areas = List.of(area("A1:D10", title("T1", "A1:B1"), title("T5", "C1:C1")),
                area("F1:H5", title("T4", "F2:G2")));
        // Only titles that have texts and sit in an area are stored. Each takes its area's range
        // and its own title range from the area, so T4 gets F1:H5 and F2:G2 rather than F1:G1.
        // T2's row goes, and the changed flag is reset.
        TemplateTitleHelper.saveToDb(context, MODEL, TEMPLATE, areas);
        assertFalse(context.getChangedBoolean());
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("T1", List.of("A1:D10", "A1:B1", "New1", "zh-NewSuf1"));
        expected.put("T4", List.of("F1:H5", "F2:G2", "Pre4", "zh-Suf4"));
        assertEquals(expected, stored(TEMPLATE));
        // OTHER's row is left alone even though it shares the number T1.
        assertEquals(1, stored(OTHER).size());

        // unchanged contexts are not saved
        TemplateTitleHelper.saveToDb(context, MODEL, TEMPLATE, List.of());
        assertEquals(expected, stored(TEMPLATE));
    }

    @Test
    void titlesTakeTheStoredTextsOfTheCurrentLanguage() {
        FixTemplateModel template = new FixTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setId(TEMPLATE);
        base.setModelID(MODEL);
        // The helper finds the stored rows through the model and template ids of the base info.
        template.setTemplateBaseInfo(base);
        FixTemplateDynTitle t1 = title("T1", "A1:B1");
        FixTemplateDynTitle t9 = title("T9", "C1:D1");
        // T9 has no stored row, so its preset prefix must survive the update.
        t9.setTitlePrefix("keep");
        template.addAreaRange(area("A1:D10", t1));
        template.addAreaRange(area("F1:H5", t9));

        Lang.set(Lang.en_US);
        // This returns true because stored titles exist. With Lang set to en_US, T1 takes the
        // en_US items.
        assertTrue(TemplateTitleHelper.updateReportTitle(template));
        assertEquals(Arrays.asList("Pre1", "Suf1", "keep"), Arrays.asList(t1.getTitlePrefix(), t1.getTitleSuffix(), t9.getTitlePrefix()));

        Lang.set(Lang.zh_CN);
        PageCache pageCache = new PageCache();
        // This also loads the title context into the page cache, which then holds both stored
        // rows.
        TemplateTitleHelper.updateTemplateTitle(template, pageCache);
        assertEquals(Arrays.asList("zh-Pre1", "zh-Suf1"), Arrays.asList(t1.getTitlePrefix(), t1.getTitleSuffix()));
        assertEquals(2, TemplateTitleHelper.getTemplateDynTitleContextCache(pageCache).getTemplateTitleLangDtoList().size());

        Lang.set(Lang.en_US);
        // The title has no range and is matched by number alone.
        FixTemplateDynTitle loose = title("T2", null);
        // Only TEMPLATE's rows are in the map, so OTHER's T1 does not appear.
        Map<String, TemplateTitleLangCoreDto> map = TemplateTitleHelper.getMultiLangFixTemplateDynTitleMap(MODEL, TEMPLATE);
        assertEquals(Set.of("T1", "T2"), map.keySet());
        TemplateTitleHelper.updateMultiLangFixTemplateDynTitle(List.of(loose), map);
        assertEquals(Arrays.asList("Pre2", "Suf2"), Arrays.asList(loose.getTitlePrefix(), loose.getTitleSuffix()));

        // a template without stored titles is left alone
        base.setId(9999L);
        // Template 9999 has no stored rows, so the call returns false and changes nothing.
        assertFalse(TemplateTitleHelper.updateReportTitle(template));
    }

    @Test
    void copyTemplateCopiesStoredTitlesToTheTargetsWithNewIds() {
        Map<Long, Long> sourceToTarget = new HashMap<>();
        sourceToTarget.put(TEMPLATE, 9301L);
        // Only the 9301 target is checked below. Source rows must stay as they were.
        sourceToTarget.put(OTHER, 0L);
        TemplateTitleHelper.copyTemplate(MODEL, sourceToTarget);

        // The copies match the source by number, area, title range and texts.
        assertEquals(stored(TEMPLATE), stored(9301L));
        assertEquals(1, stored(OTHER).size());
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_templatetitle_lang", "id",
                new QFilter("template", "in", List.of(TEMPLATE, 9301L)).toArray())) {
            ids.add(row.getLong("id"));
            assertEquals(MODEL, row.getLong("model.id"));
        }
        // Four distinct ids across both templates show the copies are new rows, not moved ones.
        // Each copy also keeps the model.
        assertEquals(4, ids.size());
    }

    @Test
    void rangesFollowColumnInsertionsAndDeletions() {
        // C1:F3 is columns 2..5
        assertEquals("E1:H3", TemplateTitleHelper.adjustRangesForInsertion("C1:F3", 0, 2));
        assertEquals("E1:H3", TemplateTitleHelper.adjustRangesForInsertion("C1:F3", 2, 2));
        assertEquals("C1:H3", TemplateTitleHelper.adjustRangesForInsertion("C1:F3", 4, 2));
        assertEquals("C1:H3", TemplateTitleHelper.adjustRangesForInsertion("C1:F3", 5, 2));
        assertEquals("C1:F3", TemplateTitleHelper.adjustRangesForInsertion("C1:F3", 6, 2));

        // Arguments are the first deleted column and a count. Deleting B:D (1, 3) removes C and D
        // and shifts E:F left by 3, giving B:C. Deleting E:G (4, 3) keeps C:D. Deleting every
        // column of the range gives null.
        assertEquals("B1:E3", TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 0, 1));
        assertEquals("C1:D3", TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 3, 2));
        assertEquals("B1:C3", TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 1, 3));
        assertEquals("C1:D3", TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 4, 3));
        assertNull(TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 1, 6));
        assertEquals("C1:F3", TemplateTitleHelper.adjustRangesForDeletion("C1:F3", 6, 2));

        TemplateTitleHelper.CellPosition cell = TemplateTitleHelper.parseCell("ab12");
        // Letters are read case-insensitively, so "ab" is column 27 (Z = 25, AA = 26). Row 12
        // becomes 11 from 0.
        assertEquals(Arrays.asList(27, 11), Arrays.asList(cell.getCol(), cell.getRow()));
        // The shift crosses the Z to AA letter boundary: Z becomes AA and AB becomes AC.
        assertEquals("AA1:AC2", TemplateTitleHelper.adjustRangesForInsertion("Z1:AB2", 0, 1));
    }
}
