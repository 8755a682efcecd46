/*
 * Serializable holder for two parallel lists: new dynamic titles, and at the same index their
 * locale strings. There are no setters, so callers fill both lists through the getters.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * New dynamic titles and their locale strings, paired by position.
 */
public class FixTemplateDynTitleReturnPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Created empty and never replaced, so the getter never returns null and additions go straight
     * into this list.
     */
    private List<FixTemplateDynTitle> fixTemplateDynTitleList = new ArrayList<>(4);

    /**
     * Entry i holds the locale strings of title i; entries may be null.
     */
    private List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList = new ArrayList<>(4);

    public FixTemplateDynTitleReturnPojo() {
    }

    public List<FixTemplateDynTitle> getFixTemplateDynTitleList() {
        return fixTemplateDynTitleList;
    }

    public List<FixTemplateDynLocalStringTitle> getFixTemplateDynLocalStringTitleList() {
        return fixTemplateDynLocalStringTitleList;
    }
}
