/*
 * Describes one user-defined property of a dimension by id, number, name and display sequence, all
 * plain mutable properties. Instances start empty from the no-arg constructor, with id null and
 * dseq 0, and are filled through the setters. DefaultPageDimPropEntry keeps a list of them for
 * each page dimension.
 */
package kd.epm.eb.spread.template.dimension.userdefinedproperty;

import java.io.Serializable;

/**
 * A user-defined property of a dimension shown in a template.
 */
public class PropertyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    /**
     * Display sequence; part of the property header sign.
     */
    private int dseq;

    public PropertyEntry() {
    }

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

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }
}
