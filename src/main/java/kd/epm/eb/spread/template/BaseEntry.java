/*
 * Simple holder for the three IBaseEntry values: id and name are fixed by the constructor, while
 * number can be replaced through setNumber.
 */
package kd.epm.eb.spread.template;

/**
 * Plain id/number/name entry, e.g. the model object held by a spread manager.
 */
public class BaseEntry implements IBaseEntry {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    /**
     * All three values are stored as given, null included.
     */
    public BaseEntry(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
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
    public String getName() {
        return name;
    }
}
