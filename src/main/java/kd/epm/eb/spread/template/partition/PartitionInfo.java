/*
 * Holds the start cell of the partition area as a cell-position string. buildReportManager
 * converts it with ExcelUtils.pos2XY and derives every dimension and value-area start from it.
 */
package kd.epm.eb.spread.template.partition;

import java.io.Serializable;

/**
 * Where the partition area starts.
 */
public class PartitionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The top-left cell of the row-dimension area, e.g. "B3".
     */
    private String startposition;

    public PartitionInfo() {
    }

    public PartitionInfo(String startposition) {
        this.startposition = startposition;
    }

    public String getStartposition() {
        return startposition;
    }

    public void setStartposition(String startposition) {
        this.startposition = startposition;
    }
}
