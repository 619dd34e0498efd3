/*
 * Writes the platform's log lines and metrics to android.util.Log at the matching level. It also
 * owns the feature map, which it hands out live through getFeatures, so what callers put into the
 * map is what the platform finds there.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the platform's log to android.util.Log. It also holds the platform's feature map, which
 * {@link GenericAndroidPlatform} shares.
 */
public class GenericAndroidLogHandler implements Log.LogHandler {
    /**
     * Returned as is rather than copied, so every holder of the map sees the same entries.
     */
    private final Map<Class<? extends PlatformFeature>, PlatformFeature> features = new HashMap<>();

    public Map<Class<? extends PlatformFeature>, PlatformFeature> getFeatures() {
        return features;
    }

    @Override
    public Log.LogHandler.MetricEventHolder createMetricEventHolder() {
        // No holder is made; metric() ignores its holder argument and logs only the name, type and
        // value.
        return null;
    }

    @Override
    public void perf(String metricName, String requestId, String info, PerfIndicator startFinish) {
        // Perf events go to verbose level under one fixed tag, with the four values joined by
        // spaces.
        android.util.Log.v("WP_PERF", metricName + " " + startFinish + " " + requestId + " " + info);
    }

    @Override
    public void info(String tag, String message, Throwable ior) {
        android.util.Log.i(tag, message, ior);
    }

    @Override
    public void warning(String tag, String message, Throwable tor) {
        android.util.Log.w(tag, message, tor);
    }

    @Override
    public void debug(String tag, String message, Throwable tor) {
        android.util.Log.d(tag, message, tor);
    }

    @Override
    public void error(String tag, String message, Throwable tor) {
        android.util.Log.e(tag, message, tor);
    }

    @Override
    public void metric(Log.LogHandler.MetricEventHolder holder, String methodName, Metrics metricType, double statistics) {
        android.util.Log.v("WP_METRIC", methodName + " " + metricType + " " + statistics);
    }
}
