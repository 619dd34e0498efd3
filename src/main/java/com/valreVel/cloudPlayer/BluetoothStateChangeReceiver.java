/*
 * Starts playback when a Bluetooth A2DP audio device connects and the Bluetooth autoplay setting
 * is on, unless a phone call is ringing or active.
 */
package com.valreVel.cloudPlayer;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import unnamed.AppSettings;

public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    public BluetoothStateChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("BluetoothStateChangeReceiver", "onReceive: "+action);

        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // -1 matches no case, so a missing state extra does nothing; disconnects and other
            // states are ignored as well.
            final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothA2dp.STATE_CONNECTED:
                    if (AppSettings.isBluetoothAutoplay(context)) {
                        try {
                            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                            // A null TelephonyManager skips the call check, and playback starts.
                            if (tm != null) {
                                int callState = tm.getCallState();
                                if (callState != TelephonyManager.CALL_STATE_IDLE) {
                                    Log.d("BluetoothStateChangeReceiver", "call state is not idle, aborting autoplay");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // If reading the call state fails, the error is logged and autoplay
                            // still goes ahead.
                            Log.e("BluetoothStateChangeReceiver", "call state check error", e);
                        }

                        // The play action goes to AudioPlayerService as a start command, whether
                        // or not the service is already running.
                        Intent playIntent = new Intent(context, AudioPlayerService.class);
                        playIntent.setAction("com.valreVel.player.play");
                        context.startService(playIntent);
                    }
                    break;
            }
        }
    }
}
