package com.amazon.whisperplay.platform.feature;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.platform.PlatformFeature;

import java.util.Map;

/**
 * A DIAL server that can start the applications an app declares.
 */
public interface DialServer extends PlatformFeature {
    LazyStartable createLazyStartableApplicationDescription(Context context, Map<String, String> dialAppAttributes);
}
