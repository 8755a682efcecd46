/*
 * Turns a throwable into the text of its printed stack trace, causes included, by delegating to
 * commons-lang3 ExceptionUtils.
 */
package kd.epm.eb.common.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Common service helpers.
 */
public final class CommonServiceHelper {

    private CommonServiceHelper() {
    }

    /**
     * Returns the stack trace of the throwable as text ("" for null).
     */
    public static String getStackTraceStr(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
