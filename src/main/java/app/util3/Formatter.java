/*
 * Formats strings with the US locale so digits and decimal separators do not change with the
 * device language.
 */
package app.util3;

import java.util.Locale;

public class Formatter {
    public Formatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
