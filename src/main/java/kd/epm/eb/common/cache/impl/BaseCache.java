/*
 * Holds the id, number and name shared by dimensions and members, as plain mutable fields, with no
 * equality override.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * Common part of the model-cache entries: id, number and name.
 */
public abstract class BaseCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
