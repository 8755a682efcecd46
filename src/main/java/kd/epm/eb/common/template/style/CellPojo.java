/*
 * Serializable value-area style holding a text colour and an alignment/font object. It is the base
 * of RowPojo and ColumnPojo, which add a background colour.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * Style of the value area.
 */
public class CellPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String foreColorString;

    /**
     * Starts as a default AlignAndFontPojo, so the getter returns non-null until a null is set.
     */
    private AlignAndFontPojo alignAndFontPojo = new AlignAndFontPojo();

    public String getForeColorString() {
        return foreColorString;
    }

    public void setForeColorString(String foreColorString) {
        this.foreColorString = foreColorString;
    }

    public AlignAndFontPojo getAlignAndFontPojo() {
        return alignAndFontPojo;
    }

    public void setAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        this.alignAndFontPojo = alignAndFontPojo;
    }
}
