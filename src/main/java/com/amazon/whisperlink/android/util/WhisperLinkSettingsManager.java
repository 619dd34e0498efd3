/*
 * Stores guest-request and Wi-Fi credential-request lists, plus two boolean flags, in a settings
 * content provider. Each setting is a column named by one of the KEY constants. A device list is
 * stored as one comma-separated string of device UUIDs. Writes read that string, edit it as a set
 * of UUIDs and write the whole list back; reads turn each UUID into a Device by asking the
 * registrar. The public state changes move a device between lists by removing it from one key and
 * then adding it to another, as two separate provider updates. Failed reads are logged rather than
 * thrown, and yield an empty set or false.
 */
package com.amazon.whisperlink.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import unnamed.RegistrarTransportException;

/**
 * Util class for contacting WhisperLink's preferences application. The settings are stored in a
 * Content Provider.
 */
public class WhisperLinkSettingsManager {
    private static final String TAG = "WhisperLinkSettingsManager";
    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.amazon.whisperlink.settings";
    public static final String BASE_PATH = "wpsettings";
    /**
     * Every query and update goes to this one URI; the projection column or ContentValues key
     * chooses which setting is read or written.
     */
    public static final Uri SETTINGS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BASE_PATH);

    /**
     * Each KEY value is used directly as a provider column name, both in query projections and in
     * ContentValues for updates.
     */
    public static final String KEY_CONNECTED_GUESTS = "connected_guests";

    public static final String KEY_NEW_GUEST_REQUESTS = "new_guest_requests";

    public static final String KEY_AUTO_CONNECT_GUEST = "auto_connect_guest";

    public static final String KEY_GUEST_REQUEST_SETTINGS = "guest_request_settings";

    public static final String KEY_IGNORE_GUEST_REQUESTS = "ignored_guest_requests";

    public static final String KEY_REVOKE_GUEST_REQUESTS = "revoke_guest_requests";

    public static final String KEY_ACT_DISCOVERABLE = "activity_discoverable";

    public static final String KEY_GRANT_WIFI_CREDENTIAL_REQUESTS = "grant_wifi_credential_requests";

    public static final String KEY_WIFI_CREDENTIAL_REQUESTS = "wifi_credential_requests";

    public static final String KEY_WIFI_CREDENTIAL_SHARING = "wifi_credential_sharing";

    public static final String KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS = "initiate_wifi_credential_requests";

    /**
     * Used only to reach the content resolver for every read and write.
     */
    private Context context;

    public WhisperLinkSettingsManager(Context context) {
        this.context = context;
    }

    private void addDevice(String uuids, Device device) {
        modifyDeviceSet(uuids, device, true);
    }

    /**
     * Joins with no trailing separator, so {"a","b"} gives "a,b" or "b,a", since HashSet order is
     * not fixed; an empty set writes an empty string, which getUuids reads back as no UUIDs.
     */
    private String convertToCommaSeparatedStrings(Set<String> uuids) {
        StringBuilder commaSeparatedStrings = new StringBuilder();
        for (String uuid : uuids) {
            if (commaSeparatedStrings.length() > 0) {
                commaSeparatedStrings.append(",");
            }
            commaSeparatedStrings.append(uuid);
        }
        return commaSeparatedStrings.toString();
    }

    /**
     * Resolves every UUID over one registrar connection, which the finally block closes whether or
     * not the lookups succeed. A UUID that throws RegistrarTransportException is logged at debug
     * level and skipped, and a null Device is dropped, so the result can be smaller than the token
     * count. If getting the connection throws, the error is logged and an empty set is returned. A
     * null input returns an empty set without contacting the registrar.
     */
    private Set<Device> getDevices(String uuids) {
        Set<Device> deviceSet = new HashSet<Device>();
        if (uuids != null) {
            // Tokens are passed to the registrar exactly as split, without trimming whitespace.
            StringTokenizer st = new StringTokenizer(uuids, ",");
            Connection connection = null;
            try {
                connection = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrarClient = (Registrar.Iface) connection.getClient();
                while (st.hasMoreElements()) {
                    String deviceUuid = st.nextToken();
                    try {
                        Device device = registrarClient.getDevice(deviceUuid);
                        if (device != null) {
                            deviceSet.add(device);
                        }
                    } catch (RegistrarTransportException e) {
                        Log.debug(TAG,
                                "Cannot obtain device from registrar with device uuid:" + deviceUuid, e);
                    }
                }
            } catch (RegistrarTransportException e) {
                Log.error(TAG, "Error obtaining devices", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
        return deviceSet;
    }

    /**
     * The regex also strips spaces around commas, so "a , b,a" gives {"a","b"} because the
     * duplicate collapses in the set. Empty or null input gives an empty but mutable set, which
     * modifyDeviceSet can then add to.
     */
    private Set<String> getUuids(String uuids) {
        Set<String> uuidSet = new HashSet<String>();
        if (!StringUtil.isEmpty(uuids)) {
            uuidSet.addAll(Arrays.asList(uuids.split("\\s*,\\s*")));
        }
        return uuidSet;
    }

    /**
     * Read-modify-write of one list. Adding a UUID that is already present, or removing one that
     * is absent, still rewrites the same list to the provider.
     */
    private void modifyDeviceSet(String uuids, Device device, boolean add) {
        String uuidStrings = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, new String[] {
                uuids }, null, null, null);
            cursor.moveToFirst();
            // Any exception from the query or the cursor is logged below and leaves the stored
            // list untouched.
            uuidStrings = cursor.getString(cursor.getColumnIndex(uuids));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query uuids=" + uuids, e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the read succeeded; a null column value still becomes an empty set
        // here.
        Set<String> uuidSet = getUuids(uuidStrings);

        if (add) {
            // Only the UUID is persisted; getDevices rebuilds the Device from the registrar on
            // each read.
            uuidSet.add(device.getUuid());
        } else {
            uuidSet.remove(device.getUuid());
        }

        ContentValues values = new ContentValues();
        values.put(uuids, convertToCommaSeparatedStrings(uuidSet));
        // Unlike the query above, an exception thrown by update is not caught here and reaches the
        // caller.
        context.getContentResolver().update(SETTINGS_URI, values, null, null);

    }

    /**
     * Returns false when the query fails or the value is null. Otherwise Boolean.valueOf is true
     * only for "true" in any letter case, so a value like "yes" also reads as false.
     */
    private boolean queryBoolean(String key) {
        String value = null;
        Cursor cursor = null;
        boolean booleanValue = false;
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, new String[] {
                key }, null,
                    null,
                    null);
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(key));

        } catch (Exception e) {
            Log.error(TAG, "Exception when query boolean=" + key, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (value != null) {
            booleanValue = Boolean.valueOf(value);
        }
        return booleanValue;
    }

    /**
     * A failed query leaves deviceString null, which getDevices turns into an empty set.
     */
    private Set<Device> queryDevices(String devices) {
        String deviceString = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, new String[] {
                devices }, null,
                    null,
                    null);
            cursor.moveToFirst();
            deviceString = cursor.getString(cursor.getColumnIndex(devices));

        } catch (Exception e) {
            Log.error(TAG, "Exception when query devices=" + devices, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getDevices(deviceString);
    }

    private void removeDevice(String uuids, Device device) {
        modifyDeviceSet(uuids, device, false);
    }

    private void updateBoolean(String key, boolean value) {
        ContentValues values = new ContentValues();
        // Written as a boolean value; queryBoolean reads it back with getString and parses the
        // text.
        values.put(key, value);
        context.getContentResolver().update(SETTINGS_URI, values, null, null);
    }

    /**
     * Removes the device from the new-request list first and then adds it to connected guests.
     */
    public void acceptNewGuestRequest(Device guestRequest) {
        removeNewGuestRequest(guestRequest);
        addDevice(KEY_CONNECTED_GUESTS, guestRequest);
    }

    /**
     * Clears the device from the connected, ignored and revoked lists before adding it as a new
     * request, so a re-requesting guest ends up only among new requests in the guest lists.
     */
    public void addNewGuestRequest(Device guestRequest) {
        removeConnectedGuest(guestRequest);
        removeDevice(KEY_IGNORE_GUEST_REQUESTS, guestRequest);
        removeDevice(KEY_REVOKE_GUEST_REQUESTS, guestRequest);
        addDevice(KEY_NEW_GUEST_REQUESTS, guestRequest);
    }

    /**
     * Adds to the pending list; grantWifiCredentialRequest later moves the device from here to the
     * granted list.
     */
    public void addWifiCredentialRequest(Device device) {
        addDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public Set<Device> getConnectedGuests() {
        return queryDevices(KEY_CONNECTED_GUESTS);
    }

    public Set<Device> getGrantWifiCredentialRequests() {
        return queryDevices(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS);
    }

    public Set<Device> getIgnoredGuestRequest() {
        return queryDevices(KEY_IGNORE_GUEST_REQUESTS);
    }

    public Set<Device> getInitiateWifiCredentialRequests() {
        return new HashSet<Device>();
    }

    public Set<Device> getNewGuestRequests() {
        return queryDevices(KEY_NEW_GUEST_REQUESTS);
    }

    public Set<Device> getRevokeGuestRequests() {
        return queryDevices(KEY_REVOKE_GUEST_REQUESTS);
    }

    public Set<Device> getWifiCredentialRequests() {
        return queryDevices(KEY_WIFI_CREDENTIAL_REQUESTS);
    }

    /**
     * Moves the device from pending to granted Wi-Fi credential requests, removing it before
     * adding it.
     */
    public void grantWifiCredentialRequest(Device device) {
        removeWifiCredentialRequest(device);
        addDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    /**
     * Moves the device from new requests to the ignored list; addNewGuestRequest takes it out of
     * the ignored list again.
     */
    public void ignoreNewGuestRequest(Device guestRequest) {
        removeNewGuestRequest(guestRequest);
        addDevice(KEY_IGNORE_GUEST_REQUESTS, guestRequest);
    }

    /**
     * False unless the provider holds text that parses as true for the discoverable key.
     */
    public boolean isActivityPublic() {
        return queryBoolean(KEY_ACT_DISCOVERABLE);
    }

    public boolean isAutoConnectGuest() {
        return queryBoolean(KEY_AUTO_CONNECT_GUEST);
    }

    /**
     * Also called by addNewGuestRequest and revokeConnectedGuests as their first step.
     */
    public void removeConnectedGuest(Device guestRequest) {
        removeDevice(KEY_CONNECTED_GUESTS, guestRequest);
    }

    public void removeGrantWifiCredentialRequest(Device device) {
        removeDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeInitiateWifiCredentialRequest(Device device) {
        removeDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeNewGuestRequest(Device guestRequest) {
        removeDevice(KEY_NEW_GUEST_REQUESTS, guestRequest);
    }

    public void removeWifiCredentialRequest(Device device) {
        removeDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void requestInitiateWifiCredentialRequest(Device device) {
        addDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    /**
     * Moves the guest from connected to revoked; a later addNewGuestRequest for the same device
     * clears the revoked entry.
     */
    public void revokeConnectedGuests(Device guestRequest) {
        removeConnectedGuest(guestRequest);
        addDevice(KEY_REVOKE_GUEST_REQUESTS, guestRequest);
    }

    /**
     * Only writes the flag; the value takes effect in whatever reads the provider.
     */
    public void setActivityPublic(boolean isDiscoverable) {
        updateBoolean(KEY_ACT_DISCOVERABLE, isDiscoverable);
    }

    public void setAutoConnectGuest(boolean autoConnectGuest) {
        updateBoolean(KEY_AUTO_CONNECT_GUEST, autoConnectGuest);
    }

}
