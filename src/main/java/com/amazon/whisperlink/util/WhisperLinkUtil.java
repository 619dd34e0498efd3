/*
 * Static helpers shared by the WhisperLink service layer: they build service descriptions and
 * Registrar or DeviceManager connections, map protocol names to protocol objects, test
 * access-level, security and flag bit fields, and format devices for logs. Most Registrar helpers
 * follow one pattern: open a connection through getRegistrarConnection, call one client method,
 * and close the connection in a finally block. Several of them also log a
 * RegistrarTransportException and return null or do nothing. The class holds no mutable state and
 * reads the local device and channels from the PlatformManager and TTransportManager singletons.
 * The names "bp", "cp" and "jp" are handled alike by isProtocolSupported, convertStringToProtocol,
 * convertProtocolToString and supportedProtocolsCSV.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.DataExporterFactory;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPRequestHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPResponseHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.RegistrarTransportException;
import unnamed.BinaryProtocol;
import unnamed.CompactProtocol;
import unnamed.JsonProtocol;
import unnamed.Protocol;
import unnamed.SimpleJsonProtocol;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * All members are static, so callers use the class without an instance.
 */
public class WhisperLinkUtil {
    /**
     * Prefix of the second callback sid form; isCallback accepts it, but extractPackageName
     * returns null for it instead of a package name.
     */
    public static final String IOS_CALLBACK_PREFIX = "cb_";
    /**
     * Prefix of callback service ids; extractPackageName keeps the text after the last underscore
     * of such an id, so "wlink_cb_com.example.app" gives "com.example.app".
     */
    public static final String CALLBACK_PREFIX =
            "wlink_cb_";
    public static final String CALLBACK_DELIMITER = "_";
    private static final String TAG = "WhisperLinkUtil";
    @Deprecated
    public static final String WHISPERLINK_START_ACTION = "com.amzn.startWhisperlink";
    public static final String USE_SERVICE_SIGNING_KEY =
            "ss";
    public static final String USE_AMAZON_APP_KEY =
            "aa";
    public static final String REQIRED_DATA_PREFIX =
            "req-";
    /**
     * Key of the sid entry in the string built by buildVerificationData; together with the "aa"
     * key it forms comma-separated key:value pairs.
     */
    public static final String VERIFIED_SID = "sid";
    /**
     * Worker thread count used by the createDefaultServer and buildDefaultServerArgs overloads
     * that take no explicit count.
     */
    private static final int DEFAULT_MAX_THREADS = 10;
    public static final String DEFAULT_HEADER_INPUT_PROTOCOL = "hqp";
    public static final String DEFAULT_HEADER_OUTPUT_PROTOCOL = "hrp";
    /**
     * Channel name of the binary protocol, the same protocol getDefaultProtocol builds; the name
     * lookups and supportedProtocolsCSV use this constant for it.
     */
    public static final String DEFAULT_PROTOCOL =
            "bp";
    private static final String STATE_PROVIDER_IDENTIFIER = "amzn.state";
    private static final String STATE_PROVIDER_SHORT_IDENTIFIER = "StateProvider";
    private static final short STATE_PROVIDER_VERSION = 1;
    private static final short STATE_PROVIDER_MIN_SUPPORTED_VERSION = 1;
    /**
     * Upper bound, in chars, that truncateAppData cuts app data to.
     */
    private static final int APP_DATA_MAX_LENGTH = 1024;
    public static final String ACTIVITYVIEW_UUID_TAG = "uuid";
    public static final String TCOMM_DEVICE_SERIAL = "tcommDeviceSerial";
    /**
     * Separator between publisher id and activity id inside a wpenId; getWPENId inserts it and
     * getActivityKeyFromWPENId splits on its first occurrence.
     */
    private static final String WPEN_ID_DELIMITER = "##amzn_wplay##";
    public static final String ACTIVITYVIEW_INTENT_ACTION = "com.amazon.whisperlink.intent.action.CONTROL";
    public static final String ACTIVITYVIEW_ACTKEY_TAG = "activityKey";

    public static final String CONFIG_TAG = "config";
    public static final String CHANNEL_TAG = "channel";
    public static final String EXTERNAL_CHANNELS_TAG = "wp.property.channels.external";
    public static final String INTERNAL_CHANNELS_TAG = "wp.property.channels.internal";
    public static final String EXPLORERS_TAG = "wp.property.core.explorers";
    public static final String SERVICES_TAG = "wp.property.core.services";
    public static final String DEVICE_TAG = "device";
    public static final String DEVICE_NAME_TAG = "name";
    public static final String SERVICE_TAG = "service";

    public static final String EXPLORER_TAG = "explorer";
    public static final String CAN_SLEEP_TAG = "wp.property.can_sleep";
    public static final String DIAL_SERVER_ENABLED_TAG = "wp.property.dial.server_enabled";
    public static final String DIAL_SERVER_DETAILS_TAG = "wp.property.dial.server";
    public static final String DIAL_SERVER_DETAILS_ENABLED_TAG = "enabled";

