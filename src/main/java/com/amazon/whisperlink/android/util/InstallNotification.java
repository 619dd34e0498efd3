/*
 * Publishes state for an installed application through an activity registrar and a property
 * publisher. Each instance binds an asin and package name to a service Description. On notify it
 * registers an activity and its properties once, then broadcasts the supplied values as property
 * changes. Both notify and revoke hand their work to AsyncTasks, so callers return at once and the
 * registrar and publisher calls run off the calling thread. The activity key is the only mutable
 * state. It is guarded by the instance lock, set on first registration and cleared by revoke, so a
 * notify after revoke registers again.
 */
package com.amazon.whisperlink.android.util;

import android.os.AsyncTask;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstallNotification {
    private static final String TAG = "InstallNotification";
    /**
     * Property keys callers can put in the map given to notify. Only IMAGE_URI gets special
     * handling here: it is registered as an extended property.
     */
    public static final String IMAGE_URI = "image_uri";
    public static final String SUBTITLE = "wp_av_subtitle";
    public static final String TITLE = "title";
    public static final String HIDE_NOWPLAYING = "wp_av_hide_now_playing";
    private final String asin;
    private final String packageName;
    private final Description description;
    /**
     * Non-null exactly while an activity is registered; read and written only inside synchronized
     * blocks on this instance.
     */
    private BasicActivityKey wpActivityKey;

    public InstallNotification(String asin, String packageName) {
        this(asin, packageName, null);
    }

    /**
     * Both identifiers are required and checked eagerly, so a bad instance never reaches the
     * background tasks.
     */
    public InstallNotification(String asin, String packageName, Description description) {
        if (StringUtil.isEmpty(asin)) {
            throw new IllegalArgumentException("asin cannot be empty.");
        }

        if (StringUtil.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName cannot be empty.");
        }

        this.asin = asin;
        this.packageName = packageName;

        // Without a supplied description, one is built from the package name, which then also keys
        // the activity.
        if (description == null) {
            this.description = getDefaultServiceDescripton(packageName);
        } else {
            this.description = description;
        }
    }

    private void broadcastProperties(Map<String, String> properties) {
        Log.debug(TAG, "broadcastProperties");
        List<Property> propertiesList = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            propertiesList.add(new Property(entry.getKey(), entry.getValue()));
        }
        // An empty map publishes nothing. Unlike registration, the image URI is sent here as an
        // ordinary changed property.
        if (!propertiesList.isEmpty()) {
            WPENPublisherUtil.propertiesChanged(description, propertiesList);
        }
    }

    private void deregisterActivity() {
        // Holding the same lock as registerWPActivity keeps a concurrent notify from registering
        // while the key is being cleared.
        synchronized (this) {
            Log.debug(TAG, "Deregistering activity");
            if (wpActivityKey != null) {
                ActivityRegistrarUtil.getInstance().deregisterActivity(wpActivityKey);
                wpActivityKey = null;
            }
        }
    }

    private Description getDefaultServiceDescripton(String packageName) {
        Description description = new Description();
        description.sid = packageName;
        Log.debug(TAG, "Generated sid:" + description.sid);
        // Both access-level bit flags are combined with bitwise OR, so the service carries both
        // the account and the hidden restriction.
        description.accessLevel = AccessLevel.ACCOUNT.getValue() | AccessLevel.HIDDEN.getValue();
        Log.debug(TAG, "accessLevel:" + description.accessLevel);
        return description;
    }

    private void registerProperties(Map<String, String> properties) {
        Log.debug(TAG, "registerProperties");
        List<Property> propertiesList = new ArrayList<Property>();
        List<Property> extendedProperties = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // The image URI is split out because it goes through the extended-property
            // registration; every other key is registered normally.
            if (IMAGE_URI.equals(entry.getKey())) {
                extendedProperties.add(new Property(IMAGE_URI, entry.getValue()));
            } else {
                propertiesList.add(new Property(entry.getKey(), entry.getValue()));
            }
        }
        if (!propertiesList.isEmpty()) {
            WPENPublisherUtil.registerProperties(description, propertiesList);
        }
        if (!extendedProperties.isEmpty()) {
            WPENPublisherUtil.registerExtendedProperties(description, extendedProperties);
        }
    }

    private void registerWPActivity(Map<String, String> properties) {
        synchronized (this) {
            Log.debug(TAG, "registerWPActivity");
            // Registration happens only on the first notify after construction or revoke; later
            // calls skip straight to broadcasting.
            if (wpActivityKey == null) {
                registerProperties(properties);

                // The activity key is the description's sid, which is the package name when the
                // default description is used.
                wpActivityKey = new BasicActivityKey(description.sid);
                WPActivity activity = new WPActivity(wpActivityKey, ActivityType.DAC);
                activity.accessLevel = ActivityAccessLevel.CONTROL;
                activity.storeId = asin;
                activity.applicationId = packageName;
                ActivityRegistrarUtil.getInstance().registerActivity(activity);
            }
        }
    }

    /**
     * This method registers an activity and broadcast current state.
     */
    public void notify(Map<String, String> properties) {
        // Rejected on the caller's thread, before any task is started, so an empty update never
        // reaches the background work.
        if (properties == null || properties.isEmpty()) {
            throw new IllegalArgumentException("properties cannot be empty.");
        }
        new NotifyTask().execute(properties);
    }

    /**
     * This method deregister an activity and all properties.
     */
    public void revoke() {
        new RevokeTask().execute();
    }

    /**
     * Registers first and then broadcasts within one task, so the values are published as changes
     * only after registration has been attempted.
     */
    class NotifyTask extends AsyncTask<Map<String, String>, Void, Void> {
        private NotifyTask() {}

        @Override
        protected Void doInBackground(Map<String, String>... params) {
            // register the activity.
            registerWPActivity(params[0]);
            // Broadcast initial state.
            broadcastProperties(params[0]);
            return null;
        }
    }

    class RevokeTask extends AsyncTask<Void, Void, Void> {
        private RevokeTask() {}

        @Override
        protected Void doInBackground(Void... params) {
            // The activity is deregistered before all of the description's properties are
            // withdrawn.
            deregisterActivity();
            WPENPublisherUtil.deregisterAllProperties(description);
            return null;
        }
    }

}
