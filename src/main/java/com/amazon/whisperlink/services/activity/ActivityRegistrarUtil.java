/*
 * Client-side wrapper for the activity registrar service. Each public call builds a Connection
 * from the same service description, connects, invokes one registrar method through
 * ActivityRegistrar.Iface, and closes the connection in a finally block. Overloads without a
 * device fill in WhisperLinkUtil.getLocalDevice(false) and delegate to the full form. Failures are
 * mostly logged and turned into a null result or a no-op, except that changeActivityAccessLevel
 * rethrows transport failures. subscribeToChanges wraps the reply in an ActivitySubscription,
 * whose renewer later calls renewSubscriptions and whose cancel calls cancelSubscriptions.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

import unnamed.RegistrarTransportException;

/**
 * Holds no per-instance state, so the single shared instance can be used from any caller; the
 * private constructor forces access through getInstance().
 */
public class ActivityRegistrarUtil {
    private static final String TAG = "ActivityRegistrarUtil";

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, on the first
     * getInstance() call, and the JVM's class-initialization rules make that creation happen once.
     */
    static class SingletonHolder {
        public static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();

        private SingletonHolder() {
        }
    }

    private ActivityRegistrarUtil() {
    }

    public static ActivityRegistrarUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns a new Description on every call, so callers may not share or mutate a cached one;
     * the access level is LOCAL and both version fields are 1.
     */
    public Description getActivityRegistrarServiceDescription() {
        Description description = new Description();
        description.sid = "amzn.act.reg";
        description.friendlyName = "ActivityRegistrar";
        description.accessLevel = AccessLevel.LOCAL.getValue();
        // Set all versions explicitly
        description.setVersion((short) 1);
        description.setMinSupportedVersion((short) 1);
        return description;
    }

