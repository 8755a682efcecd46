/*
 * Delegates each check to the commons-lang3 StringUtils method of the same name, keeping its null
 * handling.
 */
package kd.epm.eb.common.utils;

/**
 * Null-safe string helpers of the project.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        // Whitespace counts as content, so " " is not empty.
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }

    /**
     * @return true for a non-null, non-empty string
     */
    public static boolean isNotEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
    }

    /**
     * Null-safe equality: two nulls are equal, null never equals a non-null string.
     */
    public static boolean equals(String str1, String str2) {
        // The comparison is case-sensitive.
        return org.apache.commons.lang3.StringUtils.equals(str1, str2);
    }
}
