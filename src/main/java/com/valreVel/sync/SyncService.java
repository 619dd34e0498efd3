/*
 * Runs a background service that hosts a local HTTP server on a fixed port, advertises it over
 * DNS-SD with jmDNS service info, and tracks sync sessions that remote peers drive through that
 * server. Start intents carry the passcode hash, auth token and device name; handleIntent stores
 * them, registers broadcast receivers once, and posts START_SERVER to a dedicated handler thread,
 * which runs every start, stop, wakeup, TXT-record update and finish step one at a time. The HTTP
 * handlers call back into the service: onRequestStart and onRequestEnd hold the wake and Wi-Fi
 * locks around requests, onSyncStart opens a session, and stopSync closes it. A ping timer ends a
 * session after 60 seconds without a reset, and a user cancel ends it 10 seconds after the
 * request. Sync state is shared between the HTTP threads, the timers and the handler thread; the
 * cancel timer is guarded by stateLock and the other two timers by their own monitors.
 */
package com.valreVel.sync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import android.support.v4.app.NotificationCompat;

import com.valreVel.cloudPlayer.HomeActivity;
import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.cloudPlayer.R;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;

import javax.jmdns.ServiceInfo;

import unnamed.AppSettings;
import unnamed.BonjourManager;
import unnamed.CollectionUtils2;
import unnamed.CryptoUtils;
import unnamed.Prefs;
import unnamed.PathInfo;
import unnamed.SystemUtils;

/**
 * Implements the media scanner client so that its own mediaScanner connection reports back through
 * onScanCompleted for each file passed to scanFile.
 */
public class SyncService extends Service implements MediaScannerConnection.MediaScannerConnectionClient {
    // keys for passing parameters in a launch intent
    final static String DEVICE_NAME_KEY = "device_name";
    final static String PASSCODE_HASH_KEY = "passcode_hash";
    final static String AUTH_TOKEN_KEY = "auth_token";

    /**
     * Only the presence of this extra matters; any start intent that has it is treated as a cancel
     * request and carries no other data.
     */
    final static String CANCEL_KEY = "cancel_sync";

    /**
     * DNS-SD service type under which the server is advertised; the instance name comes from
     * serviceName, which is derived from the device serial.
     */
    final static String SERVICE_NAME = "_dntp._tcp.local.";
    /**
     * The listener socket binds to this port and the advertised ServiceInfo uses the same one, so
     * the two must stay equal.
     */
    final static int SERVICE_PORT = 9968;

    /**
     * Static, so it outlives individual service instances; it is set when the class loads, can be
     * moved by resetStartTime, and is reported to peers by getStartTime.
     */
    private static long serviceStartMillis = System.currentTimeMillis();

    // internal handler commands
    final static int START_SERVER = 0;
    final static int STOP_SERVER = 1;
    final static int WAKEUP_SERVER = 2;
    final static int UPDATE_TXTRECORDS = 3;
    final static int FINISH_SELF = 4;
    final static int NUDGE_JMDNS= 5;

    /**
     * Set before launchServer runs, so a second START_SERVER only refreshes the TXT records;
     * stopServer clears it, including after a failed launch.
     */
    private volatile boolean serverRunning = false;
    private volatile RequestListenerThread listenerThread = null;
    private volatile ServiceInfo serviceInfo = null;

    private String serviceName = null;
    private String deviceName = null;
    /**
     * Zero means the name has not changed since this instance received its first start intent, and
     * getDeviceNameTime then returns null.
     */
    private long deviceNameChangedMillis = 0;
    private String passcodeHash = null;
    /**
     * Stamped when either the passcode hash or the auth token changes, so peers see both kinds of
     * change as one passcode update time.
     */
    private long passcodeChangedMillis = 0;
    /** Wrong passcodes in a row since the last login or passcode change (AuthCmdLOGIN). */
    int failedLogins = 0;
    private String authToken = null;
    /**
     * Zero means no cancel is pending. onSyncStart resets it to zero, which makes getCancelTime
     * return null even if cancelledSyncId still holds an old id.
     */
    private long cancelMillis = 0;
    private String cancelledSyncId = null;


    /**
     * Holds the single pending ping-timeout task; resetPingTimeout replaces it, and its timer's
     * monitor guards the swap.
     */
    private TimerTask pingTimeoutTask = null;
    private Timer pingTimer = null;

    /**
     * Pending task that releases the locks 10 seconds after the last request outside a sync; a new
     * request cancels it under the lockTimer monitor.
     */
    private TimerTask lockReleaseTask = null;
    private Timer lockTimer = null;

    // mutex to protect objects used by state change e.g. sync start/stop
    // to prevent race conditions
    // currently used to protect cancelTask and cancelTimer
    private Object stateLock = new Object();

