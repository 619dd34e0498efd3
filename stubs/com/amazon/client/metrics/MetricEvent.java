/*
 * Stand-in: an event of the device's metrics service (not served); it sums its counters.
 */
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    final String program;
    final String source;
    final Map<String, Double> counters = new LinkedHashMap<String, Double>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void addCounter(String name, double value) {
        Double old = counters.get(name);
        counters.put(name, old == null ? value : old + value);
    }
}
