/*
 * Extends the value-area style with a background colour stored as text. TemplateProcessHelper
 * stores blank colours as null, so null means none.
 */
package kd.epm.eb.common.template.style;

/**
 * Style of the row-header band (the row dimension columns beside the value rows): the value-area style plus a
 * background colour.
 */
public class RowPojo extends CellPojo {

    private static final long serialVersionUID = 1L;

    private String backgroundColorString;

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public void setBackgroundColorString(String backgroundColorString) {
        this.backgroundColorString = backgroundColorString;
    }
}
