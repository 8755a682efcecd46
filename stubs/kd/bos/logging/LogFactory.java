// Stand-in for the host platform: loggers that hand on to java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> c) {
        return new JulLog(Logger.getLogger(c.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            logger.info(msg);
        }

        @Override
        public void info(String fmt, Object... args) {
            log(Level.INFO, fmt, args);
        }

        @Override
        public void warn(String fmt, Object... args) {
            log(Level.WARNING, fmt, args);
        }

        @Override
        public void error(String msg) {
            logger.severe(msg);
        }

        @Override
        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }

        @Override
        public void error(String fmt, Object... args) {
            log(Level.SEVERE, fmt, args);
        }

        /** Fills the {} placeholders in order; a trailing Throwable is the cause. */
        private void log(Level level, String fmt, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable cause = null;
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                cause = (Throwable) args[args.length - 1];
                args = Arrays.copyOf(args, args.length - 1);
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while (args != null && i < args.length && (at = fmt.indexOf("{}", from)) >= 0) {
                sb.append(fmt, from, at).append(args[i++]);
                from = at + 2;
            }
            sb.append(fmt.substring(from));
            logger.log(level, sb.toString(), cause);
        }
    }
}