    /**
     * Checks the callback before any connection is opened, so an invalid callback throws
     * IllegalArgumentException while connection and transport failures are only logged.
     */
    public void cancelSubscriptions(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                                               "Both device and callback service needs to be present in the callback: "
                                                       + WhisperLinkUtil.printDeviceCallback(callback));
        }
        // Starts as null so the finally block skips close() when the Connection constructor itself
        // throws.
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            ((ActivityRegistrar.Iface) connection.connect()).cancelSubscriptions(callback);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, reason="
                    + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(
                      TAG,
                      "Exception when cancelling subscriptions : CB :"
                              + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Returns the registrar's change code, or null when the connection cannot be made; a
     * RegistrarTransportException is not logged here but rethrown to the caller through
     * sneakyThrow.
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device source, Device destination,
            BasicActivityKey basicActivityKey,
            ActivityAccessLevel activityAccessLevel) {
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            return ((ActivityRegistrar.Iface) connection.connect()).changeActivityAccessLevel(source, destination,
                                                                  basicActivityKey, activityAccessLevel);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, reason="
                    + e.getType());
        } catch (RegistrarTransportException e) {
            // Other transport failures propagate to the caller unchanged
            throw sneakyThrow(e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        // Reached only after the WPTException branch, because the try returns and the transport
        // branch throws.
        return null;
    }

    /**
     * Uses the local device as the destination, so the change is applied through this device's
     * registrar.
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device source,
            BasicActivityKey basicActivityKey,
            ActivityAccessLevel activityAccessLevel) {
        return changeActivityAccessLevel(source, WhisperLinkUtil.getLocalDevice(false),
                                         basicActivityKey, activityAccessLevel);
    }

    /**
     * Errors are logged and swallowed, so a caller cannot tell a failed deregistration from a
     * successful one.
     */
    public void deregisterActivity(Device destination, BasicActivityKey activityKey) {
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            ((ActivityRegistrar.Iface) connection.connect()).deregisterActivity(destination, activityKey);
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Activity Registrar failed when deregistering Activity. "
                            + "Reason :"
                            + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when deregistering an activity: " + activityKey, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Logs the START perf marker for Activity_Removed_E2E before deregistering on the local
     * device.
     */
    public void deregisterActivity(BasicActivityKey activityKey) {
        Log.perf(TAG, "Activity_Removed_E2E", "Perf Logging",
                 Log.LogHandler.PerfIndicator.START);
        deregisterActivity(WhisperLinkUtil.getLocalDevice(false), activityKey);
    }

    public void registerActivity(Device origin, WPActivity activity) {
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            ((ActivityRegistrar.Iface) connection.connect()).registerActivity(origin, activity);
        } catch (WPTException e) {
            Log.error(TAG,
                      "Connection to Activity Registrar failed when registering Activity, reason"
                              + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when registering an activity: " + activity, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Wraps the key as a DAC activity and goes through registerActivity(WPActivity), so the perf
     * marker and local device apply as well.
     */
    public void registerActivity(BasicActivityKey key) {
        registerActivity(new WPActivity(key, ActivityType.DAC));
    }

    /**
     * Logs the START perf marker for Activity_Added_E2E, then registers the activity with the
     * local device as origin.
     */
    public void registerActivity(WPActivity activity) {
        Log.perf(TAG, "Activity_Added_E2E", "Perf Logging",
                 Log.LogHandler.PerfIndicator.START);
        registerActivity(WhisperLinkUtil.getLocalDevice(false), activity);
    }

    /**
     * Returns the registrar's renewed subscription, or null on any connection or transport
     * failure; ActivitySubscriptionRenewer treats that null as a failed attempt and retries.
     */
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                                               "Both device and callback service needs to be present in the callback: "
                                                       + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            ActivityRegistrarSubscription reply = ((ActivityRegistrar.Iface) connection.connect())
                    .renewSubscriptions(callback);
            Log.info(TAG, "Subscription reply for renewal :" + reply);
            return reply;
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Registrar failed when renewing subscriptions, reason="
                    + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(
                      TAG,
                      "Exception when renewing subscriptions : CB :"
                              + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    /**
     * Returns the devices the registrar reports, or null on failure; an invalid callback throws
     * before the START perf marker, so that case logs no perf pair.
     */
    public List<Device> searchActivities(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                                               "Both device and callback service needs to be present in the callback: "
                                                       + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection connection = null;
        Log.perf(TAG, "SearchActivitiesOnAllDevices", "Perf Logging",
                 Log.LogHandler.PerfIndicator.START);
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            return ((ActivityRegistrar.Iface) connection.connect()).searchActivities(callback);
        } catch (WPTException e) {
            Log.error(
                      TAG,
                      "Failed to conneto to activity registrar, reason="
                              + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(
                      TAG,
                      "Exception when searching for activities: CB :"
                              + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
            // Placed in finally so the END marker pairs with START on success, failure and early
            // return alike.
            Log.perf(TAG, "SearchActivitiesOnAllDevices", "Perf Logging",
                     Log.LogHandler.PerfIndicator.END);
        }
        return null;
    }

    /**
     * Returns null when a RegistrarTransportException is caught; otherwise the
     * ActivitySubscription holds the reply and decides whether renewal starts.
     */
    public ActivitySubscription subscribeToChanges(DeviceCallback callback, boolean autoRenewal) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                                               "Both device and callback service needs to be present in the callback: "
                                                       + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection connection = null;
        try {
            connection = new Connection<>(
                                                getActivityRegistrarServiceDescription(),
                                                new ActivityRegistrar.Client.Factory());
            ActivityRegistrarSubscription reply = ((ActivityRegistrar.Iface) connection.connect()).subscribeToChanges(
                                                                                          callback);
            Log.info(TAG, "Subscription reply :" + reply + ": code :"
                    + (reply.returnCode != null ? reply.returnCode.getValue() : null));
            boolean isSuccess = false;
            // Renewal is enabled only when the caller asked for it and the registrar returned
            // SUCCESS; for example autoRenewal=true with a non-SUCCESS code gives isSuccess=false,
            // so no renewal is scheduled.
            if (autoRenewal && reply != null && SubscriptionCode.SUCCESS.equals(reply.returnCode)) {
                isSuccess = true;
            }
            // ActivitySubscription reads reply.expirationTimeInMillis at construction to seed its
            // renewer.
            return new ActivitySubscription(reply, isSuccess, callback);
        } catch (RegistrarTransportException e) {
            Log.error(
                      TAG,
                      "Exception when subscribing to changes: CB :"
                              + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the unchecked cast is erased at runtime, so the original
        // exception is thrown as is, and the RuntimeException return type only lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
