/*
 * Serializable record of one member quoted by a template, tied at construction to its Dimension.
 * No equals or hashCode is defined here, so in sets and maps each instance counts once even when
 * numbers match. This is what lets one member appear once per area tag. Every field apart from the
 * dimension is mutable.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

/**
 * A member quoted by a template, with its scope (RangeEnum index), type (RangeF7PropertyCataEnum index),
 * area tag and exclude flag. Equality is identity: members of different areas stay apart.
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed by the constructor. Creating a Member does not add it to the dimension's member list,
     * so callers must also call Dimension.add.
     */
    private final Dimension dimension;
    private Long id;
    private String number;
    private String name;
    private String longNumber;
    private String showNumber;
    private int level;
    private boolean leaf;
    private int range;
    private String type;
    private String part;
    private boolean exclude;

    /**
     * The dimension is stored without a null check and cannot change afterwards.
     */
    public Member(Dimension dimension) {
        this.dimension = dimension;
    }

    public Long getId() {
        return id;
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

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
