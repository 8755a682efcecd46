/*
 * Holds a cell's Variant value, which starts as an empty Variant rather than null.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

import kd.epm.eb.ebSpread.common.variant.Variant;

/**
 * The data of a cell: its value. A new instance holds an empty value.
 */
public class CellData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Variant data = new Variant(null);

    public Variant getData() {
        return data;
    }

    /**
     * The argument is stored as given, null included, so getData can return null after
     * setData(null).
     */
    public void setData(Variant data) {
        this.data = data;
    }
}
