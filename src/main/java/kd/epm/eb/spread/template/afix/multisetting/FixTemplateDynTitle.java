/*
 * Serializable bean for one dynamic title of an area: a translation key, a cell range and two
 * affix strings. Each field is stored exactly as set, with no checks or defaults, so every field
 * stays null until its setter runs.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;

/**
 * A dynamic title of a fixed-template area.
 */
public class FixTemplateDynTitle implements Serializable {

    /**
     * Pinned so that Java deserialization accepts streams written by builds of this class with
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The title's number, the key of its stored translations; may be blank.
     */
    private String numberString;

    /**
     * The cell range of the title inside the area.
     */
    private String titleRange;

    private String titlePrefix;

    private String titleSuffix;

    public FixTemplateDynTitle() {
    }

    public String getNumberString() {
        return numberString;
    }

    public void setNumberString(String numberString) {
        this.numberString = numberString;
    }

    public String getTitleRange() {
        return titleRange;
    }

    public void setTitleRange(String titleRange) {
        this.titleRange = titleRange;
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }
}
