/*
 * Read-only view of a template's partitions: the row and column partition lists in axis order plus
 * the start cell. EbSpreadManager lays the column list out before the row list.
 */
package kd.epm.eb.spread.template.partition;

import java.io.Serializable;
import java.util.List;

/**
 * The row and column partitions of a dynamic template.
 */
public interface IPartitionSetting extends Serializable {

    /**
     * Row partitions in order; partition i has the area key "r" + i.
     */
    List<RowColPartition> getRowPartition();

    /**
     * Column partitions in order; partition i has the area key "c" + i.
     */
    List<RowColPartition> getColPartition();

    PartitionInfo getPartitionInfo();
}