    // sync-specific
    private TimerTask cancelTask = null;
    private Timer cancelTimer = null;
    /**
     * True from onSyncStart until stopSync completes. While it is set, the per-request lock
     * handling is skipped because the session already holds the locks.
     */
    private boolean syncActive = false;
    private String currentSyncId = null;
    /**
     * Counts only files whose transaction id matches currentSyncId; it is reset on sync start and
     * on stop.
     */
    private int syncedFileCount = 0;
    /**
     * Fraction from 0 to 1 taken from the battery broadcast. It stays 0 until the first broadcast
     * arrives, so isBatteryLow reports true until then.
     */
    private float batteryLevel = 0.0f;
    private boolean pluggedIn = false;

    private PendingIntent wakeupIntent;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private MediaScannerConnection mediaScanner;

    private HandlerThread handlerThread;
    private SyncHandler syncHandler;
    private ReentrantLock serverLock = null;
    /**
     * Set when the screen turns off during a sync and the locks are cycled; stopSync clears it.
     */
    private volatile boolean stoppedByScreenOff = false;
    /**
     * Guards against registering eventReceiver more than once, since handleIntent runs for every
     * start intent.
     */
    private boolean receiverRegistered = false;

    /**
     * Returns Build.MODEL, read under the class monitor.
     */
    public static String deviceModel(Context context, boolean colonsAllowed) {
        String model;
        synchronized(SyncService.class) {
            model = Build.MODEL;
        }
        return model;
    }

    public static void resetStartTime() {
        serviceStartMillis = System.currentTimeMillis();
    }

    /**
     * Builds the start intent with all three extras that handleIntent expects; an intent missing
     * the passcode hash or the device name makes the service stop itself.
     */
    public static void startSyncService(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(SyncService.DEVICE_NAME_KEY, deviceModel(context, true));
        intent.putExtra(SyncService.PASSCODE_HASH_KEY, AuthUtils.getEncodedPasscode(context));
        intent.putExtra(SyncService.AUTH_TOKEN_KEY, AuthUtils.getToken(context));
        context.startService(intent);
    }

    /**
     * Runs on the main thread for every start. A null intent is what a sticky restart delivers, so
     * the service sends itself a fresh intent built from the stored credentials instead of running
     * without them.
     */
    private void handleIntent(Intent intent, int startId) {
        if (intent == null) {
            Log.e("SyncService", "Starting with null Intent, restarting service");
            SyncService.startSyncService(getApplicationContext());
            return;
        }

        if (intent.hasExtra(CANCEL_KEY)) {
            requestCancel();
            return;
        }

        // Both the hash and the name are required; the token is read without a check, so a missing
        // token simply becomes null.
        if (intent.hasExtra(PASSCODE_HASH_KEY) &&
            intent.hasExtra(DEVICE_NAME_KEY)) {

            String newHash = intent.getStringExtra(PASSCODE_HASH_KEY);
            // The first value seen only initializes the field. A later, different value stamps the
            // change time and clears failedLogins, so an old run of wrong passcodes does not carry
            // over to the new one.
            if (passcodeHash == null)
                passcodeHash = newHash;
            else if (!passcodeHash.equals(newHash)) {
                passcodeChangedMillis = System.currentTimeMillis();
                passcodeHash = newHash;
                failedLogins = 0;
            }

            String newToken = intent.getStringExtra(AUTH_TOKEN_KEY);
            // A token change stamps passcodeChangedMillis too, but unlike a hash change it leaves
            // failedLogins as they are.
            if (authToken == null)
                authToken = newToken;
            else if (!authToken.equals(newToken)) {
                passcodeChangedMillis = System.currentTimeMillis();
                authToken = newToken;
            }

            String newDeviceName = intent.getStringExtra(DEVICE_NAME_KEY);
            Log.d("SyncService", "device name is now: " + newDeviceName);
            if (deviceName == null)
                deviceName = newDeviceName;
            else if (!deviceName.equals(newDeviceName)) {
                Log.d("SyncService", "device name is now: " + newDeviceName);
                Log.d("SyncService", "mServiceInfo: " + this.serviceInfo);

                deviceNameChangedMillis = System.currentTimeMillis();
                deviceName = newDeviceName;
                // Re-advertising is only needed once the service is published; before that,
                // launchServer builds its records from the new deviceName anyway.
                if (serviceInfo != null)
                    syncHandler.sendEmptyMessage(UPDATE_TXTRECORDS);
            }

            if (!receiverRegistered) {
                IntentFilter connectionEventFilters = new IntentFilter();
                connectionEventFilters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                connectionEventFilters.addAction("com.valreVel.intent.action.SYNC_WAKEUP");
                connectionEventFilters.addAction(Intent.ACTION_BATTERY_CHANGED);
                connectionEventFilters.addAction(Intent.ACTION_SCREEN_OFF);
                connectionEventFilters.addAction(Intent.ACTION_SCREEN_ON);
                connectionEventFilters.addAction("com.valreVel.intent.action.NUDGE_JMDNS");

                // A high priority puts this receiver near the front for ordered broadcasts of
                // these actions.
                connectionEventFilters.setPriority(Integer.MAX_VALUE - 1);

                registerReceiver(eventReceiver, connectionEventFilters);
                receiverRegistered = true;

                // Media mount and eject broadcasts carry a file URI, so this second filter needs
                // the "file" data scheme to match them; the same receiver serves both filters.
                connectionEventFilters = new IntentFilter();
                connectionEventFilters.addAction(Intent.ACTION_MEDIA_EJECT);
                connectionEventFilters.addAction(Intent.ACTION_MEDIA_MOUNTED);
                connectionEventFilters.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                connectionEventFilters.addDataScheme("file");

                registerReceiver(eventReceiver, connectionEventFilters);
            }

            // Posted for every valid start intent; when the server is already running this only
            // refreshes the TXT records.
            syncHandler.sendEmptyMessage(START_SERVER);

        } else {
            Log.e("SyncService", "missing intent data... aborting.");
            stopSelf();
        }
    }

