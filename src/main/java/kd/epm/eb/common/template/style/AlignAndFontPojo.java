/*
 * Serializable alignment and font values for one style band, kept as codes and plain numbers. A
 * new instance means no alignment, no font styles and the default size. TemplateProcessHelper
 * fills one per band from a style row.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Alignment and font of a template style band.
 */
public class AlignAndFontPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Font size used when a style gives none. */
    public static final int DEFAULT_FONT_SIZE = 12;

    /** Horizontal alignment code, handed to SpreadStyleHelper.getHorizontalAlignEnum. */
    private String horizontalString;

    /** Vertical alignment code, handed to SpreadStyleHelper.getVerticalAlignEnum. */
    private String verticalString;

    /** Font style codes: "b" bold, "i" italic, "u" underline. */
    private Set<String> fontStyleStringSet = new LinkedHashSet<>();

    /** Font size in px. */
    private Integer fontSizeInteger = DEFAULT_FONT_SIZE;

    public String getHorizontalString() {
        return horizontalString;
    }

    public void setHorizontalString(String horizontalString) {
        this.horizontalString = horizontalString;
    }

    public String getVerticalString() {
        return verticalString;
    }

    public void setVerticalString(String verticalString) {
        this.verticalString = verticalString;
    }

    /**
     * Returns the live set, so a caller adding or removing codes changes this pojo.
     */
    public Set<String> getFontStyleStringSet() {
        return fontStyleStringSet;
    }

    /**
     * Null is stored as given and replaces the empty default set.
     */
    public void setFontStyleStringSet(Set<String> fontStyleStringSet) {
        this.fontStyleStringSet = fontStyleStringSet;
    }

    public Integer getFontSizeInteger() {
        return fontSizeInteger;
    }

    /**
     * No range check is made, so null or non-positive sizes are kept. TemplateProcessHelper only
     * stores positive sizes or the default.
     */
    public void setFontSizeInteger(Integer fontSizeInteger) {
        this.fontSizeInteger = fontSizeInteger;
    }
}
