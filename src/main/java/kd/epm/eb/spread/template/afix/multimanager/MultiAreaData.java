/*
 * Serializable holder for one area's cell sheet; the sheet is set once by the constructor and only
 * read afterwards.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * The data of one area of a fixed template: its cells, in coordinates relative to the area.
 */
public class MultiAreaData implements Serializable {

    private static final long serialVersionUID = 2350478836140725713L;

    /**
     * Kept exactly as given to the constructor, null included.
     */
    private ISheet dataSheet;

    public MultiAreaData(ISheet dataSheet) {
        this.dataSheet = dataSheet;
    }

    public ISheet getDataSheet() {
        return dataSheet;
    }
}
