/*
 * The system dimensions every model has, each with its dimension number. include() tests whether a
 * dimension number is one of them.
 */
package kd.epm.eb.common.enums;

/**
 * The system dimensions every model has; the number is the dimension number in the model.
 */
public enum SysDimensionEnum {

    Entity("Entity"),
    Account("Account"),
    Period("Period"),
    Currency("Currency"),
    Version("Version"),
    DataType("DataType"),
    ChangeType("ChangeType"),
    AuditTrail("AuditTrail"),
    InternalCompany("InternalCompany"),
    Metric("Metric");

    /**
     * The number equals the constant's name for every entry here.
     */
    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * @param dimNumber  a dimension number
     * @param ignoreCase whether the number is compared ignoring case
     * @return true when the number is the number of a system dimension
     */
    public static boolean include(String dimNumber, boolean ignoreCase) {
        // A null number is never a system dimension.
        if (dimNumber == null) {
            return false;
        }
        for (SysDimensionEnum dim : values()) {
            // E.g. include("account", true) is true, but include("account", false) is false,
            // because only "Account" matches exactly.
            if (ignoreCase ? dim.number.equalsIgnoreCase(dimNumber) : dim.number.equals(dimNumber)) {
                return true;
            }
        }
        return false;
    }
}
