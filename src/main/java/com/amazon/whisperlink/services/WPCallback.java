package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.DeviceCallback;

/**
 * A processor that is registered as a callback with a remote service; the server registers it and
 * hands it the resulting {@link DeviceCallback}.
 */
public interface WPCallback extends WPProcessor {
    String getCallbackPrefix();

    DeviceCallback getRegisteredCallback();

    void handleCallbackRegistered(DeviceCallback callback);
}
