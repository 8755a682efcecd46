/*
 * Extends the core translation with its place in the sheet. Only save writes these two ranges,
 * while the query reads back plain core dtos without them.
 */
package kd.epm.eb.ebBusiness.template.multilang.entity;

/**
 * A title translation as stored: the translation plus the area range and the title range it belongs to.
 */
public class TemplateTitleLangDto extends TemplateTitleLangCoreDto {

    private static final long serialVersionUID = 1L;

    /** Range of the area, e.g. "A1:D10". */
    private String areaRangeString;

    /** Range of the title cells inside the area. */
    private String titleRangeString;

    public String getAreaRangeString() {
        return areaRangeString;
    }

    /**
     * Written to the arearange column by save; like titleRangeString, the text is not parsed or
     * checked here.
     */
    public void setAreaRangeString(String areaRangeString) {
        this.areaRangeString = areaRangeString;
    }

    public String getTitleRangeString() {
        return titleRangeString;
    }

    public void setTitleRangeString(String titleRangeString) {
        this.titleRangeString = titleRangeString;
    }
}
