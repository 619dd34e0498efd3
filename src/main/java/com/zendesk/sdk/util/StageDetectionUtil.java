package com.zendesk.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Tells a debuggable (development) build of the host app from a release one. */
public final class StageDetectionUtil {

    private StageDetectionUtil() {
    }

    /** Throws for a null context; the caller treats that as development. */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
