package com.amazon.whisperplay.impl;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Matches devices and service descriptions against a string-keyed discovery filter. Channel
 * results follow one convention: null means the match failed, an empty list means it passed with
 * no channel preference, and a non-empty list means it passed with its first entry as the
 * preferred channel.
 */
public class FilterMatcher {
    private static final String TAG = "FilterMatcher";
    public static final String SERVICE_ID = "ServiceIdentifier";
    public static final String SAME_ACCOUNT = "SameAccount";
    public static final String PROXIMITY = "Proximity";
    public static final String SAME_BUILDING = "SAME_BUILDING";
    public static final String ANYWHERE = "ANYWHERE";
    public static final String CHANNELS = "Channels";
    protected static final List<String> PASSIVE_TRANSPORTS = Arrays.asList("inet", "cloud");
    private static final boolean DEFAULT_SAME_ACCOUNT_SEARCH = false;
    /**
     * With the replacement below, the groups keep the surrounding comma or string boundary, so
     * "bt,LOCAL_NETWORK,cloud" becomes "bt,inet,cloud" while "LOCAL_NETWORKS" is left unchanged.
     */
    public static final String CHANNEL_FIND_LOCAL_NETWORK = "(^|,)LOCAL_NETWORK(,|$)";
    public static final String CHANNEL_REPLACE_INET = "$1inet$2";

    /**
     * Represents the filter result.
     *
     */
    public static class FilterResult {
        public boolean passes = false;
        public List<String> channelIds = null;
    }

    private final Map<String, String> originalFilter;

    private final Map<String, String> filter;

    public FilterMatcher(@NotNull Map<String, String> filter) {
        // Both maps are copies, so later changes to the caller's map do not affect matching.
        // originalFilter keeps the caller's channel names for getFilter; filter holds the
        // converted names used for matching, equals and hashCode.
        originalFilter = new HashMap<>(filter);
        this.filter = new HashMap<>(filter);
        if (this.filter.containsKey(CHANNELS)) {
            this.filter.put(CHANNELS,
                    convertToLegacyChannelNames(this.filter.get(CHANNELS)));
        }
    }

    /**
     * Converts channel names in comma separated list supplied in {@code Channels} field of the filter 
     * to channel names supported on this platform.
     *
     * <p>
     * For e.g. <br>
     * 1. {@code LOCAL_NETWORK} converted to {@code inet}.
     * 
     * @param Channels comma-separated transport names
     * @return returns converted channel names in comma separated list
     */
    private static String convertToLegacyChannelNames(final String Channels) {
        String channelNames = Channels;

        if (channelNames != null) {
            // replaceFirst converts only the first matching entry in the list.
            channelNames = channelNames.replaceFirst(CHANNEL_FIND_LOCAL_NETWORK, CHANNEL_REPLACE_INET);
        }
        return channelNames;
    }

    /**
     * Get the active transports from the filter.
     * 
     * <p>
     * If {@code Channels} specified, return the active transports.
     *
     * @return The list of active transports
     */
    @NotNull
    private List<String> getActiveTransportsFromChannels() {
        final List<String> transports = toList(filter.get(CHANNELS));
        Log.debug(TAG,
                String.format("getActiveTransportsFromChannels gets channels: %s", transports));

        // Remove passive transports here, since we treat "inet" + "cloud" as
        // "Passive" transports
        if (transports != null && !transports.isEmpty()) {
            // toList returns a fresh ArrayList for non-empty input, so removing here leaves the
            // filter map untouched.
            transports.removeAll(PASSIVE_TRANSPORTS);
        }

        return transports;
    }

    /**
     * Return the first transport based on channels. <br>
     * Selection criteria: The first of the device's routes that is contained in the channel list.
     * Note: Returned transport is ready for connection
     *
     * @param device the device.
     * @param channels the list of supported channels. {@code channels} must not be {@code null}.
     * @return {@code transport}. For a null device, a device without routes or no matching
     *         transport, null is returned.
     */
    private static String getConnectableTransport(final Device device,
            final List<String> channels) {
        if (device == null || device.getRoutesSize() == 0) {
            return null;
        }
        // The first route key in iteration order that is both listed and ready wins; the order of
        // the channel list plays no part.
        for (String transport : device.getRoutes().keySet()) {
            if (channels.contains(transport) && isTransportReadyForConnection(transport)) {
                return transport;
            }
        }

        return null;
    }

