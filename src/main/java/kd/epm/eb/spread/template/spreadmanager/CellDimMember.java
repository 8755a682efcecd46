/*
 * Carries a header member's number, leaf flag, partition key and disabled flag. Number and leaf
 * flag are fixed at construction, while partition and disable have setters. EbSpreadManager shares
 * one instance across all of a member's cells in a partition, so changing either of them affects
 * every one of those cells.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

/**
 * The member of one axis dimension behind a header row or column. One instance is shared by every
 * cell of the same member within a partition.
 */
public class CellDimMember implements Serializable {

    private static final long serialVersionUID = 4398137542113309475L;

    private boolean isLeaf;

    private String dimMemberNumber;

    /**
     * "r&lt;n&gt;" for row partition n, "c&lt;n&gt;" for column partition n.
     */
    private String partition;

    private boolean disable;

    /**
     * memberNumber is stored as dimMemberNumber, and disable starts false until setDisable runs.
     */
    public CellDimMember(boolean isLeaf, String memberNumber, String partition) {
        this.isLeaf = isLeaf;
        this.dimMemberNumber = memberNumber;
        this.partition = partition;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public String getDimMemberNumber() {
        return dimMemberNumber;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
