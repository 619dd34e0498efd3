/*
 * Turns Android connectivity and Bluetooth adapter broadcasts into connected and disconnected
 * events on the PlatformManager. Bluetooth on/off is reported at once as the "bt" network.
 * Connectivity broadcasts are compared with the last network type recorded as connected, so only
 * real transitions are posted through a Handler to setConnectivity, which reports "inet" and
 * "cloud" together. The Handler is either passed in, or, with the deprecated no-argument
 * constructor, built on a private HandlerThread by start() and dropped by stop(); in that mode
 * start() has to run before any connectivity change is posted.
 */
package com.amazon.whisperlink.port.android.listener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;

/**
 * A network state change listener
 */
public class NetworkStateChangeListener extends BroadcastReceiver {
    private static final String TAG = "NetworkStateChangeListener";
    private Handler handler;
    /**
     * True only for the no-argument constructor; start() and stop() act only when it is set.
     */
    private volatile boolean createNewHandler;
    private HandlerThread handlerThread;
    /**
     * Network type last reported as connected; only 1 or 9 is ever stored besides 8, which this
     * class uses as "nothing reported".
     */
    private int lastKnownActiveNetwork;

    /**
     * Constructs the network state change listener. discovery framework will
     * create and managed the handler thread. Client is supposed to call start
     * and stop. One more thing to remember is start/stop must be called on the
     * same thread or need to synchronize.
     * 
     * @deprecated please use the constructor
     *             {@link #NetworkStateChangeListener(Handler)} with
     *             configured handler
     */
    @Deprecated
    public NetworkStateChangeListener() {
        this.createNewHandler = false;
        this.lastKnownActiveNetwork = 8;

        // From here the handler stays null until start() creates it.
        this.createNewHandler = true;
    }

    /**
     * Constructs the network state change listener with specified handler.
     *
     * @param handler Cannot be null.
     * @throws IllegalArgumentException if input handler is null
     */
    public NetworkStateChangeListener(Handler handler) {
        this.createNewHandler = false;
        this.lastKnownActiveNetwork = 8;

        if (handler == null) {
            throw new IllegalArgumentException("Input handler is null");
        }

        this.handler = handler;
        this.createNewHandler = false;
    }

