/*
 * Stand-in: the device's metrics service (com.amazon.client.metrics) is not served; see
 * AndroidMetricsFactoryImpl. Only the members the fling receiver calls.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
