/*
 * Carries a dimension's seq, by which the model cache orders dimensions before comparing numbers.
 */
package kd.epm.eb.common.cache.impl;

/**
 * A dimension of the model cache (entity {@code epm_dimension}).
 */
public class Dimension extends BaseCache {

    private static final long serialVersionUID = 1L;

    private String shortNumber;
    /**
     * Lower seq sorts first; equal seqs fall back to the number.
     */
    private int seq;

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
