/*
 * Text helpers for JSON strings. unescape decodes backslash escapes, and format pretty-prints by
 * inserting line breaks and tab indents around brackets and commas. Both walk the input one
 * character at a time without parsing it, so neither checks that the text is valid JSON.
 */
package json4;

public class JsonFormatter {
    private static void appendIndent(StringBuilder sb, int indent) {
        // A zero or negative indent writes nothing, which is what format passes after more closing
        // brackets than opening ones.
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    // Decodes backslash escapes, including four-digit hexadecimal unicode escapes.
    public static String unescape(String s) {
        int length = s.length();
        StringBuffer out = new StringBuffer(length);
        int pos = 0;
        while (pos < length) {
            char c = s.charAt(pos++);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            // A backslash at the very end makes charAt throw StringIndexOutOfBoundsException, as
            // does a u escape with fewer than four characters left.
            char c2 = s.charAt(pos++);
            if (c2 != 'u') {
                if (c2 == 't') {
                    c2 = 9;
                } else if (c2 == 'r') {
                    c2 = 13;
                } else if (c2 == 'n') {
                    c2 = 10;
                } else if (c2 == 'f') {
                    c2 = 12;
                } else if (c2 == 'b') {
                    c2 = 8;
                }
                // Any other escaped character is kept as it is, so a backslash before a quote
                // yields the quote and a doubled backslash yields one backslash.
                out.append(c2);
                continue;
            }
            // Each hex digit shifts the value left by four bits. For the digits 0, 0, e, 9 the
            // value goes 0, 0, 14, 233, giving the character with code 233.
            int value = 0;
            for (int digit = 0; digit < 4; digit++) {
                c2 = s.charAt(pos++);
                switch (c2) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        value = (value << 4) + (c2 - '0');
                        break;
                    default:
                        switch (c2) {
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + ((c2 - 'A') + 10);
                                break;
                            default:
                                switch (c2) {
                                    case 'a':
                                    case 'b':
                                    case 'c':
                                    case 'd':
                                    case 'e':
                                    case 'f':
                                        value = (value << 4) + ((c2 - 'a') + 10);
                                        break;
                                    default:
                                        // A non-hex digit throws IllegalArgumentException, and no
                                        // partial output is returned.
                                        throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                                }
                        }
                }
            }
            out.append((char) value);
        }
        return out.toString();
    }

    // Pretty-prints JSON text by breaking lines after brackets and commas and indenting with tabs.
    public static String format(String s) {
        if (s == null || "".equals(s)) {
            return "";
        }
        // Example: {"a":1,"b":[2]} comes out as six lines: { at no indent, then "a":1, and "b":[
        // at one tab, 2 at two tabs, ] at one tab and } at none. Whitespace in the input is copied
        // unchanged.
        StringBuilder sb = new StringBuilder();
        char last = 0;
        int indent = 0;
        for (int i = 0; i < s.length(); i++) {
            char letter = s.charAt(i);
            // Quotes are not tracked, so a bracket or comma inside a string value also breaks the
            // line. Only a comma directly after a backslash (code 92) stays inline.
            if (letter != ',') {
                if (letter == '[' || letter == '{') {
                    sb.append(letter);
                    sb.append('\n');
                    indent++;
                    appendIndent(sb, indent);
                } else if (letter == ']' || letter == '}') {
                    sb.append('\n');
                    indent--;
                    appendIndent(sb, indent);
                    sb.append(letter);
                } else {
                    sb.append(letter);
                }
            } else if (last != 92) {
                sb.append(letter);
                sb.append('\n');
                appendIndent(sb, indent);
            } else {
                sb.append(letter);
            }
            last = letter;
        }
        return sb.toString();
    }
}
