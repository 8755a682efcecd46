/*
 * Serializable container for a template's three style bands and its border colour.
 * TemplateProcessHelper fills it in place and caches it Base64-serialized per page.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * The style of a template: row-header band, column-header band, value area and border colour. A new instance
 * holds default bands (no colours, default font size).
 */
public class TemplateStylePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The bands are created here and have no setters, so on a new instance they are not null.
     * Callers change them in place through the getters.
     */
    private RowPojo rowPojo = new RowPojo();

    private ColumnPojo columnPojo = new ColumnPojo();

    private CellPojo cellPojo = new CellPojo();

    /** Colour of the thin border over the whole block (also the frozen-line colour); blank for none. */
    private String borderColorString;

    public RowPojo getRowPojo() {
        return rowPojo;
    }

    public ColumnPojo getColumnPojo() {
        return columnPojo;
    }

    public CellPojo getCellPojo() {
        return cellPojo;
    }

    public String getBorderColorString() {
        return borderColorString;
    }

    public void setBorderColorString(String borderColorString) {
        this.borderColorString = borderColorString;
    }
}
