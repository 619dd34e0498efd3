/*
 * Tracks Wi-Fi access points that look like onboardable devices, joins one of them with a supplied
 * password, and reports progress to PlayerManager. A BroadcastReceiver registered by start()
 * drives most of the work. Scan results add and remove entries in the onboardee map. Network-state
 * broadcasts move an onboardee from target (join requested) to connecting (joined, awaiting device
 * discovery), and start or stop PlayerManager as the Wi-Fi link comes and goes. connect() records
 * the network to return to, writes a WifiConfiguration through connectScanInfo and arms timeouts
 * on PlayerManager's handler, where the timeout runnables either fall back to the previous network
 * or report a timeout state.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance is built by the three-argument getInstance. The three onboardee fields form
 * a progression (target, then connecting, then connected), and connect, the receiver and the
 * timeouts move an onboardee along it. Because connect only sets a target when both target and
 * connecting are null, and the receiver clears target as it sets connecting, at most one of those
 * two is set at a time.
 */
class OnboardingManager {
    private static final String TAG = "OnboardingManager";

    /**
     * After the phone lands on the device network, mDeviceDiscoverTimeoutRunnable fires after 60 s
     * unless setConnectedOnboardee or finishOnboarding(false) cancels it first.
     */
    private static final long DEVICE_DISCOVER_TIMEOUT = 60000;
    /**
     * One or more hex digits, case-insensitive; used to tell hex WEP keys and 64-character raw WPA
     * keys from passphrases.
     */
    static final String HEX_PATTERN = "[\\dA-Fa-f]+";
    /**
     * Interval at which mEnableOnboardeeRunnable re-enables the target network while the join is
     * still pending.
     */
    private static final long ENABLE_NETWORK_TIMEOUT = 15000;
    /**
     * Overall limit for the receiver to see the target SSID as the current network before
     * mConnectOnboardeeTimeoutRunnable gives up.
     */
    private static final long ONBOARD_CONNECT_TIMEOUT = 60000;
    /**
     * Matches SSIDs with at least one character, then exactly six hex digits, then "_AJ" at the
     * end; for example "Dev1A2B3C_AJ" matches and "Dev_AJ" does not.
     */
    private static final String _AJ = ".+[\\dA-Fa-f]{6}_AJ$";
    /**
     * Interval between scans while mScan is true.
     */
    private static final long WIFI_SCAN_TIMEOUT = 10000;
    
    private static OnboardingManager sInstance = null;

    /**
     * Set when the receiver sees the phone connected to the target's SSID; cleared by the
     * discovery timeout, setConnectedOnboardee, finishOnboarding, stop or Wi-Fi being turned off.
     */
    private IOnboardee mConnectingOnboardee;
    /**
     * Changed only through setConnectedOnboardee, which the receiver also calls with null when the
     * Wi-Fi link drops.
     */
    private IOnboardee mConnectedOnboardee;
    /**
     * Set by connect before the join starts; cleared when the join is seen, on connect failure, on
     * the join timeout, when Wi-Fi is disabled, or by stop.
     */
    private IOnboardee mTargetConnectOnboardee;

    /**
     * Taken from PlayerManager; every retry, timeout and state notification runs through it, which
     * is why removeCallbacks on this handler is enough to cancel them.
     */
    private Handler mHandler;
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private WifiReceiver mWifiReceiver = null;
    private PlayerManager mPlayerManager = null;
    /**
     * Keyed by unquoted SSID. Being a ConcurrentHashMap lets the receiver remove entries while
     * iterating keySet() without a ConcurrentModificationException.
     */
    private Map<String, IOnboardee> mOnboardeesMap = null;
    /**
     * Unquoted SSID of the connected Wi-Fi network, or null when none; only the receiver updates
     * it, and connect reads it to decide whether there is a network to come back to.
     */
    private String mCurrentSSID = null;
    /**
     * Gates both the periodic scan loop and the adding of new onboardees from scan results;
     * pruning of vanished onboardees runs regardless.
     */
    private boolean mScan = false;
    /**
     * The network in use before connect; reconnectToPreviousNetwork re-enables it and then always
     * nulls it.
     */
    private WifiConfiguration mPreviousWifiConfiguration = null;
    /**
     * Non-null means onboarding is in progress; set from outside through setOnboardingDeviceID and
     * sent along with the ONBOARDED state.
     */
    private String mOnboardingDeviceID = null;

