/*
 * Decides whether a template uses variables, and builds members that represent those variables.
 * isVarTemplate walks every place a template can quote a member, collecting [dimension number,
 * member number] pairs through the add helpers, and tests them all at the end. addVar2DimLst and
 * getNewVarMember turn a variable defined on the model into a Member that can sit among real
 * members. Both build it through newVarMember, with a dimension taken from the model cache or
 * built on the spot.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SpreadTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Variable handling on templates: whether a template quotes variables, whether it is a report
 * template, and the placeholder members that show a variable when no process gives its value.
 */
public class TemplateVarUtil {

    private TemplateVarUtil() {
    }

    /**
     * True when the template quotes a variable anywhere: viewpoint, page, hidden dimensions, row and
     * column partitions (members and metrics), and, for a fixed template, the areas' viewpoints,
     * float infos and cells.
     */
    public static boolean isVarTemplate(ITemplateModel templateModel) {
        // Pairs are [dimension number, member number]; the dimension may be null where an entry
        // has none.
        List<String[]> quoted = new ArrayList<>();
        addViewPoints(quoted, templateModel.getViewpointmembentry());
        addViewPoints(quoted, templateModel.getHidedimentry());
        // Each page entry may list several members, all added under the entry's dimension.
        if (templateModel.getPagemembentry() != null) {
            for (IPageDimensionEntry entry : templateModel.getPagemembentry()) {
                addMembers(quoted, entry.getDimension() == null ? null : entry.getDimension().getNumber(), entry.getMembers());
            }
        }
        if (templateModel.getPartitionSetting() != null) {
            addPartitions(quoted, templateModel.getPartitionSetting().getRowPartition());
            addPartitions(quoted, templateModel.getPartitionSetting().getColPartition());
        }
        // Null means there are no areas to scan.
        if (templateModel.getAreaRanges() != null) {
            for (IMultiAreaSetting area : templateModel.getAreaRanges()) {
                addViewPoints(quoted, area.getAreaViewpointmembentry());
                if (area.getFloatInfos() != null) {
                    // Null float infos are dropped here, and null partitions later in
                    // addPartitions.
                    addPartitions(quoted, area.getFloatInfos().stream().filter(Objects::nonNull)
                            .map(MultiAreaSetting.FloatInfo::getPartition).collect(Collectors.toList()));
                }
                if (area.getAreaSheet() != null && area.getAreaSheet().getTable() != null) {
                    // Only non-null cells with user data count. Objects.toString(x, null) keeps a
                    // missing value null instead of the text "null", and a null number is never a
                    // variable.
                    area.getAreaSheet().getTable().stream().filter(Objects::nonNull).flatMap(List::stream)
                            .filter(Objects::nonNull).filter(ECell::hasUserObject)
                            .forEach(cell -> quoted.add(new String[]{Objects.toString(cell.getUserObject("dimnumber"), null),
                                    Objects.toString(cell.getUserObject("number"), null)}));
                }
            }
        }
        // Stops at the first variable found; the dimension in each pair does not change the
        // outcome, since only the number is tested.
        return quoted.stream().anyMatch(q -> TemplateVarCommonUtil.checkIsVar(q[1], q[0]));
    }

    /**
     * True when the template is a report template (its spread type is the report type): only
     * report templates resolve variables by process; the others just list them.
     */
    public static boolean isReport(ITemplateModel templateModel) {
        BgTemplate baseInfo = templateModel.getTemplateBaseInfo();
        // A missing base info or spread type gives false.
        return baseInfo != null && SpreadTypeEnum.SPREADTYPE_REPORT.getIndex().equals(baseInfo.getSpreadType());
    }

