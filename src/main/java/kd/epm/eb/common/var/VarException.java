/*
 * A subclass of the spread VarException that adds a constructor taking a message and a cause.
 */
package kd.epm.eb.common.var;

/**
 * A variable that cannot be resolved to a member (unchecked): the spread VarException, under the
 * name common code uses.
 */
public class VarException extends kd.epm.eb.spread.utils.ReportVar.VarException {

    private static final long serialVersionUID = 1L;

    public VarException(String message, Throwable cause) {
        super(message);
        // The cause is attached after super(message) through initCause, which Throwable allows
        // once, and only while no cause has been set.
        initCause(cause);
    }
}
