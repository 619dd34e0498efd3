/*
 * Stand-in: the device's metrics service is not served and there is no metrics server to send
 * to. This factory records each event's counters to the log (tag "Metrics").
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl sInstance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        synchronized (event) {
            Log.i("Metrics", event.program + "/" + event.source + " " + event.counters);
        }
    }
}
