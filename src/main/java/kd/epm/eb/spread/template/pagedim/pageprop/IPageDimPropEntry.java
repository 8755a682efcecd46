package kd.epm.eb.spread.template.pagedim.pageprop;

import java.io.Serializable;

/**
 * A member property shown for a page dimension.
 */
public interface IPageDimPropEntry extends Serializable {
}
