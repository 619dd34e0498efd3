package com.amazon.whisperlink.internal;

/**
 * A plugin factory of additional explorers.
 */
public interface ExplorerFactory {
    Explorer[] createExplorers();
}
