/*
 * Contract for a header entry that exposes its number, type and owning dimension and lets id and
 * name be filled in later; headerIndex reads type and number to place dimension headers.
 */
package kd.epm.eb.spread.template.headerarea;

import java.io.Serializable;

/**
 * A row or column header: a dimension ("Dimension") or a property of a dimension ("Property").
 */
public interface IHeaderInfo extends Serializable {

    void setId(Long id);

    /**
     * Dimension number, or property number for a Property header.
     */
    String getNumber();

    void setName(String name);

    /**
     * "Dimension" or "Property".
     */
    String getType();

    /**
     * For a Property header, the number of the dimension it belongs to.
     */
    String getRefDimension();
}
