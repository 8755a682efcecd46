package kd.epm.eb.spread.template.metric;

import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A metric member selection of a partition, with its display settings.
 */
public interface IMetricDimMmeber extends IDimensionMember {

    /**
     * Decimal places of the metric.
     */
    int getDecimalnum();

    /**
     * The metric's sign setting.
     */
    String getSign();

    /**
     * The metric's usage; may be empty.
     */
    String getUse();
}
