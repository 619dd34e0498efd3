/*
 * Checks that event-service inputs carry the identifiers the service needs: a callback with a
 * reachable device, a publisher sid, a device uuid, and property or subscription keys. The list
 * checks apply the single-item checks to every element.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;

import java.util.List;

public class WPENValidationUtil {
    /**
     * Requires a non-empty device uuid and a callbackService. It then accepts the callback if the
     * device is local, if the callback's own device has routes, or if the device registered under
     * that uuid has routes.
     */
    public static boolean isCallbackValid(DeviceCallback callback) {
        String deviceUuid = null;
        if (!(callback == null || callback.device == null)) {
            deviceUuid = callback.device.uuid;
        }
        if (StringUtil.isEmpty(deviceUuid)) {
            return false;
        }
        // The device is looked up by uuid so that a callback whose device carries no routes can
        // still be accepted through the registered record.
        Device completeDevice = WhisperLinkUtil.getDevice(deviceUuid);
        if (callback.callbackService == null) {
            return false;
        }
        if (WhisperLinkUtil.isLocalDevice(callback.device)) {
            return true;
        }
        if (callback.device.routes != null && !callback.device.routes.isEmpty()) {
            return true;
        }
        if (completeDevice == null || completeDevice.routes == null || completeDevice.routes.isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean isPublisherValid(Description publisher) {
        return publisher != null && !StringUtil.isEmpty(publisher.getSid());
    }

    public static boolean isDeviceValid(Device device) {
        return device != null && !StringUtil.isEmpty(device.getUuid());
    }

    public static boolean isPropertiesInfoValid(PropertySubscriptionInfo propertiesInfo) {
        return propertiesInfo != null && !StringUtil.isEmpty(propertiesInfo.key);
    }

    /**
     * A null or empty list is invalid. Otherwise every entry must have a non-empty key, and the
     * first bad one ends the check.
     */
    public static boolean arePropertiesInfoValid(List<PropertySubscriptionInfo> propertiesInfo) {
        if (propertiesInfo == null || propertiesInfo.size() == 0) {
            return false;
        }
        for (PropertySubscriptionInfo pi : propertiesInfo) {
            if (!isPropertiesInfoValid(pi)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPropertyValid(Property property) {
        return property != null && !StringUtil.isEmpty(property.getKey());
    }

    /**
     * Follows the same rule as arePropertiesInfoValid: an empty list fails, and one keyless
     * property rejects the whole list.
     */
    public static boolean arePropertiesValid(List<Property> properties) {
        if (properties == null || properties.size() == 0) {
            return false;
        }
        for (Property prop : properties) {
            if (!isPropertyValid(prop)) {
                return false;
            }
        }
        return true;
    }
}
