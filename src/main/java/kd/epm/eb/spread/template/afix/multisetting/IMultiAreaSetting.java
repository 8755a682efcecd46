/*
 * Read-only contract for one fixed-template area: its range, area-level viewpoint, area sheet,
 * float settings, row and column dimensions, row headers and dynamic titles. Only getters are
 * declared, so writes go through the implementing class.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * One area of a fixed template.
 */
public interface IMultiAreaSetting extends Serializable {

    /**
     * The area range, e.g. "A1:D10".
     */
    String getAreaRange();

    /**
     * The start cell of the area range: "A1:D10" gives "A1".
     */
    String getAreaRangeStart();

    /**
     * Area-level viewpoint dimensions; an entry's member may be null.
     */
    List<IViewPointDimensionEntry> getAreaViewpointmembentry();

    /**
     * The area's template sheet, in area-relative coordinates.
     */
    ISheet getAreaSheet();

    /**
     * Where the area floats; -1 when it does not float.
     */
    int getFloatOnWhere();

    /**
     * Each float of the area is a partition plus a member-range rule. The type is the nested class
     * of MultiAreaSetting, so this interface depends on that implementation.
     */
    List<MultiAreaSetting.FloatInfo> getFloatInfos();

    /**
     * Row dimension numbers in header column order.
     */
    List<String> getRowdims();

    /**
     * Column dimension numbers; one header row each.
     */
    List<String> getColdims();

    /**
     * Row headers, including Property headers.
     */
    List<IHeaderInfo> getRowHeaders();

    /**
     * The area's dynamic titles; may be null.
     */
    List<FixTemplateDynTitle> getFixTemplateDynTitle();
}