    /**
     * Add DeviceCallback listener to the Registrar
     *
     * @param cb
     *            callback to add
     */

    public static void addRegistrarCallback(DeviceCallback cb) {
        // Same as the two-argument form with no post-register listener, so the connection is
        // closed right after the listener is added.
        addRegistrarCallback(cb, null);
    }

    /**
     * Add DeviceCallback listener to the Registrar
     *
     * @param cb
     *            callback to add
     * @param postRegisterCallListener
     *            - Allows the caller to perform any operation on the client
     *            before the client is closed when the call to the Registrar is successful.
     */
    public static void addRegistrarCallback(DeviceCallback cb,
            Connection.ConnectCompleteHandler<Registrar.Iface> postRegisterCallListener) {
        // getRegistrarConnection() has already connected, so getClient can be used at once.
        // Exceptions from the calls are not caught here; the finally block still closes the
        // connection before they reach the caller.
        Connection<Registrar.Iface, Registrar.Client> connection = getRegistrarConnection();
        try {
            Registrar.Iface client = connection.getClient();
            client.addRegistrarListener(cb);
            // The listener runs only after addRegistrarListener returned without throwing, and
            // before close, so it can issue more calls on the same open client.
            if (postRegisterCallListener != null) {
                postRegisterCallListener.connectSuccess(connection.getClient());
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Build a default {@link WPServer.Args} for the WhisperLink platform.
     *
     * @param name
     *            name for the used for the server thread
     * @param services
     *            services to register
     * @return default server configuration, can be used directly to create an {@link WPServer}
     */
    public static WPServer.Args buildDefaultServerArgs(String name, WPProcessor[] services) {
        return buildDefaultServerArgs(name, services, DEFAULT_MAX_THREADS, null);
    }

    /**
     * Build a default {@link WPServer.Args} for the WhisperLink platform.
     *
     * @param name
     *            name for the used for the server thread
     * @param services
     *            services to register
     * @param maxWorkerThreads
     *            maximum number of worker threads available to the server
     * @param dataReaderFactory
     *            passed to the data exporter service, if that feature is supported. May be null.
     * @return default server configuration, can be used directly to create an {@link WPServer}
     */
    public static WPServer.Args buildDefaultServerArgs(String name,
            WPProcessor[] services,
            int maxWorkerThreads,
            DataReaderFactory dataReaderFactory) {
        // Null entries of services are skipped, so a sparse array is accepted; each kept processor
        // is logged with its data-provider flag.
        List<WPProcessor> list = new ArrayList<WPProcessor>();
        for (WPProcessor service : services) {
            if (service != null) {
                list.add(service);
                Log
                        .info(TAG, "Adding processor to WPServer :" + service + ": is data provider :"
                                + service.isDataProvider());
            }
        }

        // The data exporter service is appended after all given processors, only when the platform
        // reports the DataExporterFactory feature and the factory returns a non-null processor.
        if (PlatformManager.getPlatformManager().isFeatureSupported(DataExporterFactory.class)) {
            DataExporterFactory dataExporterFactory =
                    PlatformManager.getPlatformManager().getFeature(DataExporterFactory.class);
            WPProcessor exporterService =
                    dataExporterFactory.buildExporterService(services, dataReaderFactory);
            if (exporterService != null) {
                list.add(exporterService);
            }
        }

        // The name may be null, which the createDefaultServer overloads without a name pass.
        return new WPServer.Args(list).maxWorkerThreads(maxWorkerThreads).name(name);
    }

    /**
     * Build Verification string for a given {@link Description}
     *
     * @param description
     *            service description
     * @return verification string or null if it is not required
     */
    public static String buildVerificationData(final Description description) {
        // Returns null unless the description's access level carries the signing bit. Otherwise
        // builds two comma-separated key:value pairs; for sid "a,b" the result is "sid:a?b,aa:y",
        // since commas in the sid are replaced so they can't be read as pair separators.
        String verifData = null;
        if (WhisperLinkUtil.serviceRequiresAmazonSigning(description)) {
            StringBuilder sb = new StringBuilder();
            sb.append(VERIFIED_SID).append(':')
                    .append(cleanseVerficationFieldValue(description.getSid())).append(',')
                    .append(USE_AMAZON_APP_KEY).append(':').append('y');
            verifData = sb.toString();
        }
        return verifData;
    }

    /**
     * Check connectivity to the DeviceManager service of a remote device.
     *
     * @param device
     *            remote endpoint to connect to
     * @param service
     *            identifier passed to the connection attempt
     * @param timeoutInMs
     *            timeout for connection attempt
     * @return true if connection is successful, false otherwise
     */
    public static boolean checkConnectivity(Device device, String service, int timeoutInMs) {
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = null;
        try {
            // A new DeviceManager connection is made on each call; the finally block closes it
            // whether the attempt succeeds, returns false or throws.
            connection = new Connection<DeviceManager.Iface, DeviceManager.Client>(device,
                    getDeviceManagerServiceDescription(),
                    new DeviceManager.Client.Factory());

            try {
                // Success means connect returned a non-null client within timeoutInMs; a
                // RegistrarTransportException becomes false, while any other exception propagates
                // after the close.
                DeviceManager.Iface client = connection.connect(service, null, timeoutInMs);
                boolean connectionSuccess = client != null;
                return connectionSuccess;
            } catch (RegistrarTransportException rte) {
                Log.warning(TAG,
                        "cannot connect to DeviceManager of device: "
                                + WhisperLinkUtil.getFormattedDeviceUuid(device));
                return false;
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Replaces every comma with '?' so a field value can't split the key:value list built by
     * buildVerificationData.
     */
    private static String cleanseVerficationFieldValue(String value) {
        return value.replace(',', '?');
    }

    /**
     * True when the EXTERNAL_ENCRYPTION bit is set in the connection flags.
     */
    public static boolean connectionRequiresEncryption(int connFlags) {
        return ThriftEnumBitFieldUtil.contains(
                connFlags,
                Security.EXTERNAL_ENCRYPTION);
    }

    /**
     * Matches by substring, not equality: a serviceId of "dmgr" matches a description with sid
     * "amzn.dmgr". A null list gives false, and the loop returns on the first match.
     */
    public static boolean containsService(List<Description> list, String serviceId) {
        if (list == null) {
            return false;
        } else {
            for (Description tServiceDescription : list) {
                String sid = tServiceDescription.sid;
                if (sid.contains(serviceId)) {
                    Log.debug(TAG, "service id=" + sid);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used to convert between {@link Protocol} and communication channel's
     * string name.
     *
     * @param protocol
     *            an instance of protocol to convert to channel string
     * @return String value of protocol
     */
    public static String convertProtocolToString(Protocol protocol) {
        // Reverse of convertStringToProtocol for "bp", "cp" and "jp". A simple JSON protocol
        // yields "sjp" with an error log, though isProtocolSupported rejects that name; any other
        // protocol, including null, yields null.
        if (protocol instanceof BinaryProtocol) {
            return WhisperLinkUtil.DEFAULT_PROTOCOL;
        } else if (protocol instanceof CompactProtocol) {
            return "cp";
        } else if (protocol instanceof JsonProtocol) {
            return "jp";
        } else if ((Object) protocol instanceof SimpleJsonProtocol) {
            Log.error(TAG, "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
            return "sjp";
        } else {
            return null;
        }
    }

    /**
     * Converts a string channel name to a {@link Protocol} object.
     *
     * @param str
     *            string to convert.
     * @param trans
     *            The transport to pass to the {@link Protocol} constructor.
     * @return The Protocol Object for the given Protocol Name
     */
    public static Protocol convertStringToProtocol(String str, Transport trans) {
        Protocol protocol = null;

        // Empty names, and names isProtocolSupported rejects such as "sjp", give null before any
        // protocol object is built.
        if (StringUtil.isEmpty(str)) {
            return null;
        }

        if (!isProtocolSupported(str)) {
            return null;
        }

        // Each branch wraps the given transport; these three names are exactly those
        // isProtocolSupported accepts, so protocol is non-null once the checks above pass.
        if (DEFAULT_PROTOCOL.equals(str)) {
            protocol = new BinaryProtocol(trans);
        } else if ("cp".equals(str)) {
            protocol = new CompactProtocol(trans);
        } else if ("jp".equals(str)) {
            protocol = new JsonProtocol(trans);
        }
        return protocol;
    }

    /**
     * All overloads end in the four-argument form: a missing name becomes null, a missing thread
     * count becomes DEFAULT_MAX_THREADS, and a missing reader factory becomes null.
     */
    public static WPServer createDefaultServer(String name, WPProcessor[] services) {
        return createDefaultServer(name, services, DEFAULT_MAX_THREADS);
    }

    public static WPServer createDefaultServer(String name,
            WPProcessor[] services,
            int maxWorkerThreads) {
        return createDefaultServer(name, services, maxWorkerThreads, null);
    }

    public static WPServer createDefaultServer(String name,
            WPProcessor[] services,
            int maxWorkerThreads,
            DataReaderFactory dataReaderFactory) {
        WPServer.Args args =
                buildDefaultServerArgs(name, services, maxWorkerThreads, dataReaderFactory);
        return new WPServer(args);
    }

    public static WPServer createDefaultServer(WPProcessor[] services) {
        return createDefaultServer((String) null, services, DEFAULT_MAX_THREADS);
    }

    public static WPServer createDefaultServer(WPProcessor[] services,
            int maxWorkerThreads) {
        return createDefaultServer((String) null, services, maxWorkerThreads, null);
    }

    public static String extractPackageName(String sid) {
        // Non-callback sids are returned unchanged; "amzn.dmgr", for example, comes back as is.
        if (!isCallback(sid)) {
            return sid;
        }

        // Callback sids of the "cb_" form give null here, since no package name is taken from
        // them.
        if (!StringUtil.isEmpty(sid) && sid.startsWith(IOS_CALLBACK_PREFIX)) {
            return null;
        }

        // For "wlink_cb_com.example.app" the last underscore is at index 8, so substring(9)
        // returns "com.example.app".
        int lastIndex = sid.lastIndexOf(CALLBACK_DELIMITER);
        if (lastIndex > 0) {
            return sid.substring(lastIndex + 1);
        } else {
            return null;
        }
    }

    /**
     * Converts a wpenId (which is publisherId + '##amzn_wplay##' + activityId) to an ActivityKey
     *
     * @param wpenId
     *            The wpenId containing the encoded ActivityKey.
     * @return The ActivityKey object for the given wpenId.
     */
    public static BasicActivityKey getActivityKeyFromWPENId(String wpenId) {
        BasicActivityKey wpActivityKey = null;
        String activityId = null;
        String publisherId = wpenId;
        // Null or empty ids give null rather than a key with an empty publisher.
        if (wpenId == null || wpenId.length() == 0) {
            return null;
        }

        // Splits at the first delimiter: "pub##amzn_wplay##act" gives publisher "pub" and activity
        // "act". Without a delimiter the whole id is the publisher id and activity stays null; a
        // trailing delimiter with nothing after it also leaves activity null.
        int location = wpenId.indexOf(WPEN_ID_DELIMITER);

        if (location != -1) {
            int wpenIdDelimiterLength = WPEN_ID_DELIMITER.length();
            publisherId = wpenId.substring(0, location);
            activityId = wpenId.substring(location + wpenIdDelimiterLength);
            if (activityId == null || activityId.length() == 0) {
                activityId = null;
            }
        }

        Log.info(TAG, "Publisher Id :" + publisherId + ": Activity Id :" + activityId);
        wpActivityKey = new BasicActivityKey(publisherId);
        wpActivityKey.activityId = activityId;

        return wpActivityKey;
    }

    public static String getAmazonDeviceType(Device device) {
        // Walks extended info, capabilities and entries in turn; a missing level at any step, or
        // an empty type value, yields null. The device itself must be non-null.
        ExtendedInfo ei = device.getExInfo();
        if (ei == null) {
            return null;
        }

        Dictionary caps = ei.getCapabilities();
        if (caps == null) {
            return null;
        }

        Map<String, String> de = caps.getEntries();
        if (de == null) {
            return null;
        }

        String type = de.get("dev.amazon.device.type");
        if (StringUtil.isEmpty(type)) {
            return null;
        }
        return type;
    }

    /**
     * Encodes as UTF-8, which every Java runtime must support, so the checked exception is only
     * rethrown unchecked to keep callers free of it.
     */
    public static byte[] getBytes(String str) {
        try {
            return str.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the same binary protocol that convertStringToProtocol builds for the "bp" name.
     */
    public static Protocol getDefaultProtocol(Transport trans) {
        return new BinaryProtocol(trans);
    }

    /**
     * Return an {@link Device} object for requested UUID. If no such device exists or no
     * connection to the Registrar can be made, return null.
     *
     * @param uuid
     *            device uuid for lookup
     * @return {@link Device} corresponding to requested UUID, null if not found or connection fails.
     */
    public static Device getDevice(String uuid) {
        // An empty uuid returns null without opening a Registrar connection.
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }

        Device result = null;
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            // Connecting happens inside the try, so a RegistrarTransportException from connecting
            // or from the lookup is logged and null is returned; the connection is closed either
            // way.
            connection = getRegistrarConnection();
            Registrar.Iface registrarClient = connection.getClient();
            result = getDevice(uuid, registrarClient);
        } catch (RegistrarTransportException e) {
            Log.warning(TAG, "Cannot obtain device object from Registrar, uuid=" + uuid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return result;
    }

    /**
     * Package-visible step that takes an already open Registrar client, so the public overload
     * alone owns opening and closing.
     */
    static Device getDevice(String uuid, Registrar.Iface registrar) {
        Device result = registrar.getDevice(uuid);
        return result;
    }

    public static Connection<DeviceManager.Iface, DeviceManager.Client> getDeviceManagerServiceConnection(
            Device device) {
        // Returns an unconnected connection; the caller must connect and close it, as
        // checkConnectivity does with its own instance.
        return new Connection<DeviceManager.Iface, DeviceManager.Client>(device,
                WhisperLinkUtil.getDeviceManagerServiceDescription(),
                new DeviceManager.Client.Factory());
    }

    public static Description getDeviceManagerServiceDescription() {
        // A new description is built on each call, so callers may modify the result. Version and
        // minimum supported version are both 2, and the access level is AccessLevel.ALL.
        Description dmgr = new Description();
        dmgr.sid = WhisperLinkUtil.getDeviceManagerServiceId();
        dmgr.accessLevel = AccessLevel.ALL.getValue();
        dmgr.setVersion((short) 2);
        dmgr.setMinSupportedVersion((short) 2);
        return dmgr;
    }

    public static String getDeviceManagerServiceId() {
        return "amzn.dmgr";
    }

    public static String getFormattedDeviceCallback(DeviceCallback dc) {
        // Null-safe log formatter whose output looks like "[devicecb: device=[device: local=false,
        // uuid=U], cb=..., channel=..., connInfo=...]".
        if (dc == null) {
            return "[devicecb=null]";
        }

        StringBuffer b = new StringBuffer();
        b.append("[devicecb: device=").append(WhisperLinkUtil.getFormattedDeviceUuid(dc.getDevice()))
                .append(", cb=").append(dc.getCallbackService()).append(", channel=")
                .append(dc.getCommChannelId()).append(", connInfo=").append(dc.getConnInfo())
                .append(']');
        return b.toString();
    }

    public static String getFormattedDeviceUuid(Device d) {
        // Null-safe; output looks like "[device: local=true, uuid=U]", where local comes from
        // isLocalDevice.
        if (d == null) {
            return "[device=null]";
        }

        boolean local = isLocalDevice(d);
        String msg = "[device: local=" + local + ", uuid=" + d.getUuid() + "]";
        return msg;
    }

    public static String getFormattedDeviceUuidAndRoutes(Device d) {
        if (d == null) {
            return "[device=null]";
        }

        // Starts from getFormattedDeviceUuid, drops its closing ']' and appends the routes, giving
        // "[device: local=false, uuid=U, routes={...}]".
        StringBuffer b = new StringBuffer(getFormattedDeviceUuid(d));
        b.deleteCharAt(b.length() - 1);

        // Routes are read from d.deepCopy() because getLogSafeRoutes unsets the URI of the "inet"
        // route in the map it receives.
        b.append(", routes=").append(getLogSafeRoutes(d.deepCopy().getRoutes())).append(']');
        return b.toString();
    }

    public static int getHintedAuthLevel(Device device) {
        // Uses the same numbers as getLowestAuthenticationLevel. The local device gets 1337; a
        // remote device gets 1337 if its account hint equals the local one, else 1000 if its
        // family hint matches, else 0. Hints are read from a refreshed local device.
        if (!WhisperLinkUtil.isLocalDevice(device)) {
            Device localDevice = getLocalDevice(true);

            String localAccountHint = localDevice.getAccountHint();
            String localFamilyHint = localDevice.getFamilyHint();

            // The account match is checked first, so a device that shares both hints gets 1337; a
            // null local hint never matches.
            if (localAccountHint != null && localAccountHint.equals(device.getAccountHint())) {
                return 1337;
            }
            if (localFamilyHint != null && localFamilyHint.equals(device.getFamilyHint())) {
                return 1000;
            }

            return 0;
        } else
            return 1337;
    }

    public static TCommunicationChannelFactory getInternalCommChannelFactory() {
        // The platform's default internal channel is looked up by name first.
        String defaultChannel = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        TInternalCommunicationChannelFactory tInternalCommunicationChannelFactory =
                TTransportManager.getTransportManager().getInternalChannel(defaultChannel);

        /* if the default isn't found, grab the first one found */
        if (tInternalCommunicationChannelFactory == null) {
            TInternalCommunicationChannelFactory[] tInternalCommunicationChannelFactoryList =
                    TTransportManager.getTransportManager().getInternalChannels();
            // With no default and no registered internal channels at all, a TransportException is
            // thrown rather than null returned.
            if (tInternalCommunicationChannelFactoryList != null
                    && tInternalCommunicationChannelFactoryList.length != 0) {
                tInternalCommunicationChannelFactory = tInternalCommunicationChannelFactoryList[0];
            } else {
                throw (new TransportException("No transport found"));
            }
        }
        return tInternalCommunicationChannelFactory;
    }

    public static Device getLocalDevice(boolean refresh) {
        // Returns null when no PlatformManager is available; refresh is passed through to it.
        PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm != null)
            return pm.getLocalDevice(refresh);

        return null;
    }

    public static String getLocalDeviceUUID() {
        // Null when no PlatformManager exists; isLocalDevice(String) then reports false for every
        // uuid.
        PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm != null)
            return pm.getLocalDeviceUUID();

        return null;
    }

    private static String getLogSafeRoutes(Map<String, Route> routeList) {
        // A null map logs as an empty string.
        if (routeList == null) {
            return "";
        }

        // Remove the uri of the inet route prior to logging routes.
        if (routeList.containsKey("inet")) {
            // Changes the route object inside the given map itself, so the URI is absent from the
            // string built below.
            routeList.get("inet").unsetUri();
        }
        return routeList.toString();
    }

    public static Integer getLowestAuthenticationLevel(Description serviceDescription) {
        // Checks bits from least to most restrictive and returns the first match, so an access
        // level with both GUEST and ACCOUNT bits gives 100. None of the three bits gives 0.
        // isServiceWithinAccessLevel compares against these values.
        int accessLevel = serviceDescription.getAccessLevel();

        // Order from low to high
        if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.GUEST))
            return 100;
        else if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.FAMILY))
            return 1000;
        else if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.ACCOUNT))
            return 1337;
        else
            return 0;
    }

    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection() {
        // Connects immediately; the boolean overload with false returns a connection that is not
        // yet connected.
        return getRegistrarConnection(true);
    }

    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection(
            boolean doConnect) {
        // Each call creates a new connection, which the caller owns and must close.
        Connection<Registrar.Iface, Registrar.Client> connection =
                new Connection<Registrar.Iface, Registrar.Client>(getRegistrarServiceDescription(),
                        new Registrar.Client.Factory());
        if (doConnect) {
            connection.connect();
        }
        return connection;
    }

    public static Description getRegistrarServiceDescription() {
        // A new description is built on each call, with access level 3 and version 1;
        // removeRegistrarCallback also uses it to build its own connection.
        Description regService = new Description();
        regService.sid = "amzn.reg";
        regService.accessLevel = 3;
        regService.version = 1;
        return regService;
    }

    public static Device getRequestingDevice(Transport trans) {
        // Only WhisperLink transports report the peer; other transports and null give null. The
        // returned device carries only the friendly name and uuid.
        if (trans == null || !(trans instanceof TWhisperLinkTransport)) {
            return null;
        }

        Device device = new Device();
        device.friendlyName = ((TWhisperLinkTransport) trans).getFriendlyName();
        device.uuid = ((TWhisperLinkTransport) trans).getUUID();
        return device;
    }

    public static Description getStateProviderServiceDescription() {
        // Access level LOCAL makes isServicePublic return false for this service.
        Description description = new Description();
        description.sid = STATE_PROVIDER_IDENTIFIER;
        description.friendlyName = STATE_PROVIDER_SHORT_IDENTIFIER;
        description.accessLevel = AccessLevel.LOCAL.getValue();
        description.setVersion(STATE_PROVIDER_VERSION);
        description.setMinSupportedVersion(STATE_PROVIDER_MIN_SUPPORTED_VERSION);

        return description;
    }
    
    public static String getTcommDeviceSerial(Device device) {
        String serial = null;
        
        // Uses the isSet checks, so a device without extended info or capabilities gives null; a
        // missing serial key also gives null.
        if (device.isSetExInfo()) {
            ExtendedInfo exInfo = device.getExInfo();
            if (exInfo.isSetCapabilities()) {
                Dictionary capsDict = exInfo.getCapabilities();
                Map<String, String> capsMap = capsDict.getEntries();
                if (capsMap != null) {
                    serial = capsMap.get(TCOMM_DEVICE_SERIAL);
                }
            }
        }
        
        return serial;
    }

    public static String getWPENId(String pubId) {
        return getWPENId(pubId, null);
    }

    public static String getWPENId(String pubId, String activityId) {
        // Joins publisher and activity with the delimiter. A null activityId returns pubId
        // unchanged, and a null pubId returns null; getActivityKeyFromWPENId reverses the join.
        String activityKey = pubId;
        if (activityKey != null && activityId != null) {
            activityKey = pubId + WPEN_ID_DELIMITER + activityId;
        }

        return activityKey;
    }

    /**
     * Obtain a connection protocol object for the WhisperLink HTTP connection header, used for
     * exchanging connection headers
     *
     * @param incomingTransport
     *            the incoming connection transport
     * @return WhisperLink header protocol
     */
    public static Protocol getWhisperLinkHeaderInputProtocol(Transport incomingTransport) {
        // Header protocols must sit on the underlying transport; passing the WhisperLink wrapper
        // throws a RegistrarTransportException at once.
        if (incomingTransport instanceof TWhisperLinkTransport) {
            // header protocol must bypass the WhisperLink transport
            throw new RegistrarTransportException(
                    "Must use base layer transport for reading and writing connection headers");
        }
        return new TWhisperLinkHTTPRequestHeaderProtocol(incomingTransport);
    }

    /**
     * Obtain a connection protocol object for the WhisperLink HTTP response header, used for
     * exchanging response headers
     *
     * @param outgoingTransport
     *            the outgoing connection transport
     * @return WhisperLink header protocol
     */
    public static Protocol getWhisperLinkHeaderOutputProtocol(Transport outgoingTransport) {
        // Same rule as the input side: only a base transport is accepted, so response headers are
        // written below the WhisperLink layer.
        if (outgoingTransport instanceof TWhisperLinkTransport) {
            // header protocol must bypass the WhisperLink transport
            throw new RegistrarTransportException(
                    "Must use base layer transport for reading and writing response headers");
        }
        return new TWhisperLinkHTTPResponseHeaderProtocol(outgoingTransport);
    }

    public static boolean isCallback(Description description) {
        // A null description counts as not a callback.
        return description != null ? isCallback(description.getSid()) : false;
    }

    public static boolean isCallback(String sid) {
        // Both prefixes are tested because "wlink_cb_" does not start with "cb_"; sids that
        // StringUtil.isEmpty reports are never callbacks.
        if (!StringUtil.isEmpty(sid)
                && (sid.startsWith(CALLBACK_PREFIX) || sid.startsWith(IOS_CALLBACK_PREFIX))) {
            return true;
        }

        return false;
    }

    public static boolean isDeviceManagerService(Description description) {
        return description != null ? isDeviceManagerService(description.sid) : false;
    }

    public static boolean isDeviceManagerService(String sid) {
        // Compares against the sid of a freshly built description; a null sid gives false because
        // equals is called on the known id.
        if (getDeviceManagerServiceDescription().getSid().equals(sid)) {
            return true;
        }

        return false;
    }

    public static boolean isLocalDevice(Device device) {
        // Asks the platform; with no platform, every device counts as remote.
        PlatformManager pm = PlatformManager.getPlatform();
        if (pm != null)
            return pm.isLocalDevice(device);

        return false;
    }

    public static boolean isLocalDevice(String deviceUUID) {
        // An empty uuid is never local; otherwise it is compared with the platform's local uuid,
        // and a null local uuid gives false.
        if (StringUtil.isEmpty(deviceUUID))
            return false;

        return deviceUUID.equals(getLocalDeviceUUID());
    }

    /**
     * @param protocol
     *            protocol name
     * @return true is platform supports protocol, else false.
     */
    public static boolean isProtocolSupported(String protocol) {
        // Accepts exactly the names that supportedProtocolsCSV lists; "sjp" is rejected with an
        // error log, other names silently.
        if (DEFAULT_PROTOCOL.equals(protocol) ||
                "cp".equals(protocol) ||
                "jp".equals(protocol)) {
            return true;
        } else if ("sjp".equals(protocol)) {
            Log.error(TAG, "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
            return false;
        }

        return false;
    }

    public static boolean isService(Description description) {
        // A description is a service when its sid is non-empty and has neither callback prefix;
        // null descriptions are not services.
        boolean isService = false;
        if (description != null) {
            String empty = null;
            empty = description.getSid();
            if (!StringUtil.isEmpty(empty) && !isCallback(empty)) {
                isService = true;
            }
        }
        return isService;
    }

    public static boolean isServicePublic(int accessLevel) {
        // Any LOCAL or HIDDEN bit makes the service non-public, whatever other bits are set; the
        // state provider description is one such case.
        if (ThriftEnumBitFieldUtil.containsAny(
                accessLevel, new AccessLevel[] {
                        AccessLevel.LOCAL, AccessLevel.HIDDEN })) {
            return false;
        }

        return true;
    }

    public static boolean isServicePublic(Description description) {
        // A null description is treated as not public.
        return description != null ? isServicePublic(description.getAccessLevel()) : false;
    }

    public static boolean isServiceWithinAccessLevel(Description descriptionElem, int configType) {
        // serviceAccessLevel is 0, 100, 1000 or 1337, from getLowestAuthenticationLevel.
        int serviceAccessLevel = getLowestAuthenticationLevel(descriptionElem);

        // && binds tighter than ||, so configType 0 admits levels 0 and 100; otherwise any level
        // up to configType passes. Level 1000 with configType 1337 passes, 1337 with 1000 fails,
        // and 100 with 0 passes only through the first clause.
        if (configType == 0 && (serviceAccessLevel == 0 || serviceAccessLevel == 100)
                || (serviceAccessLevel <= configType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes as UTF-8; Java runtimes must support that charset, so the checked exception is only
     * rethrown unchecked.
     */
    public static String newUTF8String(byte[] bytes) {
        try {
            return new String(bytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @deprecated Replaced by {@link WhisperLinkUtil#getFormattedDeviceCallback(DeviceCallback)}
     */
    @Deprecated
    public static String printDeviceCallback(DeviceCallback dc) {
        return getFormattedDeviceCallback(dc);
    }

    /**
     * @deprecated Replaced by {@link WhisperLinkUtil#getFormattedDeviceUuid(Device)}
     */
    @Deprecated
    public static String printDeviceUuid(Device d) {
        return getFormattedDeviceUuid(d);
    }

    /**
     * @deprecated Replaced by {@link WhisperLinkUtil#getFormattedDeviceUuidAndRoutes(Device)}
     */
    @Deprecated
    public static String printDeviceUuidAndRoutes(Device d) {
        return getFormattedDeviceUuidAndRoutes(d);
    }

    public static Description quickDescriptionLookup(DescriptionFilter filter) {
        // A filter without a device is rejected before any Registrar connection is opened.
        if (filter.getDevice() == null) {
            throw new IllegalArgumentException("Filter must specify device for description lookup");
        }

        List<Description> services = null;

        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            Registrar.Iface registrarClient = connection.getClient();

            // A Registrar failure is logged and leaves services null, so the method then returns
            // null.
            services = registrarClient.getFilteredServices(filter);
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to get Registrar Connection in description lookup", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        // Only an unambiguous result is returned: zero matches or two or more both give null.
        if (services != null && services.size() == 1) {
            return services.get(0);
        }

        return null;
    }

    public static void refreshDeviceInCallback(DeviceCallback dc) {
        // Looks the device up by uuid in the Registrar; when it is not found or the Registrar
        // can't be reached, the callback keeps its old device.
        Device d = getDevice(dc.device.getUuid());
        if (d == null) {
            Log.debug(TAG, "Cannot refresh device " + printDeviceUuid(dc.device) + " as it is not "
                    + "present in Registrar.");
            return;
        }
        dc.setDevice(d);
    }

    public static void removeRegistrarCallback(DeviceCallback cb) {
        Log.debug(TAG, "removing registrar callback");
        // Builds and connects its own connection instead of calling getRegistrarConnection;
        // exceptions from connecting or removing propagate after the connection is closed.
        Connection<Registrar.Iface, Registrar.Client> connection =
                new Connection<Registrar.Iface, Registrar.Client>(getRegistrarServiceDescription(),
                        new Registrar.Client.Factory());
        try {
            Registrar.Iface client = connection.connect();
            Log.debug(TAG, "connected to registrar");
            client.removeRegistrarListener(cb);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * True when the HIGH_BANDWIDTH flag is set.
     */
    public static boolean serviceAllowsDirectConnection(int serviceFlags) {
        return ThriftEnumBitFieldUtil.contains(
                serviceFlags,
                Flags.HIGH_BANDWIDTH);
    }

    /**
     * Tests the access-level bit that makes buildVerificationData emit verification data.
     */
    public static boolean serviceRequiresAmazonSigning(Description description) {
        return ThriftEnumBitFieldUtil.contains(
                description.getAccessLevel(),
                AccessLevel.AMAZON);
    }

    public static boolean serviceRequiresAuthenticatedEncryption(Description descriptionElem) {
        return ThriftEnumBitFieldUtil.contains(
                descriptionElem.getSecurity(),
                Security.AUTHENTICATED_EXTERNAL_ENCRYPTION);
    }

    /**
     * Any one of the FAMILY, ACCOUNT or GUEST bits is enough.
     */
    public static boolean serviceRequiresAuthentication(int accessLevelValue) {
        return ThriftEnumBitFieldUtil.containsAny(
                accessLevelValue, new AccessLevel[] {
                        AccessLevel.FAMILY,
                        AccessLevel.ACCOUNT,
                        AccessLevel.GUEST });
    }

    public static boolean serviceRequiresConnInfo(int serviceFlags) {
        return ThriftEnumBitFieldUtil.contains(
                serviceFlags,
                Flags.REQUIRE_DEVICE_CONN_INFO);
    }

    public static boolean serviceRequiresEncryption(Description descriptionElem) {
        return ThriftEnumBitFieldUtil.contains(
                descriptionElem.getSecurity(),
                Security.SERVICE_ENCRYPTION);
    }

    public static boolean serviceRequiresInternalEncryption(int security) {
        return ThriftEnumBitFieldUtil.contains(
                security,
                Security.INTERNAL_ENCRYPTION);
    }

    public static String supportedProtocolsCSV() {
        // The result is "bp,cp,jp", the same set that isProtocolSupported accepts.
        StringBuilder supportedProtocolsCSV =
                new StringBuilder(WhisperLinkUtil.DEFAULT_PROTOCOL).append(',');
        supportedProtocolsCSV.append("cp").append(',');
        supportedProtocolsCSV.append("jp");

        return supportedProtocolsCSV.toString();
    }

    public static String truncateAppData(String appData, String logTag) {
        // Null and strings of up to 1024 chars are returned as is; a 1500-char string is cut to
        // its first 1024 chars, with a warning under the caller's log tag.
        if (!StringUtil.isEmpty(appData) && appData.length() > APP_DATA_MAX_LENGTH) {
            Log.warning(logTag, String.format(
                    "AppData too long, truncating to supported length %d", APP_DATA_MAX_LENGTH));
            return appData.substring(0, APP_DATA_MAX_LENGTH);
        } else {
            return appData;
        }
    }

    public static void verifyConnectivity(List<Device> devices) {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            // Registrar transport failures are logged and not rethrown, so callers get no
            // exception when verification did not run.
            connection = getRegistrarConnection();
            Registrar.Iface client = connection.connect();
            client.verifyConnectivity(devices);
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Could not connect to Registrar", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static void whisperlinkConsumerInit(String appId) {
        // An empty or null app id is a no-op, and no connection is opened.
        if (StringUtil.isEmpty(appId)) {
            return;
        }

        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            Registrar.Iface client = connection.getClient();
            // Registrar transport failures are logged with the app id and not rethrown.
            client.whisperlinkConsumerInit(appId);
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when initializing whisperlink consumer :" + appId, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }



}
