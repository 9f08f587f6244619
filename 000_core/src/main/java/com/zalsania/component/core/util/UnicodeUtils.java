package com.zalsania.component.core.util;

public class UnicodeUtils {

    /**
     * Escapes the text so that it stands inside a JSON string literal: non-ASCII and control
     * characters as a backslash-u escape of four hex digits, quote and backslash with a backslash.
     *
     * @param escapeSpace whether spaces are escaped that way too
     */
    public static String toEncodedUnicode(String str, boolean escapeSpace) {
        // Capacity is only a first guess; each escaped character takes six chars.
        StringBuilder sb = new StringBuilder(str.length() * 2);
        for (char c : str.toCharArray()) {
            // Quote and backslash are ASCII, so they must be tested before the range check.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e || (escapeSpace && c == ' ')) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
