/*
 * Receives broadcasts for clock and time zone changes and forwards each one to the platform
 * manager's time change handling.
 */
package com.amazon.whisperlink.core.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.platform.PlatformManager;

/**
 * Passes changes of the system clock on to the platform's time change listeners.
 */
public class TimeChangeListener extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Both a set clock and a new time zone end in the same call; onReceive does not look at
        // which action arrived.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlatformManager.getPlatformManager().onTimeChange();
    }
}
