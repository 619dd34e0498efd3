/*
 * Holds one remote service endpoint as an immutable value that can only be created through the
 * nested Builder. The Builder gathers identity fields and string extended info from a Device, a
 * Description or single setters, and build() passes the Builder to the private constructor. The
 * constructor puts the Builder's map entries into a new ExtendedInfoImpl. Equality and hashing use
 * the seven scalar and string fields and ignore the extended info. createClient gives the endpoint
 * to an EndpointConnection to get a connected client, and releaseClientResources closes that
 * client afterwards.
 */
package com.amazon.whisperlink.impl;

import android.text.TextUtils;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceEndpointImpl implements ServiceEndpoint {
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    public static final String SEPARATOR = ",";
    private static final String TAG = "ServiceEndpointImpl";
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000;
    /**
     * Bit field of AccessLevel values; isAdvertised tests it for LOCAL and HIDDEN.
     */
    private final int accessLevel;
    private final ExtendedInfo extendedInfo;
    private final int flags;
    private final int security;
    private final String serviceId;
    private final String serviceName;
    private final String uuid;
    private final short version;

    public static class Builder {
        private int accessLevel;
        private List<String> channelIds;
        private final Map<String, String> extendedInfo;
        private int flags;
        private int security;
        private String serviceId;
        private String serviceName;
        private String uuid;
        private short version;

        /**
         * Numeric fields start at zero and strings at null, and any field that is never set keeps
         * that value in the built endpoint, as happens when the serializer reads JSON that lacks a
         * field.
         */
        public Builder() {
            this.serviceId = null;
            this.serviceName = null;
            this.extendedInfo = new HashMap();
            this.accessLevel = 0;
            this.security = 0;
            this.flags = 0;
            this.version = (short) 0;
            this.uuid = null;
            this.channelIds = null;
        }

        /**
         * Sets only uuid and extended-info keys, so it can be combined with fromDescription in
         * either order without either one overwriting the other.
         */
        public Builder fromDevice(Device device) {
            this.uuid = device.getUuid();
            this.extendedInfo.put("deviceFriendlyName", device.getFriendlyName());
            this.extendedInfo.put("deviceAmazonType", WhisperLinkUtil.getAmazonDeviceType(device));
            String tcommDeviceSerial = WhisperLinkUtil.getTcommDeviceSerial(device);
            // When the device has no serial, the key is left absent rather than stored as null.
            if (tcommDeviceSerial != null) {
                this.extendedInfo.put("tcommDeviceSerial", tcommDeviceSerial);
            }
            String obj = null;
            // Maps the hinted auth level to a label: 0 to OTHER, 100 to GUEST, 1000 to HOUSEHOLD
            // and 1337 to ACCOUNT; any other value, such as 500, leaves ACCOUNT_INFO unset.
            switch (WhisperLinkUtil.getHintedAuthLevel(device)) {
                case 0:
                    obj = "OTHER";
                    break;
                case 100:
                    obj = "GUEST";
                    break;
                case 1000:
                    obj = "HOUSEHOLD";
                    break;
                case 1337:
                    obj = "ACCOUNT";
                    break;
            }
            if (obj != null) {
                this.extendedInfo.put("ACCOUNT_INFO", obj);
            }
            return this;
        }

        /**
         * Goes through the public setters, so it overwrites values set earlier. It stores the
         * description's app data under appData even when that is null, which HashMap permits.
         */
        public Builder fromDescription(Description description) {
            serviceId(description.getSid());
            serviceName(description.getFriendlyName());
            accessLevel(description.getAccessLevel());
            security(description.getSecurity());
            flags(description.getFlags());
            version(description.getVersion());
            this.extendedInfo.put("appData", description.getAppData());
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder version(short version) {
            this.version = version;
            return this;
        }

        public Builder accessLevel(int accessLevel) {
            this.accessLevel = accessLevel;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder extendedInfo(String key, String value) {
            this.extendedInfo.put(key, value);
            return this;
        }

        /**
         * Stores the list as one comma-joined string, so ["a","b"] becomes "a,b"; a null or empty
         * list stores null under the key.
         */
        public Builder extendedInfo(String key, List<String> value) {
            this.extendedInfo.put(key, ServiceEndpointImpl.listAsString(value));
            return this;
        }

        public Builder security(int security) {
            this.security = security;
            return this;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        /**
         * Each call builds a new endpoint from the Builder's current state, so one Builder can
         * produce several endpoints.
         */
        public ServiceEndpoint build() {
            return new ServiceEndpointImpl(this);
        }
    }

    private ServiceEndpointImpl(Builder builder) {
        this.serviceId = builder.serviceId;
        this.serviceName = builder.serviceName;
        this.uuid = builder.uuid;
        ExtendedInfoImpl extendedInfoImpl = new ExtendedInfoImpl();
        extendedInfoImpl.putAll(builder.extendedInfo);
        this.extendedInfo = extendedInfoImpl;
        this.accessLevel = builder.accessLevel;
        this.security = builder.security;
        this.flags = builder.flags;
        this.version = builder.version;
    }

    /**
     * Delegates with a null query map.
     */
    public <T> T createClient(Class<T> interfaceClass) {
        return createClient(interfaceClass, null);
    }

    public <T> T createClient(Class<T> interfaceClass, Map<String, String> query) {
        // Each call opens a new EndpointConnection for this endpoint and returns whatever connect
        // yields for the requested interface.
        return new EndpointConnection<>(this, interfaceClass).connect(query);
    }

    /**
     * Inverse of listAsString: "a,b" gives ["a","b"] and null gives an immutable empty list. The
     * Arrays.asList result is fixed-size.
     */
    public static List<String> stringAsList(String value) {
        return value == null ? Collections.emptyList() : Arrays.asList(TextUtils.split(value, SEPARATOR));
    }

    public static String listAsString(List<String> value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return TextUtils.join(SEPARATOR, value);
    }

    private int getConnectionTimeout(String target) {
        // A target of "cloud" gets 20000, matching TCOMM_CONNECTION_TIMEOUT; any other target,
        // including null, gets 15000.
        return "cloud".equals(target) ? 20000 : 15000;
    }

    /**
     * Endpoints that differ only in extended info, such as appData, compare equal. Null strings
     * match only null.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl that = (ServiceEndpointImpl) obj;
            if (getAccessLevel() != that.getAccessLevel() || getFlags() != that.getFlags() || getSecurity() != that.getSecurity() || !sameStringContent(getServiceId(), that.getServiceId()) || !sameStringContent(getServiceName(), that.getServiceName()) || !sameStringContent(getUuid(), that.getUuid()) || getVersion() != that.getVersion()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public ExtendedInfo getExtendedInfo() {
        return this.extendedInfo;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getSecurity() {
        return this.security;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getUuid() {
        return this.uuid;
    }

    public short getVersion() {
        return this.version;
    }

    /**
     * Uses the same seven fields as equals, so equal endpoints hash alike. It starts at 703 plus
     * accessLevel and, before adding each later field, multiplies by 19; null strings count as 0
     * and int overflow wraps.
     */
    public int hashCode() {
        int result = this.accessLevel + 703;
        result = (result * 19) + this.flags;
        result = (result * 19) + this.security;
        int i = 0;
        result = (result * 19) + (this.serviceId == null ? 0 : this.serviceId.hashCode());
        int i2 = (result * 19) + (this.serviceName == null ? 0 : this.serviceName.hashCode());
        if (this.uuid != null) {
            i = this.uuid.hashCode();
        }
        return (((i2 * 19) + i) * 19) + this.version;
    }

    public boolean isAdvertised() {
        // True unless the access-level bits include LOCAL or HIDDEN.
        return !ThriftEnumBitFieldUtil.containsAny(this.accessLevel, new AccessLevel[]{AccessLevel.LOCAL, AccessLevel.HIDDEN});
    }

    /**
     * Clients that are not Closeable are left untouched. A failure in close is logged and
     * swallowed, so the caller never sees it.
     */
    public <T> void releaseClientResources(T client) {
        try {
            if (client instanceof Closeable) {
                ((Closeable) client).close();
            }
        } catch (Exception tr) {
            Log.error(TAG, "Exception closing a client: ", tr);
        }
    }

    /**
     * Lists the seven identity fields only; extended info is not printed.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(ServiceEndpointImpl.class.getSimpleName()).append("(");
        sb.append("serviceId:").append(this.serviceId).append(", ");
        sb.append("serviceName:").append(this.serviceName).append(", ");
        sb.append("accessLevel:").append(this.accessLevel).append(", ");
        sb.append("flags:").append(this.flags).append(", ");
        sb.append("security:").append(this.security).append(", ");
        sb.append("version:").append(this.version).append(", ");
        sb.append("uuid:").append(this.uuid);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Treats null and an empty list as the same, so null against [] gives true. Two non-null lists
     * are compared with List.equals, so element order matters.
     */
    private static boolean sameList(List<String> l1, List<String> l2) {
        if ((l1 == null && l2 == null) || (l1 == null && l2.isEmpty()) || (l2 == null && l1.isEmpty())) {
            return true;
        }
        return l1.equals(l2);
    }

    /**
     * Null-aware string equality: two nulls match, and a null against a non-null does not.
     */
    private static boolean sameStringContent(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equals(s2);
    }
}