    /**
     * Picks the reporting channel: CONNECT_SOFT_AP reports a per-onboardee ConnectionState and
     * returns to the previous network on timeouts, while CONNECT_ONBOARD_AP reports an
     * OnboardingState with a null device id.
     */
    enum ConnectMode {
        CONNECT_SOFT_AP,
        CONNECT_ONBOARD_AP
    }

    /**
     * Captures an onboardee and state so the notification can be posted to the handler and
     * delivered after the caller returns; run() does nothing for a null onboardee.
     */
    class ConnectionStateRunnable implements Runnable {
        private IOnboardee mOnboardee = null;
        private ConnectionState mState = null;

        ConnectionStateRunnable(IOnboardee onboardee, ConnectionState state) {
            mOnboardee = onboardee;
            mState = state;
        }
        
        public void run() {
            if (mOnboardee != null) {
                // The log line reads getScanInfo().SSID, so an onboardee passed here must have a
                // non-null ScanInfo.
                Log.e(TAG, "[ConnectionStateRunnable] SSID=" + mOnboardee.getScanInfo().SSID);
                PlayerManager.getInstance().connectionStateChanged(mOnboardee, mState);
            }
        }
    }

    /**
     * The id is null for every caller except finishOnboarding(false), which passes
     * mOnboardingDeviceID with ONBOARDED.
     */
    class OnboardingStateRunnable implements Runnable {
        private OnboardingState mState = null;
        private String mID = null;

        OnboardingStateRunnable(String id, OnboardingState state) {
            mState = state;
            mID = id;
        }
        
        public void run() {
            Log.e(TAG, "[OnboardingStateRunnable] state=" + mState);
            PlayerManager.getInstance().onboardingStateChanged(mID, mState);
        }
    }

