package com.amazon.whisperlink.port.android.feature;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Gives platform code the Android context of the application.
 */
public interface AndroidApplicationContext extends PlatformFeature {
    Context getAndroidContext();
}
