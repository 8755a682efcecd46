package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * Style of the row-header band (the row dimension columns beside the value rows).
 */
public class RowPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String backgroundColorString;

    private String foreColorString;

    private AlignAndFontPojo alignAndFontPojo = new AlignAndFontPojo();

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public void setBackgroundColorString(String backgroundColorString) {
        this.backgroundColorString = backgroundColorString;
    }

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
