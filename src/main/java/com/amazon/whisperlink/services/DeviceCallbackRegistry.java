package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A class that registers application's {@link DeviceCallback} together with their callback
 * interfaces during runtime, i.e. access to the object should be synchronized.
 */
@Concurrency.ThreadSafe
public class DeviceCallbackRegistry {

  /**
   * Keys are fixed at construction and never added or removed. A null value marks a supported
   * interface with no callbacks yet.
   */
  private static final String TAG = "DeviceCallbackRegistry";
  // A map to map callback interfaces to device callbacks.
  private final Map<Class<?>, Set<DeviceCallback>> deviceCallbackMap = new HashMap<>();

  /**
   * Class constructor.
   *
   * @param callbackList user defined callback, can be null
   */
  public DeviceCallbackRegistry(@Nullable final Class<?>[] callbackList) {
    if (callbackList == null || callbackList.length == 0) {
      return;
    }
    for (Class<?> callback : callbackList) {
      // The null placeholder is what makes containsKey accept this interface later. Duplicate
      // classes in the list collapse into one key.
      deviceCallbackMap.put(callback, null);
    }
  }

  private boolean isInputParamsValid(
      final @Nullable Class<?> callbackInterface, final @Nullable DeviceCallback deviceCallback) {
    if (callbackInterface == null || deviceCallback == null) {
      Log.debug(
          TAG,
          "Input callback interface or device callback is null, callbackInterface="
              + callbackInterface
              + ", deviceCallback="
              + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
      return false;
    }

    // Interfaces not given to the constructor are rejected, so the set of supported interfaces
    // never grows.
    if (!deviceCallbackMap.containsKey(callbackInterface)) {
      Log.debug(
          TAG,
          "Input callback interface is not supported, callbackInterface="
              + callbackInterface
              + ", deviceCallback="
              + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
      return false;
    }
    return true;
  }

  /**
   * Add a device callback with its callback interface.
   *
   * @param callbackInterface of the callback
   * @param deviceCallback the user's callback object
   * @return true if device callback is added successfully.
   */
  public boolean addDeviceCallback(
      final @Nullable Class<?> callbackInterface,
      final @Nullable DeviceCallback deviceCallback) {
    synchronized (this) {
      Log.info(
          TAG,
          "Adding callback, type="
              + (callbackInterface == null ? "null" : callbackInterface.getName())
              + ", callback="
              + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));

      if (!isInputParamsValid(callbackInterface, deviceCallback)) {
        Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
        return false;
      }

      Set<DeviceCallback> deviceCallbacks = deviceCallbackMap.get(callbackInterface);
      if (deviceCallbacks == null) {
        deviceCallbacks = new HashSet<>();
        deviceCallbackMap.put(callbackInterface, deviceCallbacks);
      }
      // A deep copy is stored, so later changes to the caller's object do not affect the registry.
      // The HashSet relies on DeviceCallback equals and hashCode, so adding an equal callback
      // twice keeps one entry.
      deviceCallbacks.add(deviceCallback.deepCopy());
      return true;
    }
  }

  /**
   * A getter to deviceCallbackMap for testing.
   *
   * @return a copy of deviceCallbackMap
   */
  @VisibleForTesting
  @NotNull
  Map<Class<?>, Set<DeviceCallback>> getDeviceCallbackMap() {
    // Shallow copy: the map is new, but the callback sets are the live ones.
    return new HashMap<>(deviceCallbackMap);
  }

  /**
   * Get a copy of callbacks for input callback interface.
   *
   * @return a copy of callbacks for input callback interface.
   */
  @NotNull
  public Set<DeviceCallback> getDeviceCallbacks(
      final @Nullable Class<?> callbackInterface) {
    synchronized (this) {
      if (callbackInterface == null) {
        Log.info(TAG, "Input callback interface or device callback is null");
        return Collections.emptySet();
      }

      if (!deviceCallbackMap.containsKey(callbackInterface)) {
        return Collections.emptySet();
      }

      Set<DeviceCallback> deviceCallbacks = deviceCallbackMap.get(callbackInterface);
      if (deviceCallbacks == null || deviceCallbacks.isEmpty()) {
        return Collections.emptySet();
      }

      Log.debug(
          TAG,
          "Interface=" + callbackInterface.getName() + " has callbacks=" + deviceCallbacks.size());
      // make a copy
      return new HashSet<>(deviceCallbacks);
    }
  }

  /**
   * Check if a device callback with its callback interface exists.
   *
   * @param callbackInterface of the callback
   * @param deviceCallback the user's callback object
   * @return true if the deviceCallback exists.
   */
  public boolean hasDeviceCallback(
      final @Nullable Class<?> callbackInterface, final @Nullable DeviceCallback deviceCallback) {
    synchronized (this) {
      if (!isInputParamsValid(callbackInterface, deviceCallback)) {
        Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
        return false;
      }

      Set<DeviceCallback> deviceCallbacks = deviceCallbackMap.get(callbackInterface);
      // Matching uses equals, so an equal but different object passes, as the stored entry is a
      // copy anyway.
      if (deviceCallbacks != null && deviceCallbacks.contains(deviceCallback)) {
        return true;
      }

      return false;
    }
  }

  /**
   * Remove a device callback with its callback interface.
   *
   * @param callbackInterface of the callback
   * @param deviceCallback the user wp callback object
   * @return true if device callback is removed successfully.
   */
  public boolean removeDeviceCallback(
      final @Nullable Class<?> callbackInterface,
      final @Nullable DeviceCallback deviceCallback) {
    synchronized (this) {
      Log.info(
          TAG,
          "Removing callback, type="
              + (callbackInterface == null ? "null" : callbackInterface.getName())
              + ", callback="
              + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));

      if (!isInputParamsValid(callbackInterface, deviceCallback)) {
        Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
        return false;
      }

      Set<DeviceCallback> deviceCallbacks = deviceCallbackMap.get(callbackInterface);
      // Removal is also by equality. An empty set is left in place instead of being reset to null.
      if (deviceCallbacks != null && deviceCallbacks.remove(deviceCallback)) {
        return true;
      }

      return false;
    }
  }

