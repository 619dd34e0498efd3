/*
 * Platform feature answering per-device guest questions, such as whether a device has guest
 * privileges or connected privately, plus adding and listening for requests.
 */
package com.amazon.whisperlink.internal.feature;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.service.Device;

public interface GuestAccountInfoProvider extends PlatformFeature {
    void addNewRequest(Device device);

    boolean connectedPrivately(String str, Device device);

    boolean hasGuestPrivileges(Device device);

    boolean listenForRequest(Device device, long j);
}
