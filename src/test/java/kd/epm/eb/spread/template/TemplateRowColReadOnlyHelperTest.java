/*
 * Tests TemplateRowColReadOnlyHelper against a store seeded by StoreFixture.
 * storeTemplateAndSettings writes a template with row partitions r0 and r1 and column partition
 * c0, five member settings of READONLY, empty or HIDDEN type, and process variable values for
 * PROCESS. build reads that template back and builds a report manager, optionally inside the
 * process. The tests check the setting maps, the matching rules, hidden row and column indexes on
 * a built report, member quote checking, page cache clearing, and copying settings to a cloned
 * template. Tests that read the store seed it first, so each one starts from the same rows.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.template.MemberSettingTypeEnum;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

import org.junit.jupiter.api.Test;

public class TemplateRowColReadOnlyHelperTest {

    /**
     * TEMPLATE is the stored template id that every setting row points at; PROCESS is the process
     * id that owns the variable values and that build(true) sets.
     */
    public static final long TEMPLATE = 9201L;
    public static final long PROCESS = 9277L;

    /** Template T1 and its settings (Gone no longer exists); in process PROCESS @VQ = P1, @VP = P2, @VE = E1. */
    public static void storeTemplateAndSettings() {
        // Seeds the standard model first; the settings and assertions below name its members, such
        // as A1, A11, A12, A2, E1, P1 and P2.
        StoreFixture.standardModel();
        // The template JSON is stored under "data", which is where build reads the model back from
        // through TemplateModelHelper.
        StoreFixture.row("eb_templatemodel", "id", TEMPLATE, "number", "T1", "model", StoreFixture.MODEL,
                "data", TemplateModelJSONUtil.toJSONString(template()));
        // The settings are stored in this order, which the expected lists later rely on: r0
        // READONLY (A11, Gone, E1), r1 with an empty type, c0 READONLY with variable @VQ, r0
        // HIDDEN (A12), and c0 HIDDEN with variable @VP.
        setting("r0", "READONLY", "{\"Account\":[{\"number\":\"A11\"},{\"number\":\"Gone\"}],\"Entity\":[{\"number\":\"E1\"}]}");
        setting("r1", "", "{\"Account\":[{\"number\":\"A2\"}]}");
        setting("c0", "READONLY", "{\"Period\":[{\"number\":\"@VQ\",\"variable\":true}]}");
        setting("r0", "HIDDEN", "{\"Account\":[{\"number\":\"A12\"}]}");
        setting("c0", "HIDDEN", "{\"Period\":[{\"number\":\"@VP\",\"variable\":true}]}");
        // @VQ and @VP feed the c0 settings; @VE is the template's viewpoint variable.
        varValue("Period", "@VQ", "P1");
        varValue("Period", "@VP", "P2");
        varValue("Entity", "@VE", "E1");
    }

    /**
     * Writes one setting row tied to MODEL and TEMPLATE; conditions is JSON that maps a dimension
     * number to its list of member conditions.
     */
    private static void setting(String partition, String type, String conditions) {
        StoreFixture.row("eb_dyntempl_readonlymems", "model", StoreFixture.MODEL, "template", TEMPLATE,
                "partition", partition, "settingtype", type, "memberconditions", conditions);
    }

    /**
     * The process type "report" matches the one build(true) gives the manager.
     */
    private static void varValue(String dim, String var, String value) {
        StoreFixture.row("eb_processvarvalue", "processtype", "report", "process", PROCESS, "model", StoreFixture.MODEL,
                "dimnumber", dim, "varnumber", var, "value", value);
    }

    /** V2 at B2, viewpoint Entity @VE; rows r0 A1 and children, r1 A2; columns c0 Period and children. */
    public static DefaultTemplateModel template() {
        // The template's id, model and number match the stored row, so what is parsed back
        // describes the same template.
        BgTemplate base = new BgTemplate();
        base.setId(TEMPLATE);
        base.setModelID(StoreFixture.MODEL);
        base.setNumber("T1");
        base.setTempversionString("V2");
        DefaultTemplateModel template = new DefaultTemplateModel();
        template.setTemplateBaseInfo(base);
        template.setModelId(StoreFixture.MODEL);
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        // The data area is anchored at B2.
        partitions.setPartitionInfo(new PartitionInfo("B2"));
        // r0 holds A1 with scope 2, which the build comments below show as A1 plus A11 and A12. r1
        // holds A2 alone with scope 0. The lists are wrapped in ArrayList so they stay mutable,
        // unlike the lists List.of returns.
        partitions.setRowPartition(new ArrayList<>(List.of(partition("r0", 12L, "Account", "A1", 2), partition("r1", 12L, "Account", "A2", 0))));
        partitions.setColPartition(new ArrayList<>(List.of(partition("c0", 13L, "Period", "Period", 2))));
        template.setPartitionSetting(partitions);
        DefaultAreaRangeEntry area = new DefaultAreaRangeEntry();
        // The headers put Account down the rows and Period across the columns, matching the
        // partitions' dimensions.
        area.getRowHeaders().add(new HeaderInfo("Dimension", "Account"));
        area.getColHeaders().add(new HeaderInfo("Dimension", "Period"));
        template.setAreaRangeEntry(area);
        DefaultViewPointDimensionEntry viewpoint = new DefaultViewPointDimensionEntry();
        viewpoint.setDimension(new DefaultDimension(11L, "Entity", "Entity", 1));
        // The viewpoint member is the variable @VE rather than a fixed member.
        viewpoint.setMember(new DefaultDimMember(null, "@VE", "@VE", 0));
        template.addViewpointmembentry(viewpoint);
        return template;
    }

    /**
     * Builds a partition holding one dimension entry with a single member at the given scope.
     */
    private static RowColPartition partition(String number, long dimId, String dim, String member, int scope) {
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(dimId, dim, dim, 1));
        entry.addOneMember(new DefaultDimMember(null, member, member, scope));
        RowColPartition partition = new RowColPartition();
        partition.setRowColNumber(number);
        partition.setRowColDimensionEntries(new ArrayList<>(List.<IRowColDimensionEntry>of(entry)));
        return partition;
    }

    /** Builds the report of the stored template, inside report process PROCESS when asked. */
    public static EbSpreadManagerV2 build(boolean inProcess) {
        // The process id and type are set before buildReportManager is called, and are left unset
        // outside a process.
        EbSpreadManagerV2 manager = new EbSpreadManagerV2();
        if (inProcess) {
            manager.setProcessId(PROCESS);
            manager.setProcessType("report");
        }
        // The template is looked up by its id as a string, and the model is the left side of the
        // returned pair.
        manager.buildReportManager(TemplateModelHelper.getTemplateModel(String.valueOf(TEMPLATE)).getLeft());
        return manager;
    }

    /**
     * Arguments alternate between a dimension number and a comma-separated member list. For
     * example, dims("Account", "A11,A12", "Entity", "E1") gives {Account=[A11, A12], Entity=[E1]}.
     * A repeated dimension overwrites the earlier one, and an odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Set<String>> dims(Object... dimAndMembers) {
        Map<String, Set<String>> map = new HashMap<>();
        for (int i = 0; i < dimAndMembers.length; i += 2) {
            map.put((String) dimAndMembers[i], new HashSet<>(Arrays.asList(((String) dimAndMembers[i + 1]).split(","))));
        }
        return map;
    }

    /**
     * range carries a scope index as text, such as "2" or "0"; viewId may be null.
     */
    private static MemberCondition condition(String number, String range, Long viewId) {
        MemberCondition condition = new MemberCondition();
        condition.setNumber(number);
        condition.setRange(range);
        condition.setViewIdLong(viewId);
        return condition;
    }

    /**
     * Marks the condition as a property condition; the id is either a property value id or a
     * property id, as the tests below use it.
     */
    private static MemberCondition propCondition(Long id, String number) {
        MemberCondition condition = condition(number, null, null);
        condition.setProp(true);
        condition.setId(id);
        return condition;
    }

    @Test
    void settingMapsOfAStoredTemplate() {
        storeTemplateAndSettings();
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(StoreFixture.MODEL);
        List<TemplateRowColReadOnlySettingPojo> pojos = TemplateProcessHelper.queryReadOnlySettingPojoList(TEMPLATE);
        // Variable values given as dimension, then variable, then value. @VE is left out because
        // the settings never name it.
        Map<String, Map<String, String>> vars = Map.of("Period", Map.of("@VQ", "P1", "@VP", "P2"));

        // by template id: every type; the unresolved variables and the member that no longer exists drop out
        Map<String, List<Map<String, Set<String>>>> all = TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(cache, TEMPLATE);
        // In r0 the READONLY setting comes before the HIDDEN one, in store order. Gone is dropped,
        // and c0 is missing entirely because its only conditions are variables with no values
        // supplied.
        assertEquals(Map.of("r0", List.of(dims("Account", "A11", "Entity", "E1"), dims("Account", "A12")),
                "r1", List.of(dims("Account", "A2"))), all);
        // The overload that takes already-queried settings gives the same map as the one that
        // takes the template id.
        assertEquals(all, TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(cache, pojos));
        // Template id 0 has no setting rows, so the result is an empty map rather than null.
        assertTrue(TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(cache, 0L).isEmpty());

        // by type: no type counts as read-only
        assertEquals(Map.of("r0", List.of(dims("Account", "A11", "Entity", "E1")), "r1", List.of(dims("Account", "A2"))),
                TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(cache, pojos, MemberSettingTypeEnum.READONLY));
        // Only the r0 HIDDEN setting survives; the c0 HIDDEN setting names only @VP, which is
        // unresolved here.
        assertEquals(Map.of("r0", List.of(dims("Account", "A12"))), TemplateRowColReadOnlyHelper.getRowColHiddenSettingMap(cache, pojos));

        // with variables resolved; a variable without a value is skipped
        assertEquals(Map.of("r0", List.of(dims("Account", "A12")), "c0", List.of(dims("Period", "P2"))),
                TemplateRowColReadOnlyHelper.getRowColHiddenSettingMap(cache, pojos, vars, StoreFixture.MODEL));
        // A null type keeps every type, so c0 gets P1 from the READONLY @VQ setting followed by P2
        // from the HIDDEN @VP setting.
        assertEquals(List.of(dims("Period", "P1"), dims("Period", "P2")), TemplateRowColReadOnlyHelper
                .getRowColReadOnlySettingMap(cache, pojos, null, vars, StoreFixture.MODEL).get("c0"));
        // @VX is not a variable that the settings use, so @VP stays unresolved and c0 is dropped
        // again.
        assertEquals(Map.of("r0", List.of(dims("Account", "A12"))), TemplateRowColReadOnlyHelper
                .getRowColHiddenSettingMap(cache, pojos, Map.of("Period", Map.of("@VX", "P1")), StoreFixture.MODEL));
    }

    @Test
    void matchingRules() {
        // One r0 setting that requires both Account A1 and Entity E1.
        Map<String, List<Map<String, Set<String>>>> map = Map.of("r0", List.of(dims("Account", "A1", "Entity", "E1")));
        Map<String, CellDimMember> cell = new LinkedHashMap<>();
        cell.put("Account", new CellDimMember(true, "A1", "r0"));
        // A null cell entry for Period, which no setting names.
        cell.put("Period", null);
        // dimensions the cell lacks are ignored by containMemberBoolean, not by isHiddenCombination
        assertTrue(TemplateRowColReadOnlyHelper.containMemberBoolean(map, "r0", cell));
        // r1 has no settings in the map, so nothing matches it.
        assertFalse(TemplateRowColReadOnlyHelper.containMemberBoolean(map, "r1", cell));
        // isHiddenCombination needs every dimension of the setting to be present, and Entity is
        // absent here.
        assertFalse(TemplateRowColReadOnlyHelper.isHiddenCombination(map.get("r0"), Map.of("Account", "A1")));
        assertTrue(TemplateRowColReadOnlyHelper.isHiddenCombination(map.get("r0"), Map.of("Account", "A1", "Entity", "E1")));
        // Once the cell does carry Entity, its member E2 is not in {E1}, so the cell no longer
        // matches.
        cell.put("Entity", new CellDimMember(true, "E2", "r0"));
        assertFalse(TemplateRowColReadOnlyHelper.containMemberBoolean(map, "r0", cell));
        // A cell sharing no dimension with the setting does not match, even though nothing in it
        // contradicts the setting.
        assertFalse(TemplateRowColReadOnlyHelper.containMemberBoolean(map, "r0", Map.of("Period", new CellDimMember(true, "P1", "r0"))));
        // Neither map matches: the first needs A1, and the second, with an empty Entity set, is
        // not matched by a combination that lacks Entity.
        assertFalse(TemplateRowColReadOnlyHelper.isHiddenCombination(List.of(dims("Account", "A1"), Map.of("Entity", Set.of())),
                Map.of("Account", "A2")));

        StoreFixture.standardModel();
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(StoreFixture.MODEL);
        // Four combinations in the order A1E1, A1E2, A2E1, A2E2, each listing Account before
        // Entity, as the dimension list passed below does.
        List<List<Member>> combinations = new ArrayList<>();
        for (String account : new String[]{"A1", "A2"}) {
            for (String entity : new String[]{"E1", "E2"}) {
                combinations.add(List.of(cache.getMember("Account", null, account), cache.getMember("Entity", null, entity)));
            }
        }
        // Only A1E1 equals the r0 setting, so it is removed and the rest keep their order.
        List<List<Member>> kept = TemplateRowColReadOnlyHelper.filterHiddenCombinations(combinations, map, "r0", List.of("Account", "Entity"));
        assertEquals(List.of("A1E2", "A2E1", "A2E2"), kept.stream()
                .map(c -> c.get(0).getNumber() + c.get(1).getNumber()).collect(Collectors.toList()));
        // c0 has no settings, so the very same list instance comes back unfiltered.
        assertSame(combinations, TemplateRowColReadOnlyHelper.filterHiddenCombinations(combinations, map, "c0", List.of("Account", "Entity")));
    }

    @Test
    void hiddenIndexesOnABuiltReport() {
        storeTemplateAndSettings();
        // outside a process nothing is hidden: rows A1, A11, A12 (r0), A2 (r1) from row 2; columns Period, P1, P2 from col 2
        EbSpreadManagerV2 manager = build(false);
        // The partitions come from a fresh template(), which has the same structure as the stored
        // one.
        DefaultPartitionSetting partitions = (DefaultPartitionSetting) template().getPartitionSetting();
        // A2 is listed under r0 although it belongs to r1, so its row must stay visible.
        Map<String, List<Map<String, Set<String>>>> hidden = Map.of("r0", List.of(dims("Account", "A11,A12,A2")),
                "c0", List.of(dims("Period", "P2")));
        // Rows run A1=2, A11=3, A12=4 and A2=5. Only A11 and A12 belong to r0, so rows 3 and 4
        // come back, highest first. The last argument, 6, is one past row 5.
        assertEquals(List.of(4, 3), TemplateRowColReadOnlyHelper.getHiddenRowIndexes(hidden, manager.getRowpartitionDimMems(),
                manager.getRowpartitionDims(), partitions.getRowPartition(), 2, 6));
        // Columns run Period=2, P1=3 and P2=4, so only column 4 is hidden; 5 is one past the last
        // column.
        assertEquals(List.of(4), TemplateRowColReadOnlyHelper.getHiddenColIndexes(hidden, manager.getColpartitionDimMems(),
                manager.getColpartitionDims(), partitions.getColPartition(), 2, 5));
        // A setting keyed by a row partition number never hides a column.
        assertEquals(List.of(), TemplateRowColReadOnlyHelper.getHiddenColIndexes(Map.of("r0", hidden.get("c0")),
                manager.getColpartitionDimMems(), manager.getColpartitionDims(), partitions.getColPartition(), 2, 5));
    }

    @Test
    void memberQuoteCheckAndConditions() {
        storeTemplateAndSettings();
        Long m = StoreFixture.MODEL;
        // Scope 2 on A1 without a view gives A1 and both its children.
        assertEquals(Set.of("A1", "A11", "A12"), new HashSet<>(TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Account",
                List.of(condition("A1", "2", null)))));
        // Through ACCOUNT_VIEW the same condition gives only A1 and A12, so the view's hierarchy
        // replaces the default one.
        assertEquals(Set.of("A1", "A12"), new HashSet<>(TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Account",
                List.of(condition("A1", "2", StoreFixture.ACCOUNT_VIEW)))));
        // a property value by its id, or by the property id and the value number
        assertEquals(List.of("A11"), TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Account", List.of(propCondition(711L, "Cost"))));
        // 701 used as a property id together with the value number Income selects A2; an unknown
        // value number selects nothing.
        assertEquals(List.of("A2"), TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Account", List.of(propCondition(701L, "Income"))));
        assertEquals(List.of(), TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Account", List.of(propCondition(701L, "Nope"))));

        List<TemplateRowColReadOnlySettingPojo> pojos = TemplateProcessHelper.queryReadOnlySettingPojoList(TEMPLATE);
        // Records what each partition quotes now: r0 quotes A1 with scope 2, c0 quotes P1 alone,
        // and r1 quotes nothing.
        Map<String, Map<String, List<MemberCondition>>> parts = new HashMap<>();
        parts.put("r0", Map.of("Account", List.of(condition("A1", "2", null))));
        parts.put("c0", Map.of("Period", List.of(condition("P1", "0", null))));
        // The check edits the pojo list and its condition maps in place; the assertions below read
        // the same list.
        TemplateRowColReadOnlyHelper.checkReadOnlyMemberQuote(pojos, parts);
        // r1 is gone; Gone and E1 (no Entity in r0) are removed; variables stay
        assertEquals(List.of("r0", "c0", "r0", "c0"), pojos.stream().map(TemplateRowColReadOnlySettingPojo::getPartNumber).collect(Collectors.toList()));
        // A11 survives because r0 quotes A1 with scope 2, which covers A11.
        assertEquals(List.of("A11"), numbers(pojos.get(0), "Account"));
        assertEquals(List.of(), numbers(pojos.get(0), "Entity"));
        // @VQ is kept although c0 quotes only P1.
        assertEquals(List.of("@VQ"), numbers(pojos.get(1), "Period"));
        assertFalse(TemplateRowColReadOnlyHelper.checkIsEmpty(pojos));

        // Clearing Account leaves the first pojo with no conditions, because its Entity list is
        // already empty; the fresh pojo has none either.
        pojos.get(0).getReadOnlyInfoMap().get("Account").clear();
        assertTrue(TemplateRowColReadOnlyHelper.checkIsEmpty(List.of(pojos.get(0), new TemplateRowColReadOnlySettingPojo())));
    }

    private static List<String> numbers(TemplateRowColReadOnlySettingPojo pojo, String dim) {
        return pojo.getReadOnlyInfoMap().get(dim).stream().map(MemberCondition::getNumber).collect(Collectors.toList());
    }

    @Test
    void clearPartReadOnlyCache() {
        TemplateRowColReadOnlySettingPojo r0 = new TemplateRowColReadOnlySettingPojo();
        r0.setPartNumber("r0");
        TemplateRowColReadOnlySettingPojo c0 = new TemplateRowColReadOnlySettingPojo();
        c0.setPartNumber("c0");
        PageCache pageCache = new PageCache();
        // The cached list holds r0, c0 and a pojo with no part number.
        pageCache.put("readonly_member_map", SerializationUtils.serializeToBase64(new ArrayList<>(List.of(r0, c0, new TemplateRowColReadOnlySettingPojo()))));
        // Removing r0 leaves [c0, null] under both cache keys, even though only
        // readonly_member_map held a value before.
        TemplateRowColReadOnlyHelper.clearPartReadOnlyCache(pageCache, "r0");
        for (String key : new String[]{"readonly_member_map", "member_setting_map"}) {
            @SuppressWarnings("unchecked")
            List<TemplateRowColReadOnlySettingPojo> left = (List<TemplateRowColReadOnlySettingPojo>) SerializationUtils.deSerializeFromBase64(pageCache.get(key));
            assertEquals(Arrays.asList("c0", null), left.stream().map(TemplateRowColReadOnlySettingPojo::getPartNumber).collect(Collectors.toList()));
        }
        PageCache empty = new PageCache();
        // On an empty cache nothing is written under member_setting_map.
        TemplateRowColReadOnlyHelper.clearPartReadOnlyCache(empty, "r0");
        assertEquals(null, empty.get("member_setting_map"));
    }

    @Test
    void settingsCopiedToAClone() {
        storeTemplateAndSettings();
        // The clone is a new, unsaved object, so it has no id until the save below.
        DynamicObject source = BusinessDataServiceHelper.loadSingle(TEMPLATE, "eb_templatemodel");
        DynamicObject clone = BusinessDataServiceHelper.newDynamicObject("eb_templatemodel");
        clone.set("number", "T1-copy");
        clone.set("model", StoreFixture.MODEL);
        Map<String, List<DynamicObject>> toSave = new HashMap<>();
        // The five setting copies are collected under the clone's number "T1-copy".
        TemplateRowColReadOnlyHelper.addRelatedDynReadOnlySet(toSave, source, clone);
        assertEquals(5, toSave.get("T1-copy").size());

        // The save assigns the clone its id, and saveRelatedReadOnlyConfig takes the saved
        // objects, presumably to bind the copies to that id.
        Object[] saved = kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{clone});
        TemplateRowColReadOnlyHelper.saveRelatedReadOnlyConfig(saved, toSave);
        long cloneId = clone.getLong("id");
        List<TemplateRowColReadOnlySettingPojo> copied = TemplateProcessHelper.queryReadOnlySettingPojoList(cloneId);
        List<TemplateRowColReadOnlySettingPojo> original = TemplateProcessHelper.queryReadOnlySettingPojoList(TEMPLATE);
        assertEquals(5, original.size());
        // The copies keep the source's partition and type in the same order.
        assertEquals(original.stream().map(p -> p.getPartNumber() + p.getSettingType()).collect(Collectors.toList()),
                copied.stream().map(p -> p.getPartNumber() + p.getSettingType()).collect(Collectors.toList()));
        // The ten rows are the five originals plus the five copies; the originals are left in
        // place.
        assertEquals(10, QueryServiceHelper.query("eb_dyntempl_readonlymems", "id", new QFilter[0]).size());

        // a template without settings adds nothing
        Map<String, List<DynamicObject>> none = new HashMap<>();
        // T2 has no settings, so using it as the source adds no key at all to the map.
        long bare = StoreFixture.row("eb_templatemodel", "number", "T2", "model", StoreFixture.MODEL);
        TemplateRowColReadOnlyHelper.addRelatedDynReadOnlySet(none, BusinessDataServiceHelper.loadSingle(bare, "eb_templatemodel"), source);
        assertTrue(none.isEmpty());
    }
}