    /**
     * Handles two groups of broadcasts: scan results update the onboardee map, and the four
     * connectivity actions recompute current SSID, join progress and whether PlayerManager should
     * run.
     */
    class WifiReceiver extends BroadcastReceiver { 
        public void onReceive(Context context, Intent intent) { 
            List<ScanResult> results = null;

            String action = intent.getAction();
            // A scan-results broadcast while Wi-Fi is disabled matches neither branch, so it is
            // ignored.
            if (mWifiManager.isWifiEnabled() && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) { 
                try {
                    // Without the needed permission getScanResults throws SecurityException; the
                    // whole update is skipped, so vanished onboardees are not pruned either.
                    results = mWifiManager.getScanResults();
                }
                catch (SecurityException ex) {
                    Log.e(TAG, "[WifiReceiver::onReceive] " + ex);
                    return;
                }

                if (results == null) {
                    Log.e(TAG, "[WifiReceiver::onReceive] null list");
                } else {
                    // Already-known SSIDs are left alone, so the auth type seen on first discovery
                    // is kept.
                    if (mScan) {
                        for (ScanResult result : results) {
                            String name = stripSSIDQuotes(result.SSID);

                            if ((name != null) && (!name.isEmpty()) && (name.matches(_AJ))) {
                                Log.d(TAG, "NAME=" + name);
                            
                                if  (!mOnboardeesMap.containsKey(name)) {
                                    Log.d(TAG, " ADD NAME=" + name);

                                    // Adding to the map and to PlayerManager together keeps the
                                    // two lists in step; the removal paths below likewise drop
                                    // from both.
                                    IOnboardee onboardee = new WifiOnboardee(name, ScanInfo.capabilitiesToAuthType(result.capabilities), false);
                                    mOnboardeesMap.put(name, onboardee);
                                    mPlayerManager.addOnboardee(onboardee);
                                }
                            }
                        }
                    }

                    // drop onboardees whose access point is no longer in the scan results
                    for (String name : mOnboardeesMap.keySet()) {
                        boolean found = false;
                        
                        for (ScanResult result : results) {
                            String ssid = stripSSIDQuotes(result.SSID);
                            if (ssid.equals(name)) {
                                found = true;
                                break;
                            }
                        }
                        
                        if (!found) {
                            Log.d(TAG, " REMOVE NAME=" + name);

                            IOnboardee onboardee = mOnboardeesMap.get(name);
                            // If the vanished access point is the one being joined, the retry and
                            // connect timeout keep running, since a scan can briefly miss it while
                            // switching networks. The timeout reports the final state if it stays gone.
                            if ((mTargetConnectOnboardee != null) && mTargetConnectOnboardee.equals(onboardee)) {
                                Log.d(TAG, " target missing from scan, still connecting NAME=" + name);
                            }
                            
                            // remove() returns the entry just taken out of the map, which is then
                            // handed to PlayerManager to drop.
                            mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                        }
                    }


                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                       action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                       action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                       action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                
                // These branches only log; every action in this group then falls through to the
                // common state recompute below.
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Log.e(TAG, "[onReceive] wifi state = " + state);
                } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Log.e(TAG, "[onReceive] supplicant state = " + supplicantState);

                    int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    Log.e(TAG, "[onReceive] supplicate error=" + error);
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    
                    if (info != null) {
                        Log.e(TAG, "[onReceive] info=" + info.getDetailedState() + " reason=" + info.getReason());
                    }
                }
                
                // State is recomputed from WifiManager and ConnectivityManager rather than from
                // the broadcast extras, so any of the four actions leads to the same result.
                if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if ((networkInfo != null) && networkInfo.isConnected()) {
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

                        // getSSID may return the name wrapped in quotes; stripping makes it
                        // comparable with ScanInfo.SSID.
                        mCurrentSSID = (wifiInfo != null) ? stripSSIDQuotes(wifiInfo.getSSID()) : null;

                        if (mTargetConnectOnboardee != null) {
                            ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();

                            Log.e(TAG, "[onReceive] connected? current=" + mCurrentSSID + " and scan=" + scanInfo.SSID);                            
                            // Example: target SSID "Dev1A2B3C_AJ" and connection info
                            // "\"Dev1A2B3C_AJ\"" strip to the same string, so the target becomes
                            // the connecting onboardee.
                            if (scanInfo.SSID.equals(mCurrentSSID)) {
                                Log.d(TAG, "[onReceive] waiting for alljoyn device");
                                mConnectingOnboardee = mTargetConnectOnboardee;
                                mTargetConnectOnboardee = null;
                                
                                // Only ONBOARD_AP reports WAITING_FOR_DEVICE; SOFT_AP gets no
                                // state at this step.
                                if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                                    onboardingStateChanged(null, OnboardingState.WAITING_FOR_DEVICE);
                                }

                                // The join succeeded, so the enable retries and the join timeout
                                // are cancelled and the discovery timeout starts in their place.
                                mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                                mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                                mHandler.postDelayed(mDeviceDiscoverTimeoutRunnable, DEVICE_DISCOVER_TIMEOUT);
                            }
                        }
                    } else {
                	mCurrentSSID = null;
                    }
                } else {
                    // With Wi-Fi not enabled no scan can confirm any onboardee, so all of them are
                    // dropped.
                    mCurrentSSID = null;

                    for (String name : mOnboardeesMap.keySet()) {
                        mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                    }

                    // Only one of target and connecting can be set, so only one branch applies;
                    // each cancels the timers that belong to its stage.
                    if (mTargetConnectOnboardee != null) {
                        mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                        mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);

                        // For SOFT_AP nothing is posted here and mPreviousWifiConfiguration stays
                        // set; ONBOARD_AP reports WIFI_OFF and abandons the onboarding.
                        if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                            mOnboardingDeviceID = null;
                            mPreviousWifiConfiguration = null;
                        }

