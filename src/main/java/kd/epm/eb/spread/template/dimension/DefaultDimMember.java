/*
 * Mutable bean implementing one dimension member selection: id, name, number, scope, type,
 * exclusion flag and long number. The four-argument constructor fills only id, name, number and
 * scope, leaving type and long number null and the exclusion flag false.
 */
package kd.epm.eb.spread.template.dimension;

public class DefaultDimMember implements IDimensionMember {

    private static final long serialVersionUID = 1L;

    /**
     * A Long, so it stays null until set, unlike the primitive scope.
     */
    private Long id;

    private String name;

    private String number;

    /**
     * A primitive, so a member built without a scope has scope 0.
     */
    private int scope;

    private String type;

    /**
     * Exposed as getIsExclude and setIsExclude, so bean tools name the property isExclude.
     */
    private boolean isExclude;

    private String longNumber;

    public DefaultDimMember() {
    }

    public DefaultDimMember(Long id, String name, String number, int scope) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean getIsExclude() {
        return isExclude;
    }

    public void setIsExclude(boolean isExclude) {
        this.isExclude = isExclude;
    }

    @Override
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }
}
