/*
 * Offers the spread module's variable resolution with the parameter order common code uses. A
 * failure comes back as the common VarException, carrying the caller's scene text.
 */
package kd.epm.eb.common.var;

import java.util.Map;

/**
 * Variable resolution for common code; the resolution itself is the spread one
 * ({@link kd.epm.eb.spread.utils.ReportVar.ReportVarUtil#getRealDimByVar}).
 */
public final class ReportVarUtil {

    private ReportVarUtil() {
    }

    /**
     * Resolves a variable member number to the real member number.
     *
     * @param modelId           model id
     * @param dimNumber         dimension number
     * @param varMemberNumber   the quoted number (a plain number comes back as it is)
     * @param varValues         dimension number to (variable number to value)
     * @param sceneDescription  where the resolution happens; part of the error message
     * @return the real member number
     * @throws VarException when the variable has no value
     */
    public static String transVarNumToRealNum(Long modelId, String dimNumber, String varMemberNumber,
                                              Map<String, Map<String, String>> varValues, String sceneDescription) throws VarException {
        try {
            // The spread method takes the member number before the dimension number, the reverse
            // of this method's parameters, so keep that order when editing.
            return kd.epm.eb.spread.utils.ReportVar.ReportVarUtil.getRealDimByVar(modelId, varMemberNumber, dimNumber, varValues);
        } catch (kd.epm.eb.spread.utils.ReportVar.VarException e) {
            // The scene becomes a prefix of the message ("save" and "no value" give "save: no
            // value"), and the spread exception stays attached as the cause; because the common
            // exception extends the spread one, catch blocks for either type still match.
            throw new VarException(sceneDescription + ": " + e.getMessage(), e);
        }
    }
}