  /**
   * Remove the device callbacks that have no callback service or sid, or whose callback service
   * sid contains the given app name.
   *
   * @param fullAppName the app name to match against the callback service sid
   */
  public void removeDeviceCallbacksByApp(final @Nullable String fullAppName) {
    synchronized (this) {
      // Removal goes through the iterator, which is the only way to remove while iterating a
      // HashSet. Keys and emptied sets stay.
      for (Map.Entry<Class<?>, Set<DeviceCallback>> entry : deviceCallbackMap.entrySet()) {
        final Class<?> callbackInterface =  entry.getKey();
        final Set<DeviceCallback> callbacks = entry.getValue();
        if (callbacks != null) {
          Iterator<DeviceCallback> it = callbacks.iterator();
          while (it.hasNext()) {
            DeviceCallback callback = it.next();
            Description dc = callback.getCallbackService();
            if (dc == null) {
              Log.info(
                  TAG,
                  "Removing device callback, callbackInterface="
                      + (callbackInterface == null ? "null" : callbackInterface.getName())
                      + ", deviceCallback="
                      + WhisperLinkUtil.getFormattedDeviceCallback(callback));
              it.remove();
              continue;
            }
            String sid = dc.getSid();
            // && binds tighter than ||. Callbacks with an empty sid are always removed. Others are
            // removed only for a non-empty app name contained in the sid. Example: app "a.b"
            // removes sids "a.b.c" and also "a.bc".
            if (StringUtil.isEmpty(sid)
                || !StringUtil.isEmpty(fullAppName) && sid.contains(fullAppName)) {
              Log.info(
                  TAG,
                  "Removing device callback, callbackInterface="
                      + (callbackInterface == null ? "null" : callbackInterface.getName())
                      + ", deviceCallback="
                      + WhisperLinkUtil.getFormattedDeviceCallback(callback));
              it.remove();
            }
          }
        }
      }
    }
  }
}