    /**
     * HandlerThread.getLooper() waits for the new thread's looper, so the handler is usable as
     * soon as this returns.
     */
    private void createHandler() {
        this.handlerThread = new HandlerThread("NetworkStateChangeHandler");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * Runs on the broadcast thread without going through the handler; intermediate states and a
     * missing extra (-1) report nothing.
     */
    private void handleBluetoothStateChanges(Context context, Intent intent) {
        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
        switch (state) {
            case BluetoothAdapter.STATE_ON: {
                PlatformManager.getPlatformManager().onNetworkConnected("bt");
                break;
            }
            case BluetoothAdapter.STATE_OFF: {
                PlatformManager.getPlatformManager().onNetworkDisconnected("bt");
                break;
            }
        }
    }

    /**
     * Example: with 1 recorded and type 1 still connected, nothing is posted; if type 1 dropped
     * and type 9 is now active and connected, false is posted, then true, and 9 is recorded.
     */
    private void handleConnectivityAction(Context context, Intent intent) {
        // A missing extra counts as connected, so only broadcasts that state no connectivity take
        // the disconnect branch.
        boolean isConnected = !intent.getBooleanExtra("noConnectivity", false);
        ConnectivityManager cm = null;
        if (isConnected) {
            cm = (ConnectivityManager) context.getSystemService("connectivity");
            if (cm == null) {
                Log.error("NetworkStateChangeListener",
                        "No connectivity manager found on platform");
            }
        }
        // A failed ConnectivityManager lookup falls to the else branch and is handled as a
        // disconnect.
        if (isConnected && cm != null) {
            boolean lastActiveNetworkStillUp = isNetworkConnected(this.lastKnownActiveNetwork, cm);
            Log.debug("NetworkStateChangeListener",
                    "lastActiveNetwork, " + this.lastKnownActiveNetwork + ", is connected? " + lastActiveNetworkStillUp);

            // A broadcast while the recorded network is still up changes nothing, which keeps
            // duplicate connected events from being posted.
            if (!lastActiveNetworkStillUp) {
                if (this.lastKnownActiveNetwork != 8) {
                    //we have been disconnected
                    postConnectivityChange(false);
                    this.lastKnownActiveNetwork = 8;
                }
                // An active network of any type other than 1 or 9 fails isNetworkConnected, so no
                // connected event is posted and the field stays 8.
                NetworkInfo currentActiveNetwork = cm.getActiveNetworkInfo();
                if (currentActiveNetwork != null) {
                    Log.debug("NetworkStateChangeListener", "currActiveNetwork: " + currentActiveNetwork.getType() + " " + currentActiveNetwork.getTypeName());
                    boolean currActiveNetworkIsConnected = isNetworkConnected(currentActiveNetwork.getType(), cm);
                    if (currActiveNetworkIsConnected) {
                        Log.debug("NetworkStateChangeListener", "currActiveNetwork: " + currentActiveNetwork.getType() + " " + currentActiveNetwork.getTypeName() + " is connected");
                        postConnectivityChange(true);
                        this.lastKnownActiveNetwork = currentActiveNetwork.getType();
                    }
                }
            }
        } else {
            // Disconnected.
            if (this.lastKnownActiveNetwork == 9 || this.lastKnownActiveNetwork == 1) {
                postConnectivityChange(false);
            }
            this.lastKnownActiveNetwork = 8;
            Log.debug("NetworkStateChangeListener", "No connectivity, returning");
        }
    }

    /**
     * Types other than 1 and 9, including the 8 marker, return false without querying the
     * ConnectivityManager.
     */
    private boolean isNetworkConnected(int activeNetworkType, ConnectivityManager cm) {
        if (activeNetworkType == 1 || activeNetworkType == 9) {
            NetworkInfo lastActiveNetwork = cm.getNetworkInfo(activeNetworkType);
            return lastActiveNetwork != null && lastActiveNetwork.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Moves the PlatformManager calls off the broadcast thread onto the handler's thread; the
     * handler must be set at this point.
     */
    private void postConnectivityChange(final boolean connectivity) {
        Log.debug("NetworkStateChangeListener", "Posting Connectivity Change to: " + connectivity);
        NetworkStateChangeListener.this.handler.post(new Runnable() {
            public void run() {
                NetworkStateChangeListener.this.setConnectivity(connectivity);
            }
        });
    }

    /**
     * Looper.quit drops messages still queued, so pending connectivity changes are lost; clearing
     * the field lets start() build a fresh thread.
     */
    private void stopOldHandlerThread() {
        if (this.handlerThread != null) {
            int tid = this.handlerThread.getThreadId();
            this.handlerThread.quit();
            this.handlerThread.interrupt();
            this.handlerThread = null;
            Log.info("NetworkStateChangeListener", "stopped handlerThread, threadid: " + tid);
        }
    }

    /**
     * Covers exactly the two actions onReceive dispatches; register this receiver with it.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter f = new IntentFilter();
        f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        f.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        return f;
    }

    /**
     * Any other action is logged and ignored.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.info("NetworkStateChangeListener", "onReceive intent : " + action);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            handleConnectivityAction(context, intent);
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            handleBluetoothStateChanges(context, intent);
        }
    }

    public void setConnectivity(boolean isConnected) {
        // Holding the lock keeps the inet and cloud events of one call from interleaving with
        // those of another.
        synchronized (this) {
            Log.debug("NetworkStateChangeListener", "trigger network connected/disconnected event to connectivity : " + isConnected);
            if (isConnected) {
                PlatformManager.getPlatformManager().onNetworkConnected("inet");
                PlatformManager.getPlatformManager().onNetworkConnected("cloud");
            } else {
                PlatformManager.getPlatformManager().onNetworkDisconnected("inet");
                PlatformManager.getPlatformManager().onNetworkDisconnected("cloud");
            }
        }
    }

    /**
     * Starts the network state change listener.
     * 
     * @deprecated
     *             <p>
     *             This method shouldn't be called when the listener was
     *             constructed with {@link #NetworkStateChangeListener(Handler)}
     *             constructor.
     *             </p>
     */
    @Deprecated
    public void start() {
        // Calling start() again replaces the running thread with a new one; with a caller-supplied
        // handler nothing happens.
        if (this.createNewHandler) {
            stopOldHandlerThread();
            createHandler();
            Log.info("NetworkStateChangeListener", "started handlerThread, threadid: " + this.handlerThread.getThreadId());
        }
    }

    /**
     * Stops the network state change listener.
     * 
     * @deprecated
     *             <p>
     *             This method shouldn't be called when the listener was
     *             constructed with {@link #NetworkStateChangeListener(Handler)}
     *             constructor.
     *             </p>
     */
    @Deprecated
    public void stop() {
        // Clears the handler, so start() has to run again before any connectivity change is
        // posted.
        if (this.createNewHandler) {
            stopOldHandlerThread();
            this.handler = null;
            Log.info("NetworkStateChangeListener", "handler is unset");
        }
    }
}
