/*
 * Notified when a network, given by its id, connects or disconnects.
 */
package com.amazon.whisperlink.platform.listener;

public interface NetworkStateListener extends EventListener {
    void onNetworkConnected(String networkId);

    void onNetworkDisconnected(String networkId);
}
