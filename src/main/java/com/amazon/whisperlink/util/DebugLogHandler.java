/*
 * Log handler that prints every level to standard output with a level prefix, e.g. "Error:
 * Net:lost", and prints the stack trace of any non-null throwable. Performance entries print tag,
 * name and id but not the indicator. Metrics are not recorded: createMetricEventHolder returns
 * null and metric does nothing.
 */
package com.amazon.whisperlink.util;

public class DebugLogHandler implements Log.LogHandler {
    public void error(String tag, String message, Throwable e) {
        System.out.println("Error: " + tag + ":" + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void debug(String tag, String message, Throwable e) {
        System.out.println("Debug: " + tag + ":" + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void warning(String tag, String message, Throwable e) {
        System.out.println("Warn: " + tag + ":" + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void info(String tag, String message, Throwable e) {
        System.out.println("Info: " + tag + ":" + message);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void perf(String tag, String what, String id, Log.LogHandler.PerfIndicator indicator) {
        System.out.println("Perf:" + tag + ":" + what + ":" + id);
    }

    public Log.LogHandler.MetricEventHolder createMetricEventHolder() {
        return null;
    }

    public void metric(Log.LogHandler.MetricEventHolder metricEventHolder, String key, Log.LogHandler.Metrics metrics, double confienceValue) {
    }

}