    /**
     * Gets the transports to which {@code device} is connected.
     * 
     * @param device
     * @return Set of transports {@code device} is connected to
     */
    private static Set<String> getDeviceConnectedTransports(final Device device) {
        if (device != null && device.getRoutesSize() != 0) {
            Log.debug(
                    TAG,
                    String.format("getDeviceConnectedTransports: Device:%s, Transports:%s",
                            WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device), device
                                    .getRoutes().keySet()));
            return device.getRoutes().keySet();
        }
        Log.debug(TAG,
                String.format(
                        "getDeviceConnectedTransports: returning empty transports for Device:%s",
                        WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)));
        return Collections.<String> emptySet();
    }

    /**
     * Get the matching result channel list.
     * <p>
     * If the transport Id is valid, put it at the head of the result list.
     * 
     * @param transportId the target transport Id
     * @param channels a list of channels
     * @return a list of channels with target transport Id at head if valid, or null.
     */
    private List<String> getFilterResultChannelList(final String transportId,
            final List<String> channels) {
        // A null or empty id yields null, which callers treat as a failed match.
        if (StringUtil.isEmpty(transportId)) {
            return null;
        }

        // Works on a copy, so the caller's list is unchanged. Example: "bt" with [inet, bt, cloud]
        // gives [bt, inet, cloud].
        List<String> channelResult = new ArrayList<String>(channels);
        channelResult.remove(transportId); // just in case.
        channelResult.add(0, transportId);
        return channelResult;
    }

    /**
     * Get the filter result channel list for given channels and priority order.
     * <p>
     * 
     * **NOTE** returned list contains only given channels. 
     * 
     * @param channels in the order of priority they appear in array
     * @return a list of channels 
     */
    private List<String> getFilterResultChannelList(final String... channels) {
        List<String> channelResult = new ArrayList<String>();
        for (String channel : channels) {
            channelResult.add(channel);
        }
        return channelResult;
    }

    /**
     * Returns true if transport is an active transport
     */
    private static boolean isActiveTransport(String transport) {
        if ((transport == null) || PASSIVE_TRANSPORTS.contains(transport)) {
            return false;
        }
        return true;
    }

    private static boolean isTransportReadyForConnection(final String transport) {
        // A null platform manager makes every transport unready.
        boolean ret = true;
        PlatformManager platformManager = PlatformManager.getPlatformManager();
        if (platformManager == null) {
            Log.error(TAG, "isTransportReadyForConnection getting null platform manager");
            ret = false;
        }
        else if (!isActiveTransport(transport)) {
            TExternalCommunicationChannelFactory channelFactory = platformManager
                    .getExternalChannel(transport);
            ret = channelFactory != null
                    && channelFactory.isChannelReady();

        }
        return ret;
    }

    /**
     * Detects if the filter is asking for a set service id and whether the passed-in description
     * contains that service.
     *
     * @param description optional description the filter may test against
     * @return true if the filter has no service id, or the passed-in description has the
     *         filter's service id
     */
    private boolean passesDescription(final Description description) {
        // See if we are looking for a given sid.
        final String serviceId = getServiceId();
        Log.debug(TAG, String.format("containsDescription, found filter sid: %s, pass in "
                + "description:%s", serviceId, description));
        // A filter without a service id accepts any description, including null.
        if (serviceId == null) {
            return true;
        }

        if (description == null) {
            return false;
        }

        return serviceId.equals(description.sid);
    }

    

    /**
     * Checks if {@code device} can be accepted given values of same account search.
     * 
     * @param device
     * @return boolean whether {@code device} is accepted
     */
    private boolean passesSameAccount(@NotNull final Device device) {
        // Return false if same account is requested and the device's hinted auth level
        // is not the same-account level.
        if (requiresSameAccount() && (1337 != WhisperLinkUtil
                .getHintedAuthLevel(device))) {
            return false;
        }
        return true;
    }

    private List<String> toList(final String commaSeparatedValue) {
        // Null or empty input gives an immutable empty list; other input gives a mutable list that
        // callers may remove from. String.split drops trailing empty tokens, so "inet,bt," gives
        // [inet, bt].
        if (StringUtil.isEmpty(commaSeparatedValue)) {
            return Collections.<String> emptyList();
        }
        return new ArrayList<String>(Arrays.asList(commaSeparatedValue.split(",")));
    }

    /**
     * A null proximity never counts as same-building.
     */
    private boolean useSameBuildingProximity(final String proximity) {
        // Only the SAME_BUILDING value is treated as SAME_BUILDING.
        return SAME_BUILDING.equals(proximity);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof FilterMatcher)) {
            return false;
        }
        FilterMatcher that = (FilterMatcher) obj;
        // Equality uses the converted filter, so {"Channels": "LOCAL_NETWORK"} equals {"Channels":
        // "inet"}; hashCode follows the same map.
        return this.filter.equals(that.filter);
    }

    /**
     * Get active transports.
     *
     * @return the active transports
     */
    @NotNull
    public List<String> getActiveTransports() {
        return getActiveTransportsFromChannels();
    }

    List<String> getChannelsOfMatchingProximity(final Device device,
            final String explorerID) {
        // A local device always passes, with no channel preference.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return Collections.<String> emptyList();
        }
        final String proximity = filter.get(PROXIMITY);
        Log.debug(TAG, String.format("passesFilter, found proximity: %s, pass in explorerId: %s",
                proximity, explorerID));
        if (proximity == null) {
            // Return an empty list here implies passing proximity search
            return Collections.<String> emptyList();
        }
        if (useSameBuildingProximity(proximity)) {
            // A given explorer id alone decides the result; the device's routes are consulted only
            // when it is absent.
            if (explorerID != null) {
                final String transportId = TransportUtil.getTransportIdByExplorerId(explorerID);
                // Only an explorer on "inet" passes same-building proximity.
                if ("inet".equals(transportId)) {
                    return getFilterResultChannelList("inet");
                } else {
                    return null;
                }
            } else {
                // explorerId is absent: pass only if the device has an "inet" route.
                if (getDeviceConnectedTransports(device)
                        .contains("inet")) {
                    return getFilterResultChannelList("inet");
                }

                return null;
            }
        } else if (ANYWHERE.equals(proximity)) {
            return Collections.<String> emptyList();
        } else {
            // Unsupported proximity: return null so that no devices are returned as a result.
            Log.warning(TAG, String.format("Proximity %s is not supported yet.", proximity
                    .toString()));
            return null;
        }
    }

    List<String> getChannelsOfMatchingProximityOrTransports(final Device device,
            final String explorerId) {
        // When a Proximity entry is present, the Channels entry is not checked at all.
        if (filter.containsKey(PROXIMITY)) {
            return getChannelsOfMatchingProximity(device, explorerId);
        }
        return getChannelsOfMatchingTransport(device, explorerId);
    }

    List<String> getChannelsOfMatchingTransport(final Device device,
            final String explorerId) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return Collections.<String> emptyList();
        }
        final List<String> filterChannels = toList(filter.get(CHANNELS));
        Log.debug(TAG, String.format(
                "passesTransports, found filter transports: %s, pass in explorerId: %s",
                filterChannels, explorerId));
        if (filterChannels == null || filterChannels.isEmpty()) {
            // Whenever we can not detect any channels from filter, passes the
            // check.
            return Collections.<String> emptyList();
        } else {
            // If no listed channel is a ready route of the device, the transport is null, the
            // result list is null and the device fails.
            if (explorerId == null) {
                // Explorer id is not given: use the first connectable transport of the device.
                return getFilterResultChannelList(getConnectableTransport(device, filterChannels),
                        filterChannels);
            } else {
                final String transportId = TransportUtil.getTransportIdByExplorerId(explorerId);
                Log.debug(TAG, String.format("passesTransports, converted filter transport id: %s",
                        transportId));
                // An explorer transport that is not listed fails; otherwise it moves to the head
                // of the returned channels.
                if (filterChannels.contains(transportId)) {
                    return getFilterResultChannelList(transportId, filterChannels);
                }
                // Just the current explored service does not match
                // current filter channels.
                return null;
            }
        }
    }

    /**
     * Gets the filter as originally supplied.
     *
     * @return the original filter
     */
    public Map<String, String> getFilter() {
        return originalFilter;
    }

    public String getServiceId() {
        // See if we are looking for a given sid.
        return filter.get(SERVICE_ID);
    }

    @Override
    public int hashCode() {
        return filter.hashCode();
    }

    /**
     * Checks if this filter should only search actively.
     */
    public boolean isActiveSearchOnly() {
        final List<String> transports = toList(filter.get(CHANNELS));
        Log.debug(TAG, String.format("isActiveSearchOnly gets channels: %s", transports));

        if (transports != null && !transports.isEmpty()) {
            // removeAll reports whether anything was removed, so this is true only when no listed
            // channel is passive. Example: "bt" gives true, "bt,inet" gives false. LOCAL_NETWORK
            // has already become inet at this point.
            return (transports.removeAll(PASSIVE_TRANSPORTS) == false);
        }
        return false;
    }

    /**
     * Check if this is a timed search. For example: search for service with proximity or with
     * an active channel.
     */
    public boolean isTimedSearch() {
        // Any Proximity value makes the search timed; otherwise at least one active channel is
        // needed, so "inet,cloud" alone is not timed.
        if (!filter.containsKey(PROXIMITY)) {
            // Check if at least one transport(other than cloud and internet) is specified.
            List<String> transports = getActiveTransportsFromChannels();
            if (transports == null || transports.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if this filter passes with given device and description
     *
     * @param device optional device the filter may test against, this does not test
     *        the properties of the device, just if the passed-in one is valid at all
     * @param description optional description the filter may test against, this does not test
     *        it in full detail, it just tests to see if the passed-in description
     *        contains the service id that the filter is registered for
     * @return FilterResult
     */
    public FilterResult passesFilter(final Device device, final Description description) {
        // Without an explorer id, transport matching falls back to the device's own routes.
        return passesFilter(device, description, null);
    }

    /**
     * Checks if this filter passes with given device and description
     *
     * @param device optional device the filter may test against, this does not test
     *        the properties of the device, just if the passed-in one is valid at all
     * @param description optional description the filter may test against, this does not test
     *        it in full detail, it just tests to see if the passed-in description
     *        contains the service id that the filter is registered for
     * @return FilterResult
     */
    public FilterResult passesFilter(final Device device, final Description description,
            final String explorerID) {
        Log.debug(TAG, String.format(
                "passesFilter: Filter: %s, Device: %s, Description: %s, Explorer id: %s", filter,
                WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device), description, explorerID));

        final FilterResult result = new FilterResult();

        // Every failing path returns this result unchanged, with passes false and channelIds null.
        if (device == null) {
            return result;
        }

        if (!passesDescription(description)) {
            // This filter is registered for a particular service id and the
            // passed-in description does not contain that service id, so
            // return a failing result.
            Log.debug(TAG, "passesFilter, failed description test");
            return result;
        }

        if (!passesSameAccount(device)) {
            Log.debug(TAG, "passesFilter, failed same account test");
            return result;
        }

        List<String> channels = getChannelsOfMatchingProximityOrTransports(device, explorerID);
        if (channels == null) {
            // Proximity or Transports didn't pass.
            Log.debug(TAG, "passesFilter, failed proximity or transports test");
            return result;
        }
        result.passes = true;
        // An empty list still passes here; it only means no preferred channel.
        result.channelIds = channels;

        Log.debug(TAG, String.format("passesFilter, returning: %b, %s",
                result.passes, result.channelIds));

        return result;
    }
    

    /**
     * Checks if this filter should search for devices in the same account.
     *
     * @return true if the same account is requested
     */
    public boolean requiresSameAccount() {
        // See if we were asked to filter on account.
        String sameAccountFilter = filter.get(SAME_ACCOUNT);
        Log.debug(TAG, String.format("requiresSameAccount gets filter %s", sameAccountFilter));
        if (StringUtil.isEmpty(sameAccountFilter)) {
            // Fall back to DEFAULT_SAME_ACCOUNT_SEARCH
            return DEFAULT_SAME_ACCOUNT_SEARCH;
        }
        // Boolean.valueOf accepts "true" in any letter case; every other non-empty value means
        // false.
        return Boolean.valueOf(sameAccountFilter);
    }
}
