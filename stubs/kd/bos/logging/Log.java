// Stand-in for the host platform: a logger; messages take {} placeholders.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String fmt, Object... args);

    void warn(String fmt, Object... args);

    void error(String msg);

    void error(String msg, Throwable t);

    /** A trailing Throwable argument is logged as the cause. */
    void error(String fmt, Object... args);
}