                        mTargetConnectOnboardee = null;
                    } else if (mConnectingOnboardee != null) {
                        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);

                        if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                            mOnboardingDeviceID = null;
                            mPreviousWifiConfiguration = null;
                        }
                        
                        mConnectingOnboardee = null;
                    }
                }

                // No current SSID means no usable link: a connected onboardee is reported as gone
                // and a running native PlayerManager is stopped.
                if (mCurrentSSID == null) {
                    if (mConnectedOnboardee != null) {
                	// Posts DISCONNECTED or WIFI_OFF for the old onboardee, clears connecting and
                	// cancels the discovery timeout.
                	setConnectedOnboardee(null);
                    }

                    if (mPlayerManager.isStartedNative()) {
                        Log.e(TAG, "[onReceive] stopping PlayerManager");
                        mPlayerManager.stopManager();
                    }
                }
                else {
                    // With a link present, PlayerManager is started only when startedByCalls() is
                    // true and it is not already running natively.
                    if (mPlayerManager.startedByCalls()) {
                        if (mPlayerManager.isStartedNative()) {
                            Log.e(TAG, "[onReceive] already started PlayerManager");
                        }
                        else {
                            Log.e(TAG, "[onReceive] starting PlayerManager");
                            mPlayerManager.startManager();
                        }
                    }
                    else {
                        Log.e(TAG, "[onReceive] starting startedByCalls is false");
                    }
                }

                Log.d(TAG, "[onReceive] currentssid = " + mCurrentSSID);
            }
        }
    }

    /**
     * First scheduled by connectScanInfo. Each run re-enables the target's saved network
     * exclusively and reconnects, then reposts itself; the loop ends when the target is cleared or
     * no saved configuration with its SSID is found.
     */
    private final Runnable mEnableOnboardeeRunnable = new Runnable() {
        public void run() {
            if (mTargetConnectOnboardee != null) {
                ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();
            
                if (scanInfo != null) {
                    WifiConfiguration wifiConfig = findConfiguration(scanInfo.SSID);

                    if (wifiConfig != null) {
                        boolean status = mWifiManager.enableNetwork(wifiConfig.networkId, true);
                        Log.d(TAG, "[EnableOnboardeeRunnable] enableNetwork networkID=" + wifiConfig.networkId + " [true] status=" + status);

                        status = mWifiManager.reconnect();
                        Log.d(TAG, "[EnableOnboardeeRunnable] reconnect networkID=" + wifiConfig.networkId + " status=" + status);
                        
                        // Besides the self-stop above, the receiver, the join timeout and
                        // finishOnboarding(false) cancel this loop through removeCallbacks.
                        mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);
                    }                
                }
            }
        }
    };

    /**
     * Armed by connect once connectScanInfo succeeds; fires if the receiver never sees the target
     * SSID as the current network.
     */
    private final Runnable mConnectOnboardeeTimeoutRunnable = new Runnable() {
        public void run() {
            Log.e(TAG, "[ConnectOnboardeeTimeout]");
            
            // Retries are cancelled first so they stop pulling the phone back to the device
            // network after the join is abandoned.
            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
            
            if (mTargetConnectOnboardee == null) {
                Log.e(TAG, "[ConnectOnboardeeTimeout] null target");
            } else {
                // SOFT_AP reports CONNECTING_TIMEOUT for the onboardee and returns to the previous
                // network; ONBOARD_AP posts CONNECTING_TIMEOUT and leaves
                // mPreviousWifiConfiguration as it is.
                if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                    connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING_TIMEOUT);
                    reconnectToPreviousNetwork();
                } else {
                    onboardingStateChanged(null, OnboardingState.CONNECTING_TIMEOUT);
                    mOnboardingDeviceID = null;
                }

                mTargetConnectOnboardee = null;
            }
        }
    };

    /**
     * Fires DEVICE_DISCOVER_TIMEOUT after the join if no connected onboardee was set and
     * onboarding was not finished in the meantime.
     */
    private final Runnable mDeviceDiscoverTimeoutRunnable = new Runnable() {
        public void run() {
            Log.e(TAG, "[DeviceDiscoverTimeout]");
            
            if (mConnectingOnboardee == null) {
        	Log.e(TAG, "[DeviceDiscoverTimeout] null connecting target");
            } else {
                if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                    connectionStateChanged(mConnectingOnboardee, ConnectionState.DISCOVERING_DEVICE_TIMEOUT);
                    reconnectToPreviousNetwork();
                } else {
                    // finishOnboarding(true) posts WAITING_TIMEOUT, or WIFI_OFF if the radio is
                    // off, and already clears mConnectingOnboardee and the device id.
                    finishOnboarding(true);
                }

                mConnectingOnboardee = null;
            }
        }
    };

    /**
     * Runs the periodic scan started by startOnboardingScan; results arrive later through the
     * receiver's scan-results branch.
     */
    private final Runnable mScanWifiRunnable = new Runnable() {
        public void run() {
            // Checking mScan lets the loop end by itself if the flag is cleared while a run is
            // still queued.
            if (mScan) {
                mWifiManager.startScan();
                mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
            }
        }
    };

    /**
     * The handler comes from playerManager, so playerManager must be non-null and already have its
     * handler when this runs.
     */
    OnboardingManager(Context context, WifiManager wifiManager, PlayerManager playerManager) {
        mContext = context;
        mWifiManager = wifiManager;
        mPlayerManager = playerManager;
        mOnboardeesMap = new ConcurrentHashMap<String, IOnboardee>();
        mHandler = mPlayerManager.getHandler();
    }

    /**
     * Returns null until the three-argument overload has run at least once.
     */
    static OnboardingManager getInstance() {
        return sInstance;
    }
    
    /**
     * The first call creates the instance; later calls return it and ignore their arguments.
     */
    static OnboardingManager getInstance(Context context, WifiManager wifiManager, PlayerManager playerManager) {
        synchronized (OnboardingManager.class) {
            if (sInstance == null) {
                sInstance = new OnboardingManager(context, wifiManager, playerManager);
            }
            
            return sInstance;
	}
    }

    /**
     * Returns (valid, isHex) for a WEP key by length: 5, 13, 16 or 29 characters are ASCII keys
     * with any content; 10, 26, 32 or 58 are valid only if all hex. For example, "abcde" gives
     * (true, false), "0123456789" gives (true, true), and the 10-character "passwords1" breaks out
     * to (false, false). password must be non-null.
     */
    private Pair<Boolean, Boolean> checkWEP(String password) {
        int strlen = password.length();
        
        switch(strlen) {
        case 5:
        case 13:
        case 16:
        case 29:
            return new Pair(true, false);
            
        case 10:
        case 26:
        case 32:
        case 58:
            if (password.matches(HEX_PATTERN)) {
                return new Pair(true, true);
            }
            break;
        }
        
        return new Pair(false, false);
    }

    /**
     * Returns the first saved configuration whose unquoted SSID equals name, or null for a null or
     * empty name, a null list, or no match.
     */
    private WifiConfiguration findConfiguration(String name) {
        WifiConfiguration network = null;

	if ((name != null) && !name.isEmpty()) {
            List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        
            if (configuredNetworks != null) {
                for (WifiConfiguration net : configuredNetworks) {
                    String ssid = stripSSIDQuotes(net.SSID);
                    if (name.equals(ssid)) {
                        network = net;
                        break;
                    }
                }
            }
	}
	
        return network;
    }

    /**
     * Disconnects and re-enables the recorded network with others disabled; on Lollipop and later
     * it waits 500 ms on the calling thread and enables again, earlier versions call reconnect
     * instead. mPreviousWifiConfiguration is cleared even when there was nothing to restore.
     */
    private void reconnectToPreviousNetwork() {
        Log.d(TAG, "[reconnectToPreviousNetwork]");
        
        if (mPreviousWifiConfiguration != null) {
            mWifiManager.disconnect();
            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID);
           
            boolean status = mWifiManager.enableNetwork(mPreviousWifiConfiguration.networkId, true);
            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID + " enable status=" + status);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // An InterruptedException only ends the wait early; the second enable still
                    // runs.
                    Thread.sleep(500);			
                }
                catch (Exception ee) {
                }

                status = mWifiManager.enableNetwork(mPreviousWifiConfiguration.networkId, true);
                Log.d(TAG, "[reconnectToPreviousNetwork] enableNetwork again networkID=" + mPreviousWifiConfiguration.networkId + " [true] status=" + status);
            }
            else {
                status = mWifiManager.reconnect();
                Log.d(TAG, "[reconnectToPreviousNetwork] reconnect networkID=" + mPreviousWifiConfiguration.networkId + " status=" + status);
            }
        }

        mPreviousWifiConfiguration = null;
    }

    /**
     * Removes one pair of surrounding double quotes: "\"Home\"" becomes "Home". Null is returned
     * as null, and a string of length 2 or less, such as "\"\"", is returned unchanged.
     */
    private String stripSSIDQuotes(String name) {
        String ssid = name;

        if ((ssid != null) && (ssid.length() > 2) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        return ssid;
    }

    /**
     * Returns NONE when this onboardee is already in flight or connected, CONNECTION_IN_PROGRESS
     * when another one is, INVALID_OBJECT for null or a missing SSID, and NETWORK when Wi-Fi is
     * off or the configuration cannot be written.
     */
    Error connect(IOnboardee onboardee, String password) {
        if (onboardee == null) {
            return Error.INVALID_OBJECT;
        }
        
        // Only one join can be pending at a time.
        if ((mTargetConnectOnboardee != null) || (mConnectingOnboardee != null)) {
            if (((mTargetConnectOnboardee != null) && mTargetConnectOnboardee.equals(onboardee)) ||
                ((mConnectingOnboardee != null) && mConnectingOnboardee.equals(onboardee))) {
                // A repeated request for the same onboardee counts as success and posts nothing
                // new.
                return Error.NONE;
            }

            // ONBOARD_AP callers also get CONNECTING_ERROR posted on each error path; SOFT_AP
            // callers only get the return value.
            if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
            }

            return Error.CONNECTION_IN_PROGRESS;
        }

        // Asking again for the connected onboardee just re-posts CONNECTED.
        if (mConnectedOnboardee != null) {
            if (mConnectedOnboardee.equals(onboardee)) {
                connectionStateChanged(onboardee, ConnectionState.CONNECTED);
                return Error.NONE;
            }
            
            // Clearing first means the reconnectToPreviousNetwork inside disconnect finds nothing
            // to restore, so the phone is not moved back to the old network right before joining
            // the new one.
            mPreviousWifiConfiguration = null;
            disconnect(mConnectedOnboardee);
        }
        
        ScanInfo scanInfo = onboardee.getScanInfo();
        if ((scanInfo == null) || (scanInfo.SSID == null) || scanInfo.SSID.isEmpty()) {
            if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
            }

            return Error.INVALID_OBJECT;
        }

        if (!mWifiManager.isWifiEnabled()) {
            if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
            }

            return Error.NETWORK;
        }
        
        // From here the target is set, so every failure below must clear it again.
        mTargetConnectOnboardee = onboardee;

        if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
            connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING);
        } else {
            onboardingStateChanged(null, OnboardingState.CONNECTING_TO_NETWORK);
        }
        
        mPreviousWifiConfiguration = null;

        // remember the current network so it can be restored later
        int nID = -1;
        // The network id is only looked up when the receiver has seen a connection; otherwise nID
        // stays -1 and the loop below records nothing.
        if (mCurrentSSID != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            nID = wifiInfo.getNetworkId();
        }
        
        List<WifiConfiguration> list= mWifiManager.getConfiguredNetworks();
        
        for (WifiConfiguration i : list) {
            if (nID >= 0 && i.networkId == nID) {
                mPreviousWifiConfiguration = i;
                break;
            }
        }

        // Writes, saves and enables the configuration, and starts the enable retry loop on
        // success.
        boolean status = connectScanInfo(scanInfo, password);

        if (!status) {
            if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                // Wi-Fi state is read again to tell a radio switched off meanwhile from any other
                // failure.
                connectionStateChanged(mTargetConnectOnboardee, mWifiManager.isWifiEnabled() ? ConnectionState.CONNECTING_ERROR : ConnectionState.WIFI_OFF);
            } else {
                onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.CONNECTING_ERROR : OnboardingState.WIFI_OFF);
                mOnboardingDeviceID = null;
            }

            mTargetConnectOnboardee = null;
            return Error.NETWORK;
        }

        // The join timeout is armed only after success; the enable retries are already running by
        // now.
        mHandler.postDelayed(mConnectOnboardeeTimeoutRunnable, ONBOARD_CONNECT_TIMEOUT);        

        return Error.NONE;
    }

    /**
     * Returns false, having enabled nothing, when Wi-Fi is off, the SSID is missing, a WEP key is
     * invalid, add or update fails, or the saved configuration cannot be found afterwards; returns
     * true after enabling the network. It blocks the calling thread for about 1 s.
     */
    boolean connectScanInfo(ScanInfo scanInfo, String password) {
        boolean status;
        
        if (!mWifiManager.isWifiEnabled() ||
            (scanInfo == null) ||
            (scanInfo.SSID == null) ||
            scanInfo.SSID.isEmpty()) {
            return false;
        }

        Log.e(TAG, "[connectScanInfo] scanInfo SSID=" + scanInfo.SSID);

        boolean update = false;
        WifiConfiguration wifiConfig = findConfiguration(scanInfo.SSID);
        // Before Lollipop an existing entry is removed and rebuilt from scratch; from Lollipop on
        // it is changed in place and updated, keeping its networkId.
        if (wifiConfig != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                status = mWifiManager.removeNetwork(wifiConfig.networkId);
                Log.d(TAG, "[connectScanInfo] removeNetwork status=" + status);

                status = mWifiManager.saveConfiguration();
                Log.d(TAG, "[connectScanInfo] save configuration status=" + status);

                wifiConfig = new WifiConfiguration();
            }			
            else {
                update = true;
            }
        } else {
            wifiConfig = new WifiConfiguration();
        }
        
        // WifiConfiguration expects the SSID wrapped in double quotes.
        wifiConfig.SSID = "\"" + scanInfo.SSID + "\"";
        wifiConfig.hiddenSSID = scanInfo.isHiddenNetwork;

        switch(scanInfo.authType) {
        case OPEN:
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            break;
            
        case WEP:
            Pair verfied = checkWEP(password);
            
            // An invalid WEP key returns before anything is added or updated.
            if (!(boolean) verfied.first) {
                Log.e(TAG, "[connectScanInfo] auth type = WEP: password invalid length or charecters");
                return false;
            }

            Log.i(TAG, "[connectScanInfo] [WEP] using " + (((boolean) verfied.second) ? "HEX" : "ASCII"));

            // ASCII keys are stored quoted and hex keys raw, so "abcde" becomes "\"abcde\"" and
            // "0123456789" stays as it is.
            if (!(boolean)verfied.second) {
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
            } else {
                wifiConfig.wepKeys[0] = password;
            }
            
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.wepTxKeyIndex = 0;
            break;
            
        case WPA_AUTO:
        case WPA_TKIP:
        case WPA_CCMP:
        case WPA2_AUTO:
        case WPA2_TKIP:
        case WPA2_CCMP:
            // Exactly 64 hex characters are taken as a raw key; anything else, such as
            // "secretpass12", is stored as a quoted passphrase. password must be non-null.
            if ((password.length() == 64) && password.matches(HEX_PATTERN)) {
                wifiConfig.preSharedKey = password;
            } else {
                wifiConfig.preSharedKey = "\"" + password + "\"";
            }

            wifiConfig.priority = 40;
            wifiConfig.status = WifiConfiguration.Status.ENABLED;

            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            break;
        }
        
        int netId = -1;
        
        if (update) {
            // on M and later, fall back to the existing network id when the update is rejected
            int updateID = mWifiManager.updateNetwork(wifiConfig);			
            // On M and later a negative update result is replaced with the existing entry's id, so
            // the flow carries on with that network.
            if ((updateID < 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                updateID = wifiConfig.networkId;
            }
            
            netId = updateID;
            Log.d(TAG, "[connectScanInfo] update network SSID=" + scanInfo.SSID + " networkid=" + updateID);
        }
        else {
            netId = mWifiManager.addNetwork(wifiConfig);
            Log.d(TAG, "[connectScanInfo] add network SSID=" + scanInfo.SSID + " networkid=" + netId);
        }
        
        // A negative id means the add or update failed.
        if (netId < 0) {
            Log.e(TAG, "[connectScanInfo] networkId < 0");
            return false;
        }

        mWifiManager.saveConfiguration();

        // The lookup only confirms the saved network now exists; netId is still what gets enabled
        // below.
        wifiConfig = findConfiguration(scanInfo.SSID);
        
        if (wifiConfig == null) {
            Log.e(TAG, "[connectScanInfo] null wifi configuration");
            return false;
        }

        // Lollipop and later: disconnect, enable exclusively, wait 1 s and enable again. Earlier
        // versions follow the longer sequence below, ending with reconnect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status = mWifiManager.disconnect();
            Log.d(TAG, "[connectScanInfo] lollipop disconnect status=" + status);

            status = mWifiManager.enableNetwork(netId, true);
            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork networkID=" + netId + " [true] status=" + status);

            try {
                Thread.sleep(1000);			
            }
            catch (Exception e) {
            }

            status = mWifiManager.enableNetwork(netId, true);
            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork again networkID=" + netId + " [true] status=" + status);
        }
        else {
            WifiInfo wInfo = mWifiManager.getConnectionInfo();		
            if (wInfo.getSupplicantState() == SupplicantState.DISCONNECTED) {
                status = mWifiManager.disconnect();
                Log.d(TAG, "[connectScanInfo] supplicant is disconnect status=" + status);
            }
		
            // The network is enabled without disabling others first, then the phone disconnects
            // and the network is enabled exclusively.
            status = mWifiManager.enableNetwork(netId, false);
            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + netId + " [false] status=" + status);

            status = mWifiManager.disconnect();
            Log.d(TAG, "[connectScanInfo] disconnect status=" + status);

            status = mWifiManager.enableNetwork(netId, true);
            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + netId + " [true] status=" + status);

            try {
                Thread.sleep(1000);			
            }
            catch (Exception e) {
            }

            status = mWifiManager.enableNetwork(netId, true);
            Log.d(TAG, "[connectScanInfo] enableNetwork again networkID=" + netId + " [true] status=" + status);

            status = mWifiManager.reconnect();
            Log.d(TAG, "[connectScanInfo] reconnect networkID=" + netId + " status=" + status);
        }

        // Starts the retry loop; connect arms the overall join timeout only after this returns
        // true.
        mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);

        return true;
    }

    /**
     * Posting rather than calling means the listener runs on the handler's thread after the
     * current method returns.
     */
    void connectionStateChanged(IOnboardee onboardee, ConnectionState state) {
        mHandler.post(new ConnectionStateRunnable(onboardee, state));
    }

    /**
     * Returns NOT_CONNECTED if the onboardee reports it is not connected; otherwise it disconnects
     * Wi-Fi and restores the recorded previous network, if any. mConnectedOnboardee itself is
     * cleared later, by the receiver, once the link is gone. onboardee must be non-null.
     */
    Error disconnect(IOnboardee onboardee) {
        if (!onboardee.isConnected()) {
            return Error.NOT_CONNECTED;
        }
        
        mWifiManager.disconnect();
        reconnectToPreviousNetwork();
        return Error.NONE;
    }

    /**
     * true reports a waiting timeout, or WIFI_OFF if the radio is off; false cancels all three
     * timers and posts ONBOARDED with the current device id. Both clear the connecting onboardee
     * and device id, and neither touches mPreviousWifiConfiguration.
     */
    void finishOnboarding(boolean timeout) {
        if (timeout) {
            onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.WAITING_TIMEOUT : OnboardingState.WIFI_OFF);
        } else {
            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
            mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
            mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);

            onboardingStateChanged(mOnboardingDeviceID, OnboardingState.ONBOARDED);
        }

        mConnectingOnboardee = null;
        mOnboardingDeviceID = null;
    }

    Context getContext() {
        return mContext;
    }

    String getCurrentSSID() {
        return mCurrentSSID;
    }

    String getOnboardingDeviceID() {
        return mOnboardingDeviceID;
    }

    WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Compares with equals against the connected onboardee; null never matches because of the null
     * check.
     */
    boolean isConnected(IOnboardee onboardee) {
        return ((mConnectedOnboardee != null) && mConnectedOnboardee.equals(onboardee)) ? true : false;
    }

    /**
     * True while any of target, connecting or connected is set.
     */
    boolean isInConnection() {
        return ((mTargetConnectOnboardee == null) && (mConnectingOnboardee == null) && (mConnectedOnboardee == null)) ? false : true;
    }

    /**
     * Also counts a pending device id and an active onboarding scan.
     */
    boolean isOnboarding() {
        return (isInConnection() || isOnboardingInProgress() || mScan) ? true : false;
    }

    boolean isOnboardingInProgress() {
        return (mOnboardingDeviceID != null) ? true : false;
    }

    void onboardingStateChanged(String deviceID, OnboardingState state) {
        mHandler.post(new OnboardingStateRunnable(deviceID, state));
    }

    /**
     * A non-null onboardee posts CONNECTED; null posts DISCONNECTED or WIFI_OFF for the previous
     * one, or nothing if none was connected. Both clear the connecting stage and cancel the
     * discovery timeout.
     */
    void setConnectedOnboardee(IOnboardee onboardee) {
        if (onboardee != null) {
            connectionStateChanged(onboardee, ConnectionState.CONNECTED);
        } else if (mConnectedOnboardee != null) {
            connectionStateChanged(mConnectedOnboardee, mWifiManager.isWifiEnabled() ? ConnectionState.DISCONNECTED : ConnectionState.WIFI_OFF);            
        }

        mConnectingOnboardee = null;
        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);
        mConnectedOnboardee = onboardee;
    }

    void setOnboardingDeviceID(String deviceID) {
        mOnboardingDeviceID = deviceID;
    }

    /**
     * Registers the receiver once; further calls do nothing while mWifiReceiver is set.
     */
    void start() {
        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
        }
    }

    /**
     * Scans once right away, then every WIFI_SCAN_TIMEOUT through mScanWifiRunnable until
     * stopOnboardingScan.
     */
    void startOnboardingScan() {
        mScan = true;
        mWifiManager.startScan();
        mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
    }

    /**
     * Stops scanning, drops every onboardee from PlayerManager and the map, unregisters the
     * receiver and clears all stage fields. Retry and timeout runnables still queued on the
     * handler then find null fields and post no state.
     */
    void stop() {
        stopOnboardingScan();
        
        for (IOnboardee onboardee : mOnboardeesMap.values()) {
            mPlayerManager.removeOnboardee(onboardee);
        }

        mOnboardeesMap.clear();
        
        if (mWifiReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored here.
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        mWifiReceiver = null;
        
        mTargetConnectOnboardee = null;
        mConnectingOnboardee = null;
        mConnectedOnboardee = null;
        mOnboardingDeviceID = null;
    }

    /**
     * Known onboardees stay in the map; while the receiver is registered, it still prunes those
     * whose access points vanish.
     */
    void stopOnboardingScan() {
        mScan = false;
        mHandler.removeCallbacks(mScanWifiRunnable);
    }
}
