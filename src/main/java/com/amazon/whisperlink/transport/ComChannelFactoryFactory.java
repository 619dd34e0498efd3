package com.amazon.whisperlink.transport;

/**
 * A plugin factory of additional communication channels.
 */
public interface ComChannelFactoryFactory {
    TCommunicationChannelFactory[] createFactories();
}
