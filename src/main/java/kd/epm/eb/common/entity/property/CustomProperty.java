package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * A custom property of a dimension (entity {@code eb_customproperty}).
 */
public class CustomProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long dimensionId;
    private String number;

    public CustomProperty(Long id, Long dimensionId, String number) {
        this.id = id;
        this.dimensionId = dimensionId;
        this.number = number;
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
}
