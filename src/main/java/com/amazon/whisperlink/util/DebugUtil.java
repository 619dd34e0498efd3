/*
 * Logs a debug message with a fresh Exception attached so the current call stack is printed; the
 * caller's tag goes into the message.
 */
package com.amazon.whisperlink.util;

public class DebugUtil {

    private static final String TAG = "DebugUtil";

    public static void printStackTrace(String message) {
        Log.debug(TAG, message, new Exception());
    }

    public static void printStackTrace(String tag, String message) {
        Log.debug(TAG, tag + ":" + message, new Exception());
    }
}