    @SuppressLint("NewApi")
    private void setForegroundMode(boolean fg) {
        if (!fg)
            stopForeground(true);
        else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "general");
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(false);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setSmallIcon(R.drawable.airsync_icon);
            mBuilder.setCategory("transport");
            mBuilder.setPriority(1);

            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent syncIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
            mBuilder.setContentIntent(syncIntent);
            mBuilder.setContentTitle("valreVel Player");
            mBuilder.setContentText("AirSync in progress");

            startForeground(323, mBuilder.build());
        }
    }

    /**
     * A running server takes the new passcode and token through a new start intent; its pings then
     * report the change as PasscodeUpdateTime.
     */
    static void onCredentialsCleared(Context context) {
        if (AppSettings.isAirSyncEnabled(context))
            startSyncService(context);
    }

    /**
     * Triggers onDestroy, which queues the server stop and the handler shutdown.
     */
    public static void stopSyncService(Context context) {
        context.stopService(new Intent(context, SyncService.class));
    }

    /**
     * The timestamp is the same cancelMillis that getCancelTime reports to the peer, so local
     * listeners and the remote side see the same moment.
     */
    private void broadcastSyncCanceled() {
        Intent intent = new Intent("com.valreVel.intent.action.SYNC_CANCELED");
        intent.putExtra("cancelTimestamp", cancelMillis);
        sendBroadcast(intent);
    }

    /**
     * The first request records the time and the sync being cancelled and delays stopSync by 10
     * seconds, which leaves the peer time to read the cancel through getCancelTime. Further
     * requests before the stop only rebroadcast. stopSync clears cancelTask, so the next sync can
     * be cancelled again.
     */
    private void requestCancel() {
        synchronized (stateLock) {
            if (cancelTask == null) {
                Log.d("SyncService", "user requested sync cancel");
                cancelMillis = System.currentTimeMillis();
                cancelledSyncId = currentSyncId;
                cancelTask = new TimerTask() {
                    @Override public void run() {
                        stopSync();
                    }
                };

                if (cancelTimer == null)
                    cancelTimer = new Timer();

                cancelTimer.schedule(cancelTask, 10000);
                broadcastSyncCanceled();
            } else {
                // cancel already pending, broadcast it again
                broadcastSyncCanceled();
            }
        }
    }

    /**
     * Ringing and off-hook both count as in a call; idle, or no telephony service at all, counts
     * as not in a call.
     */
    private boolean isInCall() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr != null) {
            int devicePhoneState = phoneMgr.getCallState();
            if ((devicePhoneState == TelephonyManager.CALL_STATE_RINGING) ||
                (devicePhoneState == TelephonyManager.CALL_STATE_OFFHOOK))
            return true;
        }

        return false;
    }

    /**
     * Runs only on the handler thread, so checking and setting serverRunning cannot interleave
     * with stopServer.
     */
    private void startServer() {
        if (serverRunning)
            updateTxtRecords();
        else {
            serverRunning = true;
            try {
                launchServer();
            } catch (Exception e) {
                Log.e("SyncService", "startServer", e);
                // Undoes whatever part of the launch has already run and resets serverRunning, so
                // a later START_SERVER retries from scratch.
                stopServer();
            }
        }
    }

    /**
     * Maps URL prefixes to command handlers and puts the service into the HTTP context, which is
     * how the handlers reach the callbacks below. It then starts the listener, advertises the
     * service, schedules the wakeup alarm and disables Wi-Fi sleep.
     */
    private void launchServer() throws IOException {
        Log.d("SyncService", "starting sync server");
        HttpRequestHandlerRegistry m = new HttpRequestHandlerRegistry();
        m.register("/device/*", new CommandHandler("DeviceCmd"));
        m.register("/auth/*", new CommandHandler("AuthCmd"));
        m.register("/fs/*", new CommandHandler("FileSystemCmd"));
        m.register("/sync/*", new CommandHandler("SyncCmd"));
        m.register("/ping", new PingHandler());
        HttpContext context = new BasicHttpContext();
        context.setAttribute("service", this);
        serverLock = new ReentrantLock();

        try {
            // A BindException gets one retry after 5 seconds. A second BindException, or an
            // interrupt during the wait, propagates to startServer, which tears the server down.
            listenerThread = new RequestListenerThread(SERVICE_PORT, m, context);
        } catch (BindException e) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                throw e;
            }

            listenerThread = new RequestListenerThread(SERVICE_PORT, m, context);
        }

        // Non-daemon, so the listener thread does not stop just because the other threads have
        // finished.
        listenerThread.setDaemon(false);
        listenerThread.start();
        final Hashtable<String, String> local_txt = buildTxtRecords();
        // Computed once per service instance from the serial number in the TXT records, so
        // restarts of the server keep the same instance name.
        if (serviceName == null)
            serviceName = CryptoUtils.digestBase64(local_txt.get("SerialNumber").getBytes(), 3);
        // The new info is registered before the old one is dropped, and the old one is
        // unregistered only if it differs, so an unchanged advertisement is never removed.
        final ServiceInfo oldInfo = serviceInfo;

        Log.d("SyncService", "Creating new service info");
        serviceInfo = ServiceInfo.create(SERVICE_NAME, serviceName, SERVICE_PORT, 0, 0, local_txt);
        BonjourManager.getInstance(this).registerService(serviceInfo);

        if (oldInfo != null && !serviceInfo.equals(oldInfo)) {
            Log.d("SyncService", "Unregistering old service");
            BonjourManager.getInstance(this).unregisterService(oldInfo);
        }

        final Intent wakeupIntent = new Intent("com.valreVel.intent.action.SYNC_WAKEUP");

        this.wakeupIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, wakeupIntent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Fires the SYNC_WAKEUP broadcast about every 6 hours of elapsed realtime, the first time
        // 6 hours from now, and wakes the device to do it. The receiver turns it into
        // WAKEUP_SERVER, which holds the locks for 20 seconds.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                               SystemClock.elapsedRealtime() + 6 * AlarmManager.INTERVAL_HOUR,
                               6 * AlarmManager.INTERVAL_HOUR,
                               this.wakeupIntent);

        // keep Wi-Fi from sleeping while the server runs
        try {
            // The current policy is saved to prefs before it is set to never sleep, and stopServer
            // writes that value back. If reading fails, nothing is saved and the restore writes
            // the last saved value, or 0 if none was ever saved.
            int sleepPolicy = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
            Prefs.putInt(this, "wifi_sleep_policy", sleepPolicy);
            Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
        } catch (Exception e) {
            // for some reason we can't disable WiFi sleep
            Log.e("SyncService", "failed to set WiFi sleep policy", e);
        }
    }

    /**
     * Tears down in order: the alarm, the advertisement, any active sync (which releases the locks
     * and broadcasts the stop), the listener, the three timers, and finally the Wi-Fi policy.
     */
    private void stopServer() {
        Log.d("SyncService", "stopping sync server");

        if (wakeupIntent != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(wakeupIntent);
            wakeupIntent = null;
        }

        if (serviceInfo != null)
            BonjourManager.getInstance(this).unregisterService(serviceInfo);

        // stopSync may only mark the stop as pending while the database file is being written; the
        // stop then completes later in onDatabaseWritten.
        if (syncActive)
            stopSync();

        if (listenerThread != null) {
            try {
                // Interrupting first wakes the thread if it is blocked. Whatever happens, the
                // reference is dropped so the next launch creates a new listener.
                listenerThread.interrupt();
                listenerThread.shutdown();
            } catch (Exception e) {
                Log.e("SyncService", "failed to terminate listener thread");
            } finally {
                listenerThread = null;
            }
        }

        // A cancelled Timer cannot take new tasks, so the fields are nulled and the next
        // onRequestEnd or resetPingTimeout creates fresh timers.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }

        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        // Taken under stateLock because requestCancel creates and uses this timer on another
        // thread.
        synchronized (stateLock) {
            if (cancelTimer != null) {
                cancelTimer.cancel();
                cancelTimer = null;
            }
        }

        // restore WiFi policy
        try {
            int sleepPolicy = Prefs.getInt(this, "wifi_sleep_policy", 0);
            Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, sleepPolicy);
        } catch (Exception e) {
            Log.e("SyncService", "failed to restore WiFi sleep policy", e);
        }

        serverRunning = false;
        setForegroundMode(false);
        Log.d("SyncService", "Stopped");
    }

    /**
     * Rebuilds the records from current values such as deviceName and pushes them into the already
     * registered serviceInfo, which launchServer must have created.
     */
    private void updateTxtRecords() {
        Hashtable<String, String> local_txt = buildTxtRecords();
        try {
            Log.d("SyncService", "Updating " + serviceInfo);
            serviceInfo.setText(local_txt);
        } catch (IllegalStateException e) {
            Log.e("SyncService", "ZeroConf update txt records error", e);
        }
    }

    /**
     * Both locks are not reference-counted, so the isHeld checks only skip redundant calls and a
     * single release frees each lock.
     */
    private void acquireLocks() {
        if (!wakeLock.isHeld())
            wakeLock.acquire();

        if (!wifiLock.isHeld())
            wifiLock.acquire();
    }

    private void releaseLocks() {
        if (wifiLock.isHeld())
            wifiLock.release();

        if (wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Runs on the handler thread and blocks it for 20 seconds, so commands queued meanwhile wait.
     * It is skipped during a sync because the session already holds the locks.
     */
    private void wakeUp() {
        if (syncActive)
            return;

        acquireLocks();

        try {
            Thread.sleep(20000);
        } catch (InterruptedException ex) {
            Log.d("SyncService", "wakeup sleep", ex);
        }

        releaseLocks();
    }

    /**
     * Set while the exact file "MediaDatabase.sqlite3.new" is being written. While it is set,
     * stopSync only records stopPending, and the stop runs when the write ends.
     */
    private boolean databaseWriting = false;
    private boolean stopPending = false;

    protected void onDatabaseWriting(File destPath) {
        if (destPath == null)
            return;

        if (destPath.getName().equals("MediaDatabase.sqlite3.new"))
            databaseWriting = true;
    }

    protected void onDatabaseWritten(File destPath, boolean success) {
        if (destPath == null)
            return;

        if (destPath.getName().equals("MediaDatabase.sqlite3.new")) {
            databaseWriting = false;

            if (stopPending) {
                // obey the stop, desktop bug
                Log.d("SyncService", "doing sync stop now that database write is done (desktop bug)");
                stopPending = false;
                stopSync();
            }
        }
    }


    /**
     * The file is counted only for the current sync, but every stored file is handed to both
     * MediaLibraryService and the platform media scanner; the scanner call happens only while
     * connected and leads to onScanCompleted.
     */
    public void onFileStored(String transactionId, String path, String mimeType) {
        if (isCurrentSync(transactionId)) {
            syncedFileCount++;
        }

        Log.d("SyncService", "onFileSystemPut mimeType=" + mimeType);

        MediaLibraryService.startUriScan(getApplicationContext(), Uri.fromFile(
                new File(path)));


        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.scanFile(path, mimeType);
        }
    }

    /**
     * Cancels any pending delayed release so the locks stay held for the whole request, and marks
     * the context so onRequestEnd knows this request took them.
     */
    protected void onRequestStart(HttpContext context) {
        // lock not needed if sync already active
        if (syncActive)
            return;

        if (lockTimer != null) {
            synchronized (lockTimer) {
                if (lockReleaseTask != null)
                    lockReleaseTask.cancel();
            }
        }

        acquireLocks();
        context.setAttribute("locksAcquired", "1");
    }

    /**
     * A listing can take a while on a large tree: it holds the locks like any request and keeps the
     * current sync alive.
     */
    protected void onFileSystemList(HttpContext context) {
        onRequestStart(context);
        if (isCurrentSync((String) context.getAttribute("RemoteAddress")))
            resetPingTimeout();
    }

    /**
     * False whenever no sync is active, so late requests from a finished session do not count.
     */
    protected boolean isCurrentSync(String transactionId) {
        return syncActive && currentSyncId != null && currentSyncId.equals(transactionId);
    }

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by HTTP and timer threads,
     * so every use below synchronizes on it; times are formatted in the default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds the TXT records peers see. OSVersion joins the release and SDK level, e.g. release R
     * with SDK 27 gives "R (27)"; a 1080 by 1920 display gives DisplayResolution "1080x1920".
     * Hardware and DeviceName are left out when unavailable or empty.
     */
    protected Hashtable<String, String> buildTxtRecords() {
        Hashtable<String, String> local_txt = new Hashtable<String, String>();

        local_txt.put("DNTPVersion", "1");
        local_txt.put("OSName", "Android");
        local_txt.put("OSVersion", String.format("%s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));

        local_txt.put("Brand", Build.BRAND);
        local_txt.put("Device", Build.DEVICE);
        local_txt.put("Fingerprint", Build.FINGERPRINT);
        local_txt.put("Id", Build.ID);
        local_txt.put("Manufacturer", Build.MANUFACTURER);
        local_txt.put("Model", Build.MODEL);
        local_txt.put("Product", Build.PRODUCT);
        // launchServer also derives serviceName from this value.
        local_txt.put("SerialNumber", SystemUtils.getDeviceSerial(this));

        String hardware = SystemUtils.getSystemProperty("ro.hardware");
        if (hardware != null)
            local_txt.put("Hardware", hardware);

        if (deviceName != null && deviceName.length() > 0)
            local_txt.put("DeviceName", deviceName);

        local_txt.put("Flags", String.valueOf(1));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                local_txt.put("DisplayResolution", String.format("%sx%s", display.getWidth(), display.getHeight()));
            }
        }

        return local_txt;
    }

    /**
     * Resets the counter and the cancel time, stops any pending delayed release, and then holds
     * the locks and the foreground notification for the whole session. The ping timeout starts
     * here, so a peer that goes silent ends the sync after 60 seconds.
     */
    protected void onSyncStart(String transactionId) {
        Context context = getApplicationContext();

        syncActive = true;
        currentSyncId = transactionId;
        Log.d("SyncService", "onSyncStart: " + transactionId);
        syncedFileCount = 0;

        cancelMillis = 0;
        if (lockReleaseTask != null)
            lockReleaseTask.cancel();

        acquireLocks();
        setForegroundMode(true);
        sendBroadcast(new Intent("com.valreVel.intent.action.SYNC_STARTED"));

        resetPingTimeout();
    }

    /**
     * Schedules the lock release 10 seconds after a request ends; a request that starts before
     * then cancels it. For example, two short requests at 0 s and 4 s release the locks at about
     * 14 s.
     */
    protected void onRequestEnd(HttpContext context) {
        // don't start timer if sync started or if locks weren't acquired
        if (syncActive || context.getAttribute("locksAcquired") == null)
            return;

        if (lockTimer == null) {
            lockTimer = new Timer("LockTimer");
        }

        synchronized (lockTimer) {
            if (lockReleaseTask != null)
                lockReleaseTask.cancel();

            lockReleaseTask = new TimerTask() {
                @Override
                public void run() {
                    releaseLocks();
                }
            };

            lockTimer.schedule(lockReleaseTask, 10000);
        }
    }

    /**
     * Non-null only for the sync id that was cancelled, and only until onSyncStart zeroes
     * cancelMillis.
     */
    protected String getCancelTime(String transactionId) {
        if (cancelMillis != 0 &&
            cancelledSyncId != null &&
            cancelledSyncId.equals(transactionId)) {
            synchronized (dateFormat) {
                return dateFormat.format(new Date(cancelMillis));
            }
        }
        return null;
    }

    protected void onPairingCompleted() {
        Prefs.putBoolean(this, "PairingCompleted", true);

        sendBroadcast(new Intent("com.valreVel.intent.action.SYNC_PAIRED"));
    }

    /**
     * Below 10 percent, e.g. level 9 of scale 100 gives 0.09, which counts as low.
     */
    protected boolean isBatteryLow() {
        return (batteryLevel < 0.1f);
    }

    protected float getBatteryLevel() {
        return batteryLevel;
    }

    protected boolean isPluggedIn() {
        return pluggedIn;
    }

    protected boolean isSyncing() {
        return syncActive;
    }

    /**
     * Can run on an HTTP thread, the ping timer, the cancel timer or the handler thread. It
     * releases the locks, drops the foreground state, broadcasts the stop, starts a library scan
     * and clears the session fields last.
     */
    protected void stopSync() {
        if (databaseWriting) {
            Log.d("SyncService", "delaying sync stop as we are still writing database (desktop bug)");

            // we are still writing the database,
            // the stop is done once the write has finished
            stopPending = true;
            return;
        }

        int fileCount = syncedFileCount;
        syncedFileCount = 0;
        Context context = getApplicationContext();

        // Cancels a pending cancel so stopSync does not run a second time, and clears the field so
        // requestCancel can schedule again for the next session.
        synchronized (stateLock) {
            if (cancelTask != null) {
                cancelTask.cancel();
                cancelTask = null;
            }
        }

        releaseLocks();
        setForegroundMode(false);
        sendBroadcast(new Intent("com.valreVel.intent.action.SYNC_STOPPED"));

        MediaLibraryService.startAirSyncScan(context, (Parcelable) null);

        // cancel the ping timeout
        if (pingTimer != null) {
            // Stops the ping timeout from calling stopSync again on a session that has already
            // ended.
            synchronized (pingTimer) {
                if (pingTimeoutTask != null)
                    pingTimeoutTask.cancel();
            }
        }

        // Cleared last, so isCurrentSync stays true until the rest of the teardown is done.
        currentSyncId = null;
        syncActive = false;
        stoppedByScreenOff = false;
    }

    /**
     * Debuggable builds have no timeout. Otherwise the pending task is replaced by one that fires
     * 60 seconds later, so each call pushes the deadline back. On expiry it stops the sync and
     * posts WAKEUP_SERVER 2 seconds later, which then holds the locks for 20 seconds because
     * syncActive is false by then.
     */
    protected void resetPingTimeout() {
        if (SystemUtils.isDebuggable(this)) {
            Log.d("SyncService", "sync timeout is currently disabled in the settings");

            if (pingTimer != null) {
                synchronized (pingTimer) {
                    if (pingTimeoutTask != null) {
                        pingTimeoutTask.cancel();
                        pingTimeoutTask = null;
                    }
                }
            }
        } else {
            if (pingTimer == null) {
                pingTimer = new Timer("PingTimer");
            }

            synchronized (pingTimer) {
                if (pingTimeoutTask != null)
                    pingTimeoutTask.cancel();

                pingTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // stop sync if we haven't gotten ping in the last minute
                        Log.d("SyncService", "we didn't get expected ping... syncStop!");

                        syncHandler.sendEmptyMessageDelayed(WAKEUP_SERVER, 2000);
                        stopSync();
                    }
                };

                pingTimer.schedule(pingTimeoutTask, 60000);
            }
        }
    }

    protected String getPasscodeHash() {
        return this.passcodeHash;
    }

    /**
     * Formats the static start time for the peer, with the same formatter and locking as the other
     * time getters.
     */
    protected String getStartTime() {
        if (serviceStartMillis == 0)
            return null;

        synchronized (dateFormat) {
            return dateFormat.format(new Date(serviceStartMillis));
        }
    }

    protected String getDeviceNameTime() {
        if (deviceNameChangedMillis == 0)
            return null;

        synchronized (dateFormat) {
            return dateFormat.format(new Date(deviceNameChangedMillis));
        }
    }

    /**
     * Covers auth token changes as well as passcode hash changes.
     */
    protected String getPasscodeChangedTime() {
        if (passcodeChangedMillis == 0)
            return null;

        synchronized (dateFormat) {
            return dateFormat.format(new Date(passcodeChangedMillis));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("SyncService", "onCreate()");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock also asks for the screen to turn on whenever it is acquired. Being not
        // reference-counted, one release frees it no matter how often it was acquired.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "SyncService");

        wakeLock.setReferenceCounted(false);

        // high performance Wi-Fi lock where available
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // High-performance Wi-Fi mode is used from API 12 on, and full mode before that.
        wifiLock = wifiManager.createWifiLock((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL, "SyncService");
        wifiLock.setReferenceCounted(false);

        mediaScanner = new MediaScannerConnection(getApplicationContext(), this);
        // Connects asynchronously; onFileStored skips the platform scan until isConnected turns
        // true.
        mediaScanner.connect();

        // start handler thread for server commands
        handlerThread = new HandlerThread("SyncService");
        handlerThread.start();
        syncHandler = new SyncHandler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.d("SyncService", "onDestroy()");

        if (syncHandler != null) {
            Log.d("SyncService", "Send stop message");
            syncHandler.sendEmptyMessage(STOP_SERVER);
        }

        if (receiverRegistered) {
            Log.d("SyncService", "Unregister receiver");
            unregisterReceiver(eventReceiver);
            receiverRegistered = false;
        }

        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }

        releaseLocks();
        if (syncHandler != null) {
            Log.d("SyncService", "Send finish self signal");
            syncHandler.sendEmptyMessage(FINISH_SELF);
        }
        Log.d("SyncService", "Done onDestroy");
    }

    @Override
    public void onMediaScannerConnected() {
    }

    /**
     * Only on API 19 and later, and only for URIs whose path contains "/file/", the media_type
     * column is set from the MIME type. "audio/x-mpegurl" is checked first, because the audio/
     * prefix would otherwise match it and make it audio. Other types are left alone, and exactly
     * one row is expected to change.
     */
    @SuppressLint("NewApi")
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("SyncService", String.format("onScanCompleted: %s %s", path, uri));
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String mimeType = PathInfo.getMimeTypeOrDefault(path);
            if (mimeType != null) {
                if (uri.getPath().indexOf("/file/") == -1)
                    return;

                int mediaType;

                final String PLAYLIST_MEDIA_TYPE = "audio/x-mpegurl";
                if (mimeType.equals(PLAYLIST_MEDIA_TYPE))
                    mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST;
                else if (mimeType.startsWith("audio/"))
                    mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                else if (mimeType.startsWith("video/"))
                    mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                else if (mimeType.startsWith("image/"))
                    mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                else
                    return;

                Context context = getApplicationContext();
                ContentValues values = new ContentValues(1);
                values.put("media_type", mediaType);
                try {
                    if (context.getContentResolver().update(uri, values, null, null) != 1)
                        Log.e("SyncService", "error updating Google DB file record: " + uri);
                } catch (Exception e) {
                    Log.e("SyncService", "error updating Google DB file record: " + uri, e);
                }

                // Only audio files go on to CollectionUtils2; playlists, video and images stop
                // here.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
                    CollectionUtils2.onAudioFileScanned(context, path);
            }
        }
    }

    /**
     * Runs on the main thread, so server work is only posted to the handler; battery state and the
     * screen-off lock cycling are handled inline.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("SyncService", "onReceive: " + action);
            if (action.equals("com.valreVel.intent.action.SYNC_WAKEUP")) {
                syncHandler.sendEmptyMessage(WAKEUP_SERVER);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    try {
                        int level = extras.getInt(BatteryManager.EXTRA_LEVEL);
                        int scale = extras.getInt(BatteryManager.EXTRA_SCALE);
                        // For example, level 42 with scale 100 gives 0.42. Any nonzero plugged
                        // value counts as plugged in.
                        batteryLevel = ((float) level / (float) scale);
                        pluggedIn = (extras.getInt(BatteryManager.EXTRA_PLUGGED) != 0);
                    } catch (RuntimeException e) {
                        Log.e("SyncService", "error getting battery status", e);
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // During a sync that is not interrupted by a call, the locks are released and
                // acquired again, and the wake lock's acquire-causes-wakeup flag takes effect on
                // the new acquire.
                if (isSyncing() && !isInCall()) {
                    // if a sync is active and the screen has turned off,
                    // release and re-acquire the device and Wi-Fi locks
                    releaseLocks();
                    acquireLocks();
                    stoppedByScreenOff = true;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (isSyncing() && stoppedByScreenOff) {
                    return;
                }
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                syncHandler.sendEmptyMessage(STOP_SERVER);
            } else if (action.equals("com.valreVel.intent.action.NUDGE_JMDNS")) {
                syncHandler.sendEmptyMessage(NUDGE_JMDNS);
            } else {
                // Reached for connectivity changes and media mounts. A connectivity change during
                // a sync restarts the 60-second ping window, and either event posts START_SERVER,
                // which refreshes the records if the server is already running.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && isSyncing()) {
                    resetPingTimeout();
                }
                syncHandler.sendEmptyMessage(START_SERVER);
            }
        }
    };

    /**
     * Entry point on platforms that call onStart rather than onStartCommand; both lead to
     * handleIntent.
     */
    public void onStart(Intent intent, int startId) {
        Log.d("SyncService", "onStart");
        handleIntent(intent, startId);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SyncService", "onStartCommand");
        handleIntent(intent, startId);
        // Sticky, so the system restarts the service after it is killed and passes a null intent,
        // which handleIntent turns into a full start intent.
        return Service.START_STICKY;
    }

    /**
     * Processes the command codes on handlerThread's looper, one message at a time.
     */
    class SyncHandler extends Handler {
        public SyncHandler(Looper l) {
            super(l);
        }

        public void handleMessage(Message m) {
            Log.d("SyncService", "Handling Message: " + m.what);
            switch (m.what) {
                case START_SERVER:
                    Log.d("SyncService", "START_SERVER");
                    startServer();
                    break;

                case STOP_SERVER:
                    // If we're stopping self, don't clear the FINISH_SELF message
                    Log.d("SyncService", "STOP_SERVER");
                    boolean isFinishing = false;
                    if (hasMessages(FINISH_SELF)) {
                        isFinishing = true;
                    }
                    // Clears every queued command, including pending wakeups and delayed messages,
                    // so nothing starts the server again after this stop.
                    removeCallbacksAndMessages(null);

                    stopServer();

                    if (isFinishing) {
                        sendEmptyMessage(FINISH_SELF);
                    }
                    break;

                // Quitting the looper ends the thread, and messages sent to this handler
                // afterwards are not delivered.
                case FINISH_SELF:
                    Log.d("SyncService", "Finishing self");
                    if (serviceInfo != null) {
                        BonjourManager.getInstance(SyncService.this).unregisterService(serviceInfo);
                    }
                    getLooper().quit();
                    handlerThread = null;
                    break;

                case WAKEUP_SERVER:
                    Log.d("SyncService", "WAKEUP_SERVER");
                    wakeUp();
                    break;

                case UPDATE_TXTRECORDS:
                    Log.d("SyncService", "UPDATE_TXTRECORDS");
                    updateTxtRecords();
                    break;

                // Passes the current serviceInfo to BonjourManager, which may be null if the
                // server never launched.
                case NUDGE_JMDNS:
                    BonjourManager.getInstance(SyncService.this).nudgeService(serviceInfo);
                    break;
            }
            Log.d("SyncService", "Finished handling message");
        }
    }
}
