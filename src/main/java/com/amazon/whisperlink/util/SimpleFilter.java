/*
 * Holds DescriptionFilter subclasses whose constructors preset the service id, and for one of them
 * the device as well.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;

public class SimpleFilter {

    public static class ServiceIdFilter extends DescriptionFilter {
        public ServiceIdFilter(String serviceId) {
            setSid(serviceId);
        }
    }

    public static class ServiceIdDeviceFilter extends DescriptionFilter {
        public ServiceIdDeviceFilter(String serviceId, Device device) {
            setSid(serviceId);
            setDevice(device);
        }
    }
}
