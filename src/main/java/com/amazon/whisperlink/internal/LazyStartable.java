/*
 * Declares an application id, a service id and a start method.
 */
package com.amazon.whisperlink.internal;

public interface LazyStartable {
    String getApplicationId();

    String getId();

    void startService();
}
