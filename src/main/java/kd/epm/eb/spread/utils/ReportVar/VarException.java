/*
 * Unchecked exception that only carries a message, so the variable resolution code can raise it
 * without any caller declaring it.
 */
package kd.epm.eb.spread.utils.ReportVar;

/**
 * Thrown when a template variable cannot be resolved to a member (no value for it).
 * Unchecked: the member retrieval calls ReportVarUtil.getRealDimByVar both inside and outside a try.
 */
public class VarException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VarException(String message) {
        super(message);
    }
}
