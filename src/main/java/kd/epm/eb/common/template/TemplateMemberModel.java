/*
 * Collects, for one template, the member numbers it quotes, grouped by dimension number. There are
 * separate maps for viewpoint, page and row/column members, a set of dimensions holding variables,
 * the template type, and a list of per-area records. The outer collections start empty, and
 * setters store the caller's instance, so a model and whoever filled it share the same maps.
 * AreaMemberRel describes one area: its related dimensions, its member tuples and its members by
 * dimension.
 */
package kd.epm.eb.common.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The members a template quotes, by dimension: viewpoint, page and row/column members, and the members of each area.
 * Setters keep the given collections and getters return them, so callers may fill them afterwards.
 */
public class TemplateMemberModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Dimension number maps to member numbers. HashMap and HashSet keep no order, so iteration
     * does not follow the template layout.
     */
    private Map<String, Set<String>> viewMember = new HashMap<>();
    private Map<String, Set<String>> pageMember = new HashMap<>();
    private Map<String, Set<String>> rowColMember = new HashMap<>();
    private Set<String> varDimSet = new HashSet<>();
    private String templateType;
    /**
     * One entry per area; nothing here prevents two entries with the same areaIndex.
     */
    private List<AreaMemberRel> areaMemberRelList = new ArrayList<>();

    public Map<String, Set<String>> getViewMember() {
        return viewMember;
    }

    public void setViewMember(Map<String, Set<String>> viewMember) {
        // Replacing a map drops the old instance, so references others keep to it are no longer
        // seen by the model.
        this.viewMember = viewMember;
    }

    public Map<String, Set<String>> getPageMember() {
        return pageMember;
    }

    public void setPageMember(Map<String, Set<String>> pageMember) {
        this.pageMember = pageMember;
    }

    public Map<String, Set<String>> getRowColMember() {
        return rowColMember;
    }

    public void setRowColMember(Map<String, Set<String>> rowColMember) {
        this.rowColMember = rowColMember;
    }

    /** @return the set that was set (the live instance) */
    public Set<String> getVarDimSet() {
        return varDimSet;
    }

    public void setVarDimSet(Set<String> varDimSet) {
        this.varDimSet = varDimSet;
    }

    public String getTemplateType() {
        return templateType;
    }

    /**
     * Stored as free text, with no check against a list of types.
     */
    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public List<AreaMemberRel> getAreaMemberRelList() {
        return areaMemberRelList;
    }

    public void setAreaMemberRelList(List<AreaMemberRel> areaMemberRelList) {
        this.areaMemberRelList = areaMemberRelList;
    }

    /**
     * The members of one area (a partition "r0"/"c0", a crossing "r0:c1" or a fixed area start cell).
     */
    public static class AreaMemberRel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String areaIndex;
        /** -1 when the area does not float. */
        private int floatOnWhere = -1;
        /**
         * Unlike the outer model, the nested collections and sysDimSet start null until set, so
         * readers must check for null.
         */
        private List<String> rowMemberRelDims;
        private List<String> colMemberRelDims;
        private List<String[]> rowMemberRelList;
        private Map<String, Set<String>> rowColMember;
        private Set<String> sysDimSet;

        public String getAreaIndex() {
            return areaIndex;
        }

        public void setAreaIndex(String areaIndex) {
            this.areaIndex = areaIndex;
        }

        /**
         * Stays -1 until setFloatOnWhere is called.
         */
        public int getFloatOnWhere() {
            return floatOnWhere;
        }

        public void setFloatOnWhere(int floatOnWhere) {
            this.floatOnWhere = floatOnWhere;
        }

        public List<String> getRowMemberRelDims() {
            return rowMemberRelDims;
        }

        public void setRowMemberRelDims(List<String> rowMemberRelDims) {
            this.rowMemberRelDims = rowMemberRelDims;
        }

        public List<String> getColMemberRelDims() {
            return colMemberRelDims;
        }

        public void setColMemberRelDims(List<String> colMemberRelDims) {
            this.colMemberRelDims = colMemberRelDims;
        }

        public List<String[]> getRowMemberRelList() {
            return rowMemberRelList;
        }

        public void setRowMemberRelList(List<String[]> rowMemberRelList) {
            this.rowMemberRelList = rowMemberRelList;
        }

        public Map<String, Set<String>> getRowColMember() {
            return rowColMember;
        }

        public void setRowColMember(Map<String, Set<String>> rowColMember) {
            this.rowColMember = rowColMember;
        }

        public Set<String> getSysDimSet() {
            return sysDimSet;
        }

        public void setSysDimSet(Set<String> sysDimSet) {
            this.sysDimSet = sysDimSet;
        }
    }
}
