package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import unnamed.AppSettings;

/**
 * The Application: build flags that the code reads, the analytics calls, and the activity in the
 * foreground. The flags are those of this edition, an unpaid install: none of them unlocks a paid
 * feature (paid features are asked of PremiumUtils).
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /** The Cloud Player edition, not the Classic Player one. */
    public static final boolean isClassic = false;
    /** Not the full (paid) version: lock player, podcasts screen and videos stay behind premium. */
    public static final boolean fullVersion = false;
    public static final boolean isFullVersion = fullVersion;
    /** The valreVel flavor (authorities "dtmedia", "dtpodcast"), not the pro key one. */
    public static final boolean isDtBuild = true;
    public static final boolean isValreVelFlavor = isDtBuild;
    public static final boolean isProBuild = false;
    public static final boolean isProFlavor = isProBuild;
    /** Not the AirSync-only edition: cloud storage is scanned too. */
    public static final boolean airSyncEdition = false;
    public static final boolean storeEnabled = true;
    /** Cloud folders get the Realtime Database's server time, a Long as CloudFolder's dates are. */
    public static final boolean useTimestamps = false;
    public static final boolean useAlternateIcon = false;
    /** Set by a test or a start that goes straight to the library. */
    public static boolean skipFirstLaunch = false;
    /** True once the purchase state has been read from the billing service (paid or not). */
    public static boolean licenseChecked = false;

    private Class<?> currentActivityClass;

    /** A paid user's settings sync with the cloud while they are signed in (AppSettings checks both). */
    private final FirebaseAuth.AuthStateListener settingsSync = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth auth) {
            AppSettings.syncSettingsToFirebase(App.this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // The billing stand-in answers at once, so the purchase state is known from the start.
        licenseChecked = true;
        // The support SDK, for the contact screen (ContactActivity).
        ZendeskConfig.INSTANCE.init(this, getString(R.string.zendesk_url), getString(R.string.zendesk_app_id),
                getString(R.string.zendesk_oauth_client_id));
        // The channel of push messages and the library, sync and cloud notifications: on Android 8+
        // a notification on a channel that does not exist is dropped.
        // The player's and the downloads' own channels likewise.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(
                    new NotificationChannel("general", getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(
                    new NotificationChannel("playback", getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW));
            notificationManager.createNotificationChannel(
                    new NotificationChannel("downloads", getString(R.string.notification_channel_downloads), NotificationManager.IMPORTANCE_LOW));
        }
        FirebaseAuth.getInstance().addAuthStateListener(settingsSync);
    }

    @Override
    public void onTerminate() {
        FirebaseAuth.getInstance().removeAuthStateListener(settingsSync);
        super.onTerminate();
    }

    /** The class of the activity in the foreground, or null when none is resumed. */
    public Class<?> getCurrentActivityClass() {
        return currentActivityClass;
    }

    public static void logEvent(Context context, String name) {
        logEvent(context, name, null);
    }

    /** Analytics are not sent anywhere: the events go to the log. */
    public static void logEvent(Context context, String name, Bundle params) {
        Log.i("App", "event " + name + (params != null ? " " + params : ""));
    }

    public static void logSimpleEvent(Context context, String name) {
        logEvent(context, name, null);
    }

    public static void trackEvent(Context context, String name) {
        logEvent(context, name, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityClass = activity.getClass();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass() == currentActivityClass)
            currentActivityClass = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
