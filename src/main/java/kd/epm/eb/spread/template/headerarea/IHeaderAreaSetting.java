package kd.epm.eb.spread.template.headerarea;

import java.io.Serializable;

/**
 * The header and footer areas of a template.
 */
public interface IHeaderAreaSetting extends Serializable {
}
