/*
 * Mutable row or column header of a template, either a dimension or a property of a dimension,
 * with id, number, name, type, owning dimension and a sign. EbSpreadManager.headerIndex matches
 * headers by type "Dimension" and by number, so those two fields decide where a dimension's header
 * cells go. getId, getName, setNumber and the other setters beyond the interface can only be
 * reached through this class.
 */
package kd.epm.eb.spread.template.headerarea;

public class HeaderInfo implements IHeaderInfo {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    private String type;

    private String refDimension;

    private String sign;

    public HeaderInfo() {
    }

    /**
     * A header of the given type (e.g. a "Dimension" header) for the number.
     */
    public HeaderInfo(String type, String number) {
        // Only type and number are set here; id, name, refDimension and sign stay null until their
        // setters run.
        this.type = type;
        this.number = number;
    }

    /**
     * Full form: all six fields are taken as given and none is checked.
     */
    public HeaderInfo(Long id, String number, String name, String type, String refDimension, String sign) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.type = type;
        this.refDimension = refDimension;
        this.sign = sign;
    }

    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getRefDimension() {
        return refDimension;
    }

    public void setRefDimension(String refDimension) {
        this.refDimension = refDimension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
