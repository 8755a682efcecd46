/*
 * Default holder of the header and footer area ranges of a template, each a range string kept as
 * given. Both start null, and nothing here parses or checks them, so an unset area reads as null.
 */
package kd.epm.eb.spread.template.headerarea;

/**
 * The cell ranges of the template's header and footer areas.
 */
public class DefaultHeaderAreaSetting implements IHeaderAreaSetting {

    private static final long serialVersionUID = 1L;

    private String headerRange;

    private String footerRange;

    public DefaultHeaderAreaSetting() {
    }

    public String getHeaderRange() {
        return headerRange;
    }

    public void setHeaderRange(String headerRange) {
        this.headerRange = headerRange;
    }

    public String getFooterRange() {
        return footerRange;
    }

    public void setFooterRange(String footerRange) {
        this.footerRange = footerRange;
    }
}
