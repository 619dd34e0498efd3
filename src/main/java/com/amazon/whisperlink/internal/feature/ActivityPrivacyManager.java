/*
 * Exposes a single private-mode flag to read and to set.
 */
package com.amazon.whisperlink.internal.feature;

public interface ActivityPrivacyManager {
    boolean isInPrivateMode();

    void setIsInPrivateMode(boolean z);
}
