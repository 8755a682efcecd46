/*
 * Validates a template model's dimension selections before use. Viewpoint entries are checked
 * first, then page entries. The first offending entry stops the check with a business exception,
 * so at most one dimension is ever reported.
 */
package kd.epm.eb.spread.baseplugin;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Base of the report form plugins. Only its static parameter check is used by the template models.
 */
public abstract class AbstractReportPlugin {

    /**
     * Checks, before the template's members are expanded, that every viewpoint dimension has its
     * member and every page dimension at least one member: a dimension left without a member stands
     * for all of its members, which a report cannot take as a parameter.
     *
     * @throws KDBizException naming the first dimension without a member
     */
    public static void checkDimensionisAll(ITemplateModel templateModel) {
        List<IViewPointDimensionEntry> viewPoints = templateModel.getViewpointmembentry();
        // A null list means there are no viewpoint dimensions to check, not a failure; the page
        // list below is treated the same way.
        if (viewPoints != null) {
            for (IViewPointDimensionEntry entry : viewPoints) {
                // A member whose number is blank, such as "  ", counts as missing, just like a
                // null member.
                if (entry.getMember() == null || StringUtils.isBlank(entry.getMember().getNumber())) {
                    // An entry without a dimension still fails, and a null dimension number is
                    // passed to the message.
                    throw noMember(entry.getDimension() == null ? null : entry.getDimension().getNumber());
                }
            }
        }
        List<IPageDimensionEntry> pages = templateModel.getPagemembentry();
        if (pages != null) {
            for (IPageDimensionEntry entry : pages) {
                // Only emptiness is checked here; the page members' own numbers are not inspected.
                if (entry.getMembers() == null || entry.getMembers().isEmpty()) {
                    throw noMember(entry.getDimension() == null ? null : entry.getDimension().getNumber());
                }
            }
        }
    }

    private static KDBizException noMember(String dimNumber) {
        return new KDBizException(ResManager.loadResFormat("维度%1没有设置成员，请检查模板。",
                "AbstractReportPlugin_0", "epm-eb-spread", dimNumber));
    }
}
