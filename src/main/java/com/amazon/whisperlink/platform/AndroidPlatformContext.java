/*
 * Wraps an Android Context given at construction; the public lifecycleCallback field starts null
 * and can later be assigned an implementation of the nested two-callback listener.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

public class AndroidPlatformContext implements PlatformContext {
    public Context androidContext;
    public LifecycleListener lifecycleCallback;

    public AndroidPlatformContext(Context androidContext)
    {
        this.androidContext = androidContext;
    }
    public interface LifecycleListener {
        public void abnormalStart();
        public void abnormalStop();
    }
}
