/*
 * Metric member selection that adds decimal places, sign and usage on top of DefaultDimMember.
 * Because it is a DefaultDimMember, EbSpreadManager honours its getType when choosing between a
 * plain member and a property value. decimalnum is 0 until set, and sign and use start null.
 */
package kd.epm.eb.spread.template.metric;

import kd.epm.eb.spread.template.dimension.DefaultDimMember;

public class DefaultMetricDimMmeber extends DefaultDimMember implements IMetricDimMmeber {

    private static final long serialVersionUID = 1L;

    private int decimalnum;

    private String sign;

    private String use;

    public DefaultMetricDimMmeber() {
    }

    @Override
    public int getDecimalnum() {
        return decimalnum;
    }

    public void setDecimalnum(int decimalnum) {
        this.decimalnum = decimalnum;
    }

    @Override
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
