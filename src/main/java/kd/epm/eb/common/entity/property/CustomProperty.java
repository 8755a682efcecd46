/*
 * An immutable, serializable record of a dimension's custom property: its id, dimension id, number
 * and name.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * A custom property of a dimension (entity {@code eb_customproperty}).
 */
public class CustomProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Used by MemberPropCache to find the dimension number a property belongs to.
     */
    private Long dimensionId;
    private String number;

    private String name;

    public CustomProperty(Long id, Long dimensionId, String number, String name) {
        this.id = id;
        this.dimensionId = dimensionId;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
