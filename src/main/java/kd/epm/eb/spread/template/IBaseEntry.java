/*
 * Extends Serializable, so every implementation's fields must themselves be serializable.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * An entry with an id, a number (code) and a name.
 */
public interface IBaseEntry extends Serializable {

    Long getId();

    String getNumber();

    void setNumber(String number);

    String getName();
}