    /** True when the quoted member is a variable of the dimension. */
    public static boolean checkIsVar(IDimensionMember member, String dimNumber) {
        return member != null && TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber);
    }

    /**
     * Adds a variable quoted on a dimension to the members shown for that dimension: the variable
     * itself as a member, when the model defines it.
     *
     * @param modelCache the model cache that gives the dimension of the variable member; when null
     *                   the dimension is built from the template dimension
     * @param varList    the variables of the dimension read before, or null to read them now
     * @return the variables of the dimension (rows of eb_templatevar)
     */
    public static DynamicObjectCollection addVar2DimLst(Long modelId, IDimension dim, IDimensionMember member,
                                                        Set<Member> memberSet, IModelCacheHelper modelCache,
                                                        DynamicObjectCollection varList) {
        // Passing the returned rows back on the next call for the same dimension skips the query.
        // Rows of another dimension would still be matched by number, so the list must belong to
        // dim.
        if (varList == null) {
            varList = QueryServiceHelper.query(TemplateVarCommonUtil.ENTITY_TEMPLATE_VAR, "id,dimnumber,number,name",
                    new QFilter("model", "=", modelId).and("dimnumber", "=", dim.getNumber()).toArray());
        }
        for (DynamicObject var : varList) {
            // member must be non-null; only the first variable with the member's number is added.
            if (Objects.equals(var.getString("number"), member.getNumber())) {
                // The model's dimension is preferred. When there is no cache, or the cache lacks
                // the dimension, one is built from the template dimension's id, number and name.
                Dimension dimension = modelCache == null ? null : modelCache.getDimension(dim.getNumber());
                if (dimension == null) {
                    dimension = newDimension(dim.getId(), dim.getNumber(), dim.getName());
                }
                // The member's id is the id of the variable row, not that of a real member.
                memberSet.add(newVarMember(var.getLong("id"), var.getString("number"), var.getString("name"), dimension));
                break;
            }
        }
        return varList;
    }

    /**
     * The member that shows a variable when there is no process to give its value: a member with the
     * variable's number and name in the variable's dimension. Null when the model does not define the
     * variable.
     *
     * @param varNumberNameMap dimension number -> (variable number -> variable name), as
     *                         TemplateVarCommonUtil.getVarIDNumberMap gives it
     */
    public static Member getNewVarMember(Long modelId, String varNumber, String dimNumber,
                                         Map<String, Map<String, String>> varNumberNameMap, IModelCacheHelper modelCache) {
        Map<String, String> dimVars = varNumberNameMap == null ? null : varNumberNameMap.get(dimNumber);
        // A dimension with no variables and an unknown variable number both give null.
        if (dimVars == null || !dimVars.containsKey(varNumber)) {
            return null;
        }
        Dimension dimension = modelCache == null ? null : modelCache.getDimension(dimNumber);
        if (dimension == null) {
            // The built dimension has id 0 and uses the number as its name.
            dimension = newDimension(0L, dimNumber, dimNumber);
        }
        // The member gets id 0 and the variable's name from the map.
        return newVarMember(0L, varNumber, dimVars.get(varNumber), dimension);
    }

    /** True when a member of the float's dimension entries is a system variable. */
    public static boolean checkFloatInfoHasSysVar(MultiAreaSetting.FloatInfo floatInfo) {
        // Any missing link in float, partition or entries gives false rather than an exception.
        if (floatInfo == null || floatInfo.getPartition() == null || floatInfo.getPartition().getRowColDimensionEntries() == null) {
            return false;
        }
        // Null entries and null members are skipped; each member is judged by its number and
        // selection type, as checkIsSysVar does.
        return floatInfo.getPartition().getRowColDimensionEntries().stream()
                .filter(entry -> entry != null && entry.getMembers() != null)
                .flatMap(entry -> entry.getMembers().stream())
                .anyMatch(m -> m != null && TemplateVarCommonUtil.checkIsSysVar(m.getNumber(), m.getId(), m.getType()));
    }

    private static Member newVarMember(Long id, String number, String name, Dimension dimension) {
        Member varMember = new Member();
        varMember.setId(id);
        varMember.setNumber(number);
        varMember.setName(name);
        // The name is set once as the default and once for the current language from Lang.get().
        varMember.addName(Lang.get(), name);
        varMember.setDimension(dimension);
        return varMember;
    }

    private static Dimension newDimension(Long id, String number, String name) {
        Dimension dimension = new Dimension();
        dimension.setId(id);
        dimension.setNumber(number);
        // The short number is set to the full number, as no separate one is given.
        dimension.setShortNumber(number);
        dimension.setName(name);
        return dimension;
    }

    private static void addViewPoints(List<String[]> quoted, List<IViewPointDimensionEntry> entries) {
        if (entries == null) {
            return;
        }
        for (IViewPointDimensionEntry entry : entries) {
            // Entries without a dimension or a member add nothing; an area viewpoint may leave the
            // member null.
            if (entry != null && entry.getDimension() != null && entry.getMember() != null) {
                quoted.add(new String[]{entry.getDimension().getNumber(), entry.getMember().getNumber()});
            }
        }
    }

    private static void addMembers(List<String[]> quoted, String dimNumber, List<? extends IDimensionMember> members) {
        if (members == null) {
            return;
        }
        // Null members are skipped; dimNumber may itself be null.
        members.stream().filter(Objects::nonNull).forEach(m -> quoted.add(new String[]{dimNumber, m.getNumber()}));
    }

    private static void addPartitions(List<String[]> quoted, List<RowColPartition> partitions) {
        if (partitions == null) {
            return;
        }
        for (RowColPartition partition : partitions) {
            if (partition == null) {
                continue;
            }
            if (partition.getRowColDimensionEntries() != null) {
                for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                    // Each dimension entry's members go under its own dimension number, which is
                    // null when the entry has no dimension.
                    addMembers(quoted, entry.getDimension() == null ? null : entry.getDimension().getNumber(), entry.getMembers());
                }
            }
            // Metric members are recorded under the system Metric dimension number.
            addMembers(quoted, SysDimensionEnum.Metric.getNumber(), partition.getMetricDimMmebers());
        }
    }
}
