/*
 * The entry points differ only in the java.util.logging level they pass to write: INFO, FINE
 * (debug, log, print and their format forms), WARNING or SEVERE. write takes the first Throwable
 * among the arguments, and compose turns the remaining arguments into a tag and a message. The tag
 * becomes the java.util.logging logger name, so whether a line is logged is decided per tag.
 */
package logging;

import java.util.Locale;
import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * The app's logging facade. Callers pass either (message), (format, args...), (tag, message),
 * (tag, format, args...) or put a Throwable anywhere among the arguments; a format string is
 * recognised by its '%' placeholders. Lines go to java.util.logging, which Android routes to logcat.
 */
public final class Logger {

    public static final Instance shared = new Instance();

    private Logger() {
    }

    public static void info(Object... args) {
        write(Level.INFO, args);
    }

    public static void i(Object... args) {
        write(Level.INFO, args);
    }

    public static void infoFormat(Object... args) {
        write(Level.INFO, args);
    }

    public static void debug(Object... args) {
        write(Level.FINE, args);
    }

    /**
     * The supplier runs only when the tag's logger accepts FINE, so a costly message is never
     * built otherwise; tag and message then go through write as two arguments.
     */
    public static void debug(String tag, Supplier<String> message) {
        if (java.util.logging.Logger.getLogger(tag).isLoggable(Level.FINE)) {
            write(Level.FINE, tag, message.get());
        }
    }

    public static void log(Object... args) {
        write(Level.FINE, args);
    }

    public static void logFormat(Object... args) {
        write(Level.FINE, args);
    }

    public static void print(Object... args) {
        write(Level.FINE, args);
    }

    public static void warn(Object... args) {
        write(Level.WARNING, args);
    }

    public static void e(Object... args) {
        write(Level.SEVERE, args);
    }

    public static void error(Object... args) {
        write(Level.SEVERE, args);
    }

    public static void err(Object... args) {
        write(Level.SEVERE, args);
    }

    /** The same entry points on an object, for callers that reach them through Logger.shared. */
    public static final class Instance {
        public void debug(Object... args) {
            write(Level.FINE, args);
        }

        public void info(Object... args) {
            write(Level.INFO, args);
        }

        public void warn(Object... args) {
            write(Level.WARNING, args);
        }

        public void error(Object... args) {
            write(Level.SEVERE, args);
        }
    }

    /** Builds the line: tag, message and throwable picked out of the arguments. */
    static String[] compose(Object... args) {
        // Used whenever the first argument cannot serve as a tag.
        String tag = "App";
        Throwable thrown = null;
        java.util.List<Object> rest = new java.util.ArrayList<>();
        if (args != null) {
            for (Object a : args) {
                // Only the first Throwable is set aside; any later one is kept as an ordinary
                // argument.
                if (a instanceof Throwable && thrown == null) {
                    thrown = (Throwable) a;
                } else {
                    rest.add(a);
                }
            }
        }
        String message;
        if (rest.isEmpty()) {
            // A lone Throwable supplies the text, which becomes "null" when it has no message.
            message = thrown != null ? String.valueOf(thrown.getMessage()) : "";
        } else if (rest.size() == 1) {
            // A single argument is the message as is, even if it holds '%', and the tag stays App.
            message = String.valueOf(rest.get(0));
        } else {
            int start = 0;
            String first = String.valueOf(rest.get(0));
            // Example: ("Player", "pos %d", 5) gives tag Player and message "pos 5"; ("pos %d", 5)
            // keeps tag App, because its first argument holds '%'.
            if (!first.contains("%")) {
                tag = first;
                start = 1;
            }
            String format = String.valueOf(rest.get(start));
            Object[] fmtArgs = rest.subList(start + 1, rest.size()).toArray();
            message = format(format, fmtArgs);
        }
        return new String[]{tag, message};
    }

    private static String format(String format, Object[] fmtArgs) {
        // With no arguments the format is returned untouched, so a literal '%' survives.
        if (fmtArgs.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, fmtArgs);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object a : fmtArgs) {
                sb.append(' ').append(a);
            }
            return sb.toString();
        }
    }

    private static void write(Level level, Object... args) {
        // This is the same first Throwable that compose sets aside; passing it with the record
        // logs its stack trace.
        Throwable thrown = null;
        if (args != null) {
            for (Object a : args) {
                if (a instanceof Throwable) {
                    thrown = (Throwable) a;
                    break;
                }
            }
        }
        String[] line = compose(args);
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(line[0]);
        // Checked against the tag's own logger, so a tag's level setting filters its lines.
        if (logger.isLoggable(level)) {
            logger.log(level, line[1], thrown);
        }
    }
}
