package com.amazon.whisperlink.settings;

/**
 * Settings of a communication channel's connections.
 */
public interface ConnectionSettings {
    /** The read time out of a connection in milliseconds. */
    int getReadTimeOut();
}
