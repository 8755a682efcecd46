/*
 * Default holder of a template's row and column partitions and of the start cell of the partition
 * area. Both lists start empty, but the setters store whatever they are given, including null, and
 * EbSpreadManager checks each list for null before use. partitionInfo is null until set, and
 * buildReportManager reads its start position whenever a setting is present.
 */
package kd.epm.eb.spread.template.partition;

import java.util.ArrayList;
import java.util.List;

public class DefaultPartitionSetting implements IPartitionSetting {

    private static final long serialVersionUID = 1L;

    private List<RowColPartition> rowPartition = new ArrayList<>(4);

    private List<RowColPartition> colPartition = new ArrayList<>(4);

    private PartitionInfo partitionInfo;

    public DefaultPartitionSetting() {
    }

    @Override
    public List<RowColPartition> getRowPartition() {
        return rowPartition;
    }

    public void setRowPartition(List<RowColPartition> rowPartition) {
        this.rowPartition = rowPartition;
    }

    @Override
    public List<RowColPartition> getColPartition() {
        return colPartition;
    }

    public void setColPartition(List<RowColPartition> colPartition) {
        this.colPartition = colPartition;
    }

    @Override
    public PartitionInfo getPartitionInfo() {
        return partitionInfo;
    }

    public void setPartitionInfo(PartitionInfo partitionInfo) {
        this.partitionInfo = partitionInfo;
    }
}
