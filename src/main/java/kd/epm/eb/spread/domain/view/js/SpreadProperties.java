/*
 * Groups client method names as single-constant enums whose k() returns the string to pass; the
 * constant itself is only a Java handle.
 */
package kd.epm.eb.spread.domain.view.js;

/**
 * Method names of the client spread control, passed to IClientViewProxy.invokeControlMethod.
 */
public class SpreadProperties {

    /**
     * Private, so the holder class is never instantiated and only its nested enums are used.
     */
    private SpreadProperties() {
    }

    /**
     * Locks cell areas.
     */
    public enum LockCellMethod {
        LOACKCELL("lockCell");

        private final String k;

        LockCellMethod(String k) {
            this.k = k;
        }

        /**
         * Returns the exact method name the client receives, for example "lockCell"; the two enums
         * below follow the same pattern.
         */
        public String k() {
            return k;
        }
    }

    /**
     * Unlocks cell areas.
     */
    public enum UnlockCellMethod {
        UNLOACKCELL("unlockCell");

        private final String k;

        UnlockCellMethod(String k) {
            this.k = k;
        }

        public String k() {
            return k;
        }
    }

    /**
     * Sets cell styles.
     */
    public enum SetCellStyleMethod {
        SETCELLSTYLE("setCellStyle");

        private final String k;

        SetCellStyleMethod(String k) {
            this.k = k;
        }

        public String k() {
            return k;
        }
    }
}
