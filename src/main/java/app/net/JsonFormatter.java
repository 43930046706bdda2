/*
 * Makes logged JSON readable. unescape turns backslash escapes back into characters, and
 * formatJson then re-indents the text with one tab per nesting level, a line break after each
 * opening bracket and comma, and one before each closing bracket. Both work character by
 * character, and formatJson does not track whether it is inside a string, so brackets or commas
 * inside string values are also broken onto new lines.
 */
package app.net;

class JsonFormatter {

    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * Replaces backslash escapes: backslash, u and four hex digits become that char; t, r, n, f
     * and b become tab, CR, LF, form feed and backspace; any other escaped char is kept without
     * its backslash.
     */
    static String unescape(String theString) {
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        int x = 0;
        while (x < len) {
            char aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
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
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                // Letters a to f map to 10 to 15; for example, 'c' gives 10 + 2 =
                                // 12.
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // Any non-hex digit throws, so the caller gets an exception
                                // instead of a partial string.
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    } else if (aChar == 'b') {
                        aChar = '\b';
                    }
                    outBuffer.append(aChar);
                }
            } else {
                outBuffer.append(aChar);
            }
        }
        return outBuffer.toString();
    }

    static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int indent = 0;
        // Last character seen, used only to skip the line break after a comma that follows a
        // backslash.
        char prev = 0;
        for (int i = 0; i < json.length(); i++) {
            char letter = json.charAt(i);
            switch (letter) {
                case '{':
                case '[':
                    // Example: {"a":[1,2]} becomes the lines {, one tab then "a":[, two tabs then
                    // 1 and its comma, two tabs then 2, one tab then ], and finally }.
                    sb.append(letter).append("\n");
                    indent++;
                    appendIndent(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append("\n");
                    // Unbalanced closing brackets drive indent negative, which appendIndent treats
                    // as no indent.
                    indent--;
                    appendIndent(sb, indent);
                    sb.append(letter);
                    break;
                case ',':
                    sb.append(letter);
                    if (prev != '\\') {
                        sb.append("\n");
                        appendIndent(sb, indent);
                    }
                    break;

                default:
                    sb.append(letter);
                    break;
            }
            prev = letter;
        }
        return sb.toString();
    }
}
