/*
 * Plain serializable bean whose two LocaleString fields are independent, each set and read through
 * its own accessor pair.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The multilingual prefix and suffix of a dynamic title.
 */
public class FixTemplateDynLocalStringTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString preTextLocaleString;

    private LocaleString sufTextLocaleString;

    /**
     * Leaves both texts null until their setters are called, so readers must allow for a missing
     * prefix or suffix.
     */
    public FixTemplateDynLocalStringTitle() {
    }

    public LocaleString getPreTextLocaleString() {
        return preTextLocaleString;
    }

    public void setPreTextLocaleString(LocaleString preTextLocaleString) {
        this.preTextLocaleString = preTextLocaleString;
    }

    public LocaleString getSufTextLocaleString() {
        return sufTextLocaleString;
    }

    public void setSufTextLocaleString(LocaleString sufTextLocaleString) {
        this.sufTextLocaleString = sufTextLocaleString;
    }
}
