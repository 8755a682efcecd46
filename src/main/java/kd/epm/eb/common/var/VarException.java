package kd.epm.eb.common.var;

/**
 * A variable that cannot be resolved to a member (unchecked).
 */
public class VarException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VarException(String message) {
        super(message);
    }

    public VarException(String message, Throwable cause) {
        super(message, cause);
    }
}
