/*
 * Holds a page dimension's fixed member number and its hide flag. Both are set once by the
 * constructor and have no setters, and EbSpreadManager keeps instances in an insertion-ordered map
 * of page view dimensions.
 */
package kd.epm.eb.spread.template.dimension;

import java.io.Serializable;

/**
 * The fixed member of a page dimension on a spread manager. Hidden dimensions are held as page
 * dimensions with the hide flag set.
 */
public class PageViewDimMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private boolean hide;

    public PageViewDimMember(String number, boolean hide) {
        this.number = number;
        this.hide = hide;
    }

    public String getNumber() {
        return number;
    }

    public boolean isHide() {
        return hide;
    }
}
