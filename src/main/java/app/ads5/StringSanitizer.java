package app.ads5;

/** Makes a value safe for an HTTP header: only printable ASCII is kept. */
public final class StringSanitizer {

    private StringSanitizer() {
    }

    public static String sanitize(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c < 0x7f) sb.append(c);
        }
        return sb.toString().trim();
    }
}
