/*
 * An immutable, serializable record of one property value. It holds its own id, its property id,
 * its number, a long number stored as given and a name.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * A value of a custom property (entity {@code eb_custompropertyvalue}). Its long number is
 * {@code propertyNumber + "!" + number}.
 */
public class CustomPropertyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long propertyId;
    private String number;
    /**
     * Not derived here: MemberPropCache joins the property number and the value number, and
     * long-number lookups compare against this text.
     */
    private String longNumber;

    private String name;

    public CustomPropertyValue(Long id, Long propertyId, String number, String longNumber, String name) {
        this.id = id;
        this.propertyId = propertyId;
        this.number = number;
        this.longNumber = longNumber;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public String getNumber() {
        return number;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public String getName() {
        return name;
    }
}
