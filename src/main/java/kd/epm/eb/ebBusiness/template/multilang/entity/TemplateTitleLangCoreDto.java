/*
 * Carries one title translation between the stored rows and the editor:
 * TemplateTitleBusinessService fills numberString, preTextLocaleString and sufTextLocaleString
 * from the number, pretext and suftext columns.
 */
package kd.epm.eb.ebBusiness.template.multilang.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The stored translation of one dynamic title, keyed by the title number: its prefix and suffix texts per
 * language. Either text may be null.
 */
public class TemplateTitleLangCoreDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored in the number column; nothing here checks that numbers are unique.
     */
    private String numberString;

    /**
     * The setters keep the given LocaleString by reference; the service copies it when saving.
     */
    private LocaleString preTextLocaleString;

    private LocaleString sufTextLocaleString;

    public String getNumberString() {
        return numberString;
    }

    public void setNumberString(String numberString) {
        this.numberString = numberString;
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
