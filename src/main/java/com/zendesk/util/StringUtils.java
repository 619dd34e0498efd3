package com.zendesk.util;

/** String helpers of the SDK. */
public final class StringUtils {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private StringUtils() {
    }

    /** True when the string is non-null and not empty. */
    public static boolean hasLength(String string) {
        return string != null && string.length() > 0;
    }
}
