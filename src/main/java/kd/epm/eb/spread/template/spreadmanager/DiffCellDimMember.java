/*
 * An immutable node of the drill tree of a difference-analysis axis. Every field is final and set
 * once by the constructor, and there are no setters. Following getParent upward walks from a row
 * or column member to its ancestors, and the chain ends at a null parent. level, gnt, drill and ti
 * are kept as given, and nothing in this class checks or relates them.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

/**
 * The member behind one row or column of a difference-analysis report, with its parent in the
 * drilled tree.
 */
public class DiffCellDimMember implements Serializable {

    private static final long serialVersionUID = -5236209906115410778L;

    private final String dimNum;

    private final String memNum;

    private final int level;

    private final int gnt;

    private final int drill;

    private final int ti;

    private final boolean isLeaf;

    private final boolean refreshed;

    /**
     * The parent is held by reference, so siblings built with the same parent share one parent
     * instance, and a whole ancestor chain is serialised along with each node.
     */
    private final DiffCellDimMember parent;

    public DiffCellDimMember(String dimNum, String memNum, int level, int gnt, int drill, int ti,
                             boolean isLeaf, boolean refreshed, DiffCellDimMember parent) {
        this.dimNum = dimNum;
        this.memNum = memNum;
        this.level = level;
        this.gnt = gnt;
        this.drill = drill;
        this.ti = ti;
        this.isLeaf = isLeaf;
        this.refreshed = refreshed;
        this.parent = parent;
    }

    public String getDimNum() {
        return dimNum;
    }

    public String getMemNum() {
        return memNum;
    }

    public int getLevel() {
        return level;
    }

    public int getGnt() {
        return gnt;
    }

    public int getDrill() {
        return drill;
    }

    public int getTi() {
        return ti;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public DiffCellDimMember getParent() {
        return parent;
    }
}
