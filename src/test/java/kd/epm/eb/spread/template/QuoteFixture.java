/*
 * Static builders for template models and their parts, used by tests of quoted-member resolution,
 * plus a reflective reader for private fields of results. template() ties the builders together:
 * it builds a Period viewpoint and an Entity page. It then adds two row partitions mixing plain,
 * excluded and property-value members under different property settings, and a column partition
 * holding only the Amount metric. Member ids are left null except for property values, so lookups
 * in these tests go by number or long number.
 */
package kd.epm.eb.spread.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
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

/** Builds the quoted members of test templates (property values are of property Type). */
public final class QuoteFixture {

    /**
     * Only static builders are offered, so instances are not allowed.
     */
    private QuoteFixture() {
    }

    /** Reads a field of a result that only the host reads. */
    public static Object field(Object target, String name) {
        try {
            // forceAccess true lets the read reach private fields. The checked
            // IllegalAccessException is rethrown unchecked so that callers inside lambdas, such as
            // the numbers helper, need no try block.
            return FieldUtils.readField(target, name, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DefaultDimMember mem(String number, RangeEnum scope, boolean exclude) {
        // The id is null and the member type is Member, so the member is looked up by number; the
        // exclude flag is what marks a member removed from the range.
        DefaultDimMember m = new DefaultDimMember(null, number, number, scope.getIndex());
        m.setType(RangeF7PropertyCataEnum.Member.getIndex());
        m.setIsExclude(exclude);
        return m;
    }

    public static DefaultDimMember prop(long valueId, String number) {
        // A property value keeps its value id, always has ONLY scope, and takes the long number
        // Type!<number>, as the property helper expects when it looks values up by long number.
        DefaultDimMember m = new DefaultDimMember(valueId, number, number, RangeEnum.ONLY.getIndex());
        m.setType(RangeF7PropertyCataEnum.Property.getIndex());
        m.setLongNumber("Type!" + number);
        return m;
    }

    public static DefaultRowColDimensionEntry entry(String dim, String propSetting, IDimensionMember... members) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension(null, dim, dim, 0));
        // The property setting may be null, as in the first row partition, or INTERSECTION, and it
        // decides how member and property results combine.
        e.setPropSettingString(propSetting);
        // The members are copied into a mutable list so tests can add to or clear them.
        e.setMembers(new ArrayList<>(Arrays.asList(members)));
        return e;
    }

    public static RowColPartition part(String metric, IRowColDimensionEntry... entries) {
        RowColPartition p = new RowColPartition();
        p.setRowColDimensionEntries(new ArrayList<>(Arrays.asList(entries)));
        // With a null metric the partition keeps whatever metric list RowColPartition starts with.
        if (metric != null) {
            DefaultMetricDimMmeber m = new DefaultMetricDimMmeber();
            m.setNumber(metric);
            List<IMetricDimMmeber> metrics = new ArrayList<>();
            metrics.add(m);
            p.setMetricDimMmebers(metrics);
        }
        return p;
    }

    public static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    public static Set<TemplateTaskMemberDto> dtos(Long viewId, String... numbers) {
        // Every number is paired with the same view id, which may be null.
        return Arrays.stream(numbers).map(n -> new TemplateTaskMemberDto(viewId, n)).collect(Collectors.toSet());
    }


    public static DefaultTemplateModel template() {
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
        // The page member E1 has ALL scope, so it covers E1 and everything below it.
        page.setMembers(new ArrayList<>(Arrays.asList(mem("E1", RangeEnum.ALL, false))));
        t.addPagemembentry(page);
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        // The first row partition has no property setting. Entity takes E1 with ALL scope, E12
        // marked excluded and a member numbered NOPE; Account mixes A1 with ALL scope and the
        // property value Income (id 712).
        ps.getRowPartition().add(part(null,
                entry("Entity", null, mem("E1", RangeEnum.ALL, false), mem("E12", RangeEnum.ONLY, true), mem("NOPE", RangeEnum.ALL, false)),
                entry("Account", null, mem("A1", RangeEnum.ALL, false), prop(712L, "Income"))));
        // The second row partition pairs the whole Account dimension (member Account, ALL scope)
        // with the Income property value under INTERSECTION, so only members in both sets should
        // remain.
        ps.getRowPartition().add(part(null, entry("Account", TemplatePropHelper.INTERSECTION,
                mem("Account", RangeEnum.ALL, false), prop(712L, "Income"))));
        // The column partition has no dimension entries, only the Amount metric.
        ps.getColPartition().add(part("Amount"));
        t.setPartitionSetting(ps);
        // Registers the Account view under the key Account_r0, which joins a dimension number with
        // a row partition name.
        t.getDimemsionViews().put("Account_r0", StoreFixture.ACCOUNT_VIEW);
        return t;
    }

}
