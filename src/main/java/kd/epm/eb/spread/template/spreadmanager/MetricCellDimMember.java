/*
 * Holds a metric header member together with the formatting settings taken from the template's
 * metric selection. Each setting is filled through a setter after construction.
 */
package kd.epm.eb.spread.template.spreadmanager;

/**
 * A metric member behind a header row or column, with the settings of the template's metric
 * selection.
 */
public class MetricCellDimMember extends CellDimMember {

    private static final long serialVersionUID = -2916604271829384405L;

    /**
     * Decimal places.
     */
    private int decimalnum;

    /**
     * Sign setting of the metric; null until set.
     */
    private String sign;

    /**
     * False until set. Being a MetricCellDimMember does not by itself make isMetric return true.
     */
    private boolean metric;

    /**
     * Data type of the metric, held as a string; null until set.
     */
    private String datatype;

    /**
     * Usage setting; null until set.
     */
    private String use;

    /**
     * The partition is set afterwards with setPartition.
     */
    public MetricCellDimMember(boolean isLeaf, String memberNumber) {
        super(isLeaf, memberNumber, null);
    }

    public int getDecimalnum() {
        return decimalnum;
    }

    /**
     * Stays 0 when the template never sets the decimal places.
     */
    public void setDecimalnum(int decimalnum) {
        this.decimalnum = decimalnum;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isMetric() {
        return metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
