/*
 * Identifies the template style in use by id and number, both null until set through the setters.
 * The class keeps them as given and does not check that they refer to the same style.
 */
package kd.epm.eb.spread.template.spread.style;

import java.io.Serializable;

/**
 * The template style in use.
 */
public class StyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long styleId;

    private String styleNumber;

    public StyleInfo() {
    }

    public Long getStyleId() {
        return styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public String getStyleNumber() {
        return styleNumber;
    }

    public void setStyleNumber(String styleNumber) {
        this.styleNumber = styleNumber;
    }
}
