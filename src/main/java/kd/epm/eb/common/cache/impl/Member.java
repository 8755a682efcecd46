/*
 * Holds one member as placed in one hierarchy, with names per language. Copies made by copy are
 * placed in a view's hierarchy, which then overwrites their parent, level, long number and leaf
 * flag, so a member object never serves two hierarchies.
 */
package kd.epm.eb.common.cache.impl;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * A member of the model cache, as it sits in one hierarchy (the dimension's own or a view's): the parent id,
 * long number, level and leaf flag are those of that hierarchy. Equality is identity.
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 1L;

    /** Separator of the parts of long numbers and long names. */
    public static final String SEPARATOR = "!";

    private Long parentId;
    private Dimension dimension;
    private boolean leaf;
    private int level;
    private String longNumber;
    private String storageType;
    private boolean disable;
    private String showNumber;
    private String simpleName;
    /**
     * Names per language; when the current language has none here, getName falls back to the plain
     * name.
     */
    private final Map<Lang, String> names = new EnumMap<>(Lang.class);

    /**
     * @return the name in the current language when one was added, the plain name otherwise
     */
    @Override
    public String getName() {
        // Lang.get() gives the current language, so the same member can return different names on
        // different calls.
        String name = names.get(Lang.get());
        return name != null ? name : super.getName();
    }

    /** Adds the name of one language. */
    public void addName(Lang lang, String name) {
        names.put(lang, name);
    }

    /**
     * Builds the long name: the names of the given path (root first) and this member's name, joined by "!".
     * The path may end with this member itself.
     *
     * @param parentsByOrder the ancestors, root first (as {@code IModelCacheHelper.getParentsByOrder} gives them)
     */
    public String getLongName(List<Member> parentsByOrder) {
        StringBuilder sb = new StringBuilder();
        if (parentsByOrder != null) {
            for (Member parent : parentsByOrder) {
                // Skips this member, by identity or by equal id, so a path given with the member
                // at its end does not repeat the name; for example, Total, Revenue, Services,
                // asked on Services, gives "Total!Revenue!Services".
                if (parent == this || (parent.getId() != null && parent.getId().equals(getId()))) {
                    continue;
                }
                sb.append(parent.getName()).append(SEPARATOR);
            }
        }
        return sb.append(getName()).toString();
    }

    /** @return the parent id in this hierarchy; 0 or null for a top member */
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /** @return the depth in this hierarchy, 1 for a top member */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** @return the numbers of the path from the top member to this one, joined by "!" */
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * @return a copy of this member with the names of every language, to be placed in another hierarchy
     */
    Member copy() {
        Member copy = new Member();
        copy.setId(getId());
        copy.setNumber(getNumber());
        // The plain name is read through super, so the copy keeps the stored name and not the one
        // chosen by the current language.
        copy.setName(super.getName());
        // Names are put into the copy's own map, so adding a name to one member leaves the other
        // unchanged.
        copy.names.putAll(names);
        copy.parentId = parentId;
        copy.dimension = dimension;
        copy.leaf = leaf;
        copy.level = level;
        copy.longNumber = longNumber;
        copy.storageType = storageType;
        copy.disable = disable;
        copy.showNumber = showNumber;
        copy.simpleName = simpleName;
        return copy;
    }
}
