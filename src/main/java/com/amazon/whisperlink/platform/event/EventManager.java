/*
 * Keeps one list per listener kind and fans platform events out to them. registerListener tests an
 * EventListener against all four listener interfaces and adds it to every matching list, so one
 * object can receive several kinds of events; deregisterListener removes it from each list the
 * same way. Each send method walks one list in registration order and calls one callback per
 * listener.
 */
package com.amazon.whisperlink.platform.event;

import com.amazon.whisperlink.platform.listener.DeviceStateListener;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.platform.listener.NetworkStateListener;
import com.amazon.whisperlink.platform.listener.PlatformStateListener;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static final String TAG = "EventManager";
    /**
     * Each list holds a listener at most once, since registration first checks contains, which
     * goes by equals.
     */
    private List<DeviceStateListener> deviceStateListeners = new ArrayList();
    private List<NetworkStateListener> networkStateListeners = new ArrayList();
    private List<PlatformStateListener> platformStateListeners = new ArrayList();
    private List<TimeChangeEventListener> timeChangeListeners = new ArrayList();

    /**
     * A null listener is logged but not rejected; no instanceof test matches null, so the call
     * then changes nothing. An object that implements several listener interfaces is removed from
     * every matching list in this one call.
     */
    public void deregisterListener(EventListener listener) {
        if (listener == null) {
            Log.error(TAG, "Cannot deregister a null listener");
        }
        if (listener instanceof DeviceStateListener) {
            if (this.deviceStateListeners.contains(listener)) {
                this.deviceStateListeners.remove((DeviceStateListener) listener);
            }
        }
        if (listener instanceof TimeChangeEventListener) {
            if (this.timeChangeListeners.contains(listener)) {
                this.timeChangeListeners.remove((TimeChangeEventListener) listener);
            }
        }
        if (listener instanceof NetworkStateListener) {
            if (this.networkStateListeners.contains(listener)) {
                this.networkStateListeners.remove((NetworkStateListener) listener);
            }
        }
        if (listener instanceof PlatformStateListener) {
            if (this.platformStateListeners.contains(listener)) {
                this.platformStateListeners.remove((PlatformStateListener) listener);
            }
        }
    }

    /**
     * Adds the listener to every list whose interface it implements and skips lists that already
     * contain it, so registering twice leaves one entry and one callback per event. A null
     * listener is logged and then matches no instanceof test, so nothing is added.
     */
    public void registerListener(EventListener listener) {
        if (listener == null) {
            Log.error(TAG, "Cannot register a null listener");
        }
        if (listener instanceof DeviceStateListener) {
            if (!this.deviceStateListeners.contains(listener)) {
                this.deviceStateListeners.add((DeviceStateListener) listener);
            }
        }
        if (listener instanceof TimeChangeEventListener) {
            if (!this.timeChangeListeners.contains(listener)) {
                this.timeChangeListeners.add((TimeChangeEventListener) listener);
            }
        }
        if (listener instanceof NetworkStateListener) {
            if (!this.networkStateListeners.contains(listener)) {
                this.networkStateListeners.add((NetworkStateListener) listener);
            }
        }
        if (listener instanceof PlatformStateListener) {
            if (!this.platformStateListeners.contains(listener)) {
                this.platformStateListeners.add((PlatformStateListener) listener);
            }
        }
    }

    /**
     * Calls onSleep on each device-state listener; an Exception from one listener is caught and
     * logged, not rethrown, so the remaining listeners are still notified.
     */
    public void sendOnSleepEvent() {
        for (DeviceStateListener listener : this.deviceStateListeners) {
            try {
                listener.onSleep();
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    /**
     * Passes networkName unchanged to each network-state listener, with the same per-listener
     * catch so one failure does not stop the rest.
     */
    public void sendOnNetworkConnectedEvent(String networkName) {
        for (NetworkStateListener listener : this.networkStateListeners) {
            try {
                listener.onNetworkConnected(networkName);
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    /**
     * Disconnection goes to the same network-state list as connection, with the same catch around
     * each call.
     */
    public void sendOnNetworkDisconnectedEvent(String networkName) {
        for (NetworkStateListener listener : this.networkStateListeners) {
            try {
                listener.onNetworkDisconnected(networkName);
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    /**
     * Calls onWakeUp on the same device-state list that onSleep uses.
     */
    public void sendOnWakeUpEvent() {
        for (DeviceStateListener listener : this.deviceStateListeners) {
            try {
                listener.onWakeUp();
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    public void sendSystemTimeChangedEvent() {
        for (TimeChangeEventListener listener : this.timeChangeListeners) {
            try {
                listener.handleSystemTimeChange();
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    /**
     * onStarted and onStopping both go to the platform-state list, in registration order.
     */
    public void sendOnStartedEvent() {
        for (PlatformStateListener listener : this.platformStateListeners) {
            try {
                listener.onStarted();
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }

    public void sendOnStoppingEvent() {
        for (PlatformStateListener listener : this.platformStateListeners) {
            try {
                listener.onStopping();
            } catch (Exception e) {
                Log.error(TAG, "Exception when calling listener :" + listener);
            }
        }
    }
}
