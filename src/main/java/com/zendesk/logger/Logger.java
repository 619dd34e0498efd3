package com.zendesk.logger;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log: formats the message with its arguments (when there are any) and writes it to
 * Android's log under the caller's tag.
 */
public final class Logger {

    private static final String TAG = "Zendesk";

    private Logger() {
    }

    /** Whether debug output is wanted; decides the HTTP log level of the SDK's client. */
    public static boolean isLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(String tag, String message, Throwable throwable, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(Locale.US, message, args);
    }
}
