// Stand-in for the host platform: resource texts; there is no resource bundle here, so the given text is returned.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text as given (placeholders such as %1$s are left for the caller). */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }

    /** The text with %1, %2, ... replaced by the arguments. */
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        String result = text;
        for (int i = args.length; i >= 1; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
