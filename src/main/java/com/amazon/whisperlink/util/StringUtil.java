/*
 * Small string helpers that accept null.
 */
package com.amazon.whisperlink.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String joinStrings(String[] strings, String token) {
        if (strings == null || strings.length == 0 || token == null) {
            return null;
        }
        // String.valueOf and append render null elements as "null"; {"a","b"} with "," gives
        // "a,b", and a one-element array returns that element.
        StringBuilder builder = new StringBuilder(String.valueOf(strings[0]));
        for (int i = 1; i < strings.length; i++) {
            builder.append(token).append(strings[i]);
        }
        return builder.toString();
    }

    public static boolean sameString(String s1, String s2) {
        // Null and the empty string count as the same.
        if (isEmpty(s1) && isEmpty(s2)) {
            return true;
        }
        if (isEmpty(s1) || isEmpty(s2)) {
            return false;
        }
        return s1.equals(s2);
    }
}
