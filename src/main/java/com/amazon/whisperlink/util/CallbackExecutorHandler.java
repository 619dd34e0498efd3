/*
 * Single-method hook through which a connection task is handed off for execution.
 */
package com.amazon.whisperlink.util;

import unnamed.ConnectionTask;

public interface CallbackExecutorHandler {
    void executeConnection(ConnectionTask connection);
}
