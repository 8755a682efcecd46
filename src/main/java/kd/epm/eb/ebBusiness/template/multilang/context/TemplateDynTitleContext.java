/*
 * Holds the page-cache state for editing dynamic-title translations: the list and a changed flag
 * that callers set. Nothing here sets the flag by itself when the list is replaced.
 */
package kd.epm.eb.ebBusiness.template.multilang.context;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;

/**
 * The dynamic-title translations of the template being edited, kept in the page cache, with a flag that tells
 * whether they changed since they were loaded or saved. The list is held by reference.
 */
public class TemplateDynTitleContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The dtos in this list must be Serializable for the context itself to serialize.
     */
    private List<TemplateTitleLangCoreDto> templateTitleLangDtoList;

    /** TRUE when changed; null counts as unchanged. */
    private Boolean changedBoolean;

    /**
     * @return the held list (not a copy); null when none was set
     */
    public List<TemplateTitleLangCoreDto> getTemplateTitleLangDtoList() {
        return templateTitleLangDtoList;
    }

    public void setTemplateTitleLangDtoList(List<TemplateTitleLangCoreDto> templateTitleLangDtoList) {
        this.templateTitleLangDtoList = templateTitleLangDtoList;
    }

    public Boolean getChangedBoolean() {
        return changedBoolean;
    }

    /**
     * Any Boolean is stored, null included, so readers should test Boolean.TRUE.equals instead of
     * unboxing, which throws on null.
     */
    public void setChangedBoolean(Boolean changedBoolean) {
        this.changedBoolean = changedBoolean;
    }
}
