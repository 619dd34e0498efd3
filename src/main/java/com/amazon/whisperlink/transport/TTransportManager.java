/*
 * Picks a communication channel factory from those the PlatformManager holds and builds client or
 * server transports for a service. Local targets use internal channels, and remote targets use an
 * external channel the device has a route for. For remote targets, getTransportWithChannel first
 * resolves ConnectionInfo through the Registrar. It then sends bridge services to a bridged
 * internal transport and other services to getTransportForStandardService. Candidate channels are
 * filtered and kept in TreeSets, so the first factory by natural ordering wins. Raw transports are
 * wrapped in WhisperLink transports, secured when encryption is required, unless already layered
 * or cached.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.RegistrarTransportException;
import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

public class TTransportManager {
  /**
   * Explorer ids and transport ids share some values: "bt" and "dial" each appear in both groups,
   * so comparing against either constant gives the same result.
   */
  public static final String EXPLORER_BT = "bt";
  public static final String EXPLORER_DIAL = "dial";
  public static final String EXPLORER_MDNS = "mdns";
  public static final String EXPLORER_TCOMM = "tcomm";
  public static final String EXPLORER_TCOMM_LOCAL = "tclocal";
  public static final String EXTERNAL_TRANSPORT_BT = "bt";
  public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";
  public static final String EXTERNAL_TRANSPORT_DIAL = "dial";
  public static final String EXTERNAL_TRANSPORT_PROXY = "prox";
  public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";
  public static final String EXTERNAL_TRANSPORT_UDP = "udp";
  public static final String EXTERNAL_TRANSPORT_WFD = "wfd";
  public static final String INTERNAL_TRANSPORT_BINDER = "binder";
  public static final String INTERNAL_TRANSPORT_HTTP = "http";
  public static final String INTERNAL_TRANSPORT_MEMORY = "memory";
  private static final String TAG = "TTransportManager";

  /**
   * Holder idiom: INSTANCE is created during this class's initialization, which the JVM runs once,
   * the first time getInstance is called.
   */
  static class SingletonHolder {
    private static final TTransportManager INSTANCE = new TTransportManager();

    private SingletonHolder() {}

    public static TTransportManager getInstance() {
      return INSTANCE;
    }
  }

  /**
   * Result carrier pairing a transport with the id of the channel that produced it. Failure paths
   * in this class return one with a null transport (and sometimes a null commID) instead of
   * returning null.
   */
  public static class TTransportExtended {
    public final String commID;
    /**
     * Set only by getOpenTransport, from the factory's local connection info for the opened
     * transport; null otherwise.
     */
    public final String connInfo;
    public final Transport transport;

    public TTransportExtended(@NotNull Transport transport, @Nullable String commID) {
      this(transport, commID, null);
    }

    public TTransportExtended(
        @NotNull Transport transport, @Nullable String commID, @Nullable String connInfo) {
      this.transport = transport;
      this.commID = commID;
      this.connInfo = connInfo;
    }

    public String getChannel() {
      return this.commID;
    }
  }

  TTransportManager() {}

  /**
   * Returns null, not an empty list, when the input is empty, and callers turn that into a null
   * array. A non-empty input whose factories are all undiscoverable yields an empty list instead.
   * Every element must be a TCommunicationChannelFactory or the cast throws ClassCastException.
   */
  private ArrayList<TCommunicationChannelFactory> doGetChannels(Collection<?> factories) {
    ArrayList<TCommunicationChannelFactory> ret = new ArrayList<>(factories.size());
    if (factories.size() <= 0) {
      return null;
    }
    for (Object factory : factories) {
      TCommunicationChannelFactory factory2 = (TCommunicationChannelFactory) factory;
      if (factory2.isDiscoverable()) {
        ret.add(factory2);
      }
    }
    return ret;
  }

  @Nullable
  private String extractAssociatedTransportId(@Nullable ConnectionOptions connectionOptions) {
    String associatedTransportChannel = null;
    if (connectionOptions != null && connectionOptions.isDataChannelRequested()) {
      TExternalCommunicationChannelFactory associatedExternalFactory =
          getFilteredExternalChannelFactory(connectionOptions.getDataChannelFilter());
      Log.debug(TAG, "AssociatedFactory obtained :" + associatedExternalFactory);
      if (associatedExternalFactory != null) {
        associatedTransportChannel = associatedExternalFactory.getCommunicationChannelId();
      }
      Log.debug(TAG, "Associated Id obtained :" + associatedTransportChannel);
    }
    return associatedTransportChannel;
  }

  private String getDefaultInternalChannel() {
    return PlatformManager.getPlatformManager().getDefaultInternalChannel();
  }

  /**
   * Never returns null for a missing factory; it throws instead. The secure flag only picks which
   * server transport the factory builds, and that transport may itself be null.
   */
  private ServerTransport getDelegateExternalServerTransport(String channel, boolean secure) {
    TExternalCommunicationChannelFactory factory = getExternalChannel(channel);
    if (factory != null) {
      ServerTransport transport;
      if (secure) {
        transport = factory.getSecureServerTransport();
      } else {
        transport = factory.getServerTransport();
      }
      return transport;
    }
    throw new TransportException(
        "Failed to get external communication factory for channel: " + channel);
  }

  /**
   * Keeps every external factory whose transport features satisfy the filter and returns the
   * smallest one by the factories' natural ordering. That ordering is what TreeSet uses, and
   * factories comparing equal collapse into one. A null filter or no match gives null.
   */
  private TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(
      TransportFeatures.TransportFeaturesFilter filter) {
    if (filter == null) {
      Log.info(TAG, "Filter is null");
      return null;
    }
    Set<TExternalCommunicationChannelFactory> channels =
        new TreeSet<>();
    for (TExternalCommunicationChannelFactory factory :
        PlatformManager.getPlatformManager().getAllExternalChannels()) {
      // Null factories are still logged, as "No id", but are skipped by the check below.
      StringBuilder append = new StringBuilder().append("Looking at channel :");
      String str = "No id";
      Log.info(
          TAG,
          append
              .append(factory != null ? factory.getCommunicationChannelId() : str)
              .toString());
      if (factory != null
          && factory.getTransportFeatures() != null
          && factory.getTransportFeatures().satisfiesFilter(filter)) {
        channels.add(factory);
      }
    }
    Log.debug(TAG, "Associated channels size=" + channels.size());
    if (channels.size() > 0) {
      return channels.iterator().next();
    }
    return null;
  }

  /**
   * Resolves an internal transport to the service using the default or a fallback channel, since
   * the channel argument is null. It then wraps that transport in TBridgeTransport aimed at the
   * target device. When no internal channel is usable it returns a carrier with null transport and
   * null channel.
   */
  private TTransportExtended getTransportForBridgeService(
      Device target, Description service, int timeout, Set<String> blackListedChannels) {
    TTransportExtended tte = getInternalTransport(service, null, timeout, blackListedChannels);
    if (tte != null) {
      return new TTransportExtended(
          new TBridgeTransport(tte.transport, target), tte.commID);
    }
    return new TTransportExtended(null, null);
  }

  @Nullable
  private TTransportExtended getTransportForStandardService(
      @Nullable ConnectionInfo connInfo,
      @NotNull Description target,
      @Nullable String channel,
      @Nullable String routeKey,
      int connectTimeout,
      int readTimeout,
      @Nullable ConnectionOptions connOptions,
      @Nullable Set<String> blackListedChannels) {
    // connInfo is dereferenced at once, so callers must pass a non-null value;
    // getTransportWithChannel always builds one. A null destination counts as local in
    // isLocalDevice.
    Device target_device = connInfo.getDestination();
    TTransportExtended tte;
    String associatedTransportId = null;
    boolean securityFeatureAvailable;
    if (isLocalDevice(target_device)) {
      Log.debug(
          TAG, String.format("Get transport for local device %s", target.getSid()));
      tte = getInternalTransport(target, channel, connectTimeout, blackListedChannels);
      // Local connections never take the secure wrapper below, whatever the service's security
      // setting.
      securityFeatureAvailable = false;
    } else {
      Log.debug(
          TAG,
          String.format(
              "Get transport for remote device %s",
              new Object[] {target.getSid() + "; channel:" + channel}));
      // For remote targets, one flag decides two things: whether the raw external transport is
      // secure, and whether it later gets the secure WhisperLink wrapper.
      securityFeatureAvailable =
          WhisperLinkUtil.connectionRequiresEncryption(target.getSecurity());
      tte =
          getExternalTransport(
              target_device,
              channel,
              connectTimeout,
              readTimeout,
              securityFeatureAvailable,
              blackListedChannels);
      // The associated data-channel id is only looked up once a remote transport was actually
      // obtained.
      if (tte != null) {
        associatedTransportId = extractAssociatedTransportId(connOptions);
      }
    }
    if (tte == null) {
      // Unlike the bridge path, this failure result keeps the requested channel, which may be null
      // when none was named.
      return new TTransportExtended(null, channel);
    }
    String connectionMetadata = null;
    TExternalCommunicationChannelFactory factory =
        getPlatformManager().getExternalChannel(tte.commID);
    Device source_device = connInfo.getSource();
    // Metadata is only attached when the chosen channel has a factory and the source device
    // advertises a route on that same channel. For example, if tte.commID is "inet" and the source
    // routes hold only "bt", connectionMetadata stays null.
    if (!(factory == null
        || source_device == null
        || source_device.getRoutesSize() <= 0
        || !source_device.getRoutes().containsKey(tte.commID))) {
      connectionMetadata =
          factory.getConnectionMetadata(
              (Route) source_device.getRoutes().get(tte.commID));
    }
    Transport transport = tte.transport;
    // Layered and object-cache transports are returned as produced, without WhisperLink wrapping.
    if (shouldWrapTransport(transport)) {
      // Falls back to the plain TWhisperLinkTransport when the platform lacks
      // SecureTransportFeature, even if the service asked for encryption. source_device is
      // dereferenced in both branches, so it must be non-null here even though the metadata step
      // above tolerates null.
      if (!PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)
          || !securityFeatureAvailable) {
        transport =
            new TWhisperLinkTransport(
                transport,
                associatedTransportId,
                target,
                source_device,
                target_device,
                tte.commID,
                routeKey,
                connInfo.getSourceServicesHash(),
                connInfo.getConnectionInfoVersion(),
                connectionMetadata,
                source_device.getAccountHint(),
                WhisperLinkUtil.getAmazonDeviceType(source_device));
      } else {
        transport =
            ((SecureTransportFeature)
                    PlatformManager.getPlatformManager()
                        .getFeature(SecureTransportFeature.class))
                .getSecureWhisperLinkTransport(
                    transport,
                    associatedTransportId,
                    target,
                    source_device,
                    target_device,
                    tte.commID,
                    routeKey,
                    connInfo.getSourceServicesHash(),
                    connInfo.getConnectionInfoVersion(),
                    connectionMetadata,
                    source_device.getAccountHint(),
                    WhisperLinkUtil.getAmazonDeviceType(source_device));
      }
      // The cast requires the transport from either wrapping branch to be a TWhisperLinkTransport;
      // otherwise a ClassCastException is thrown when direct app connection is requested.
      if (connOptions != null && connOptions.isDirectAppConnectionRequested()) {
        ((TWhisperLinkTransport) transport).setDirectAppConnectionRequest(true);
      }
    }
    return new TTransportExtended(transport, tte.commID);
  }

  public static TTransportManager getTransportManager() {
    return SingletonHolder.getInstance();
  }

  /**
   * True only when the factory exists and the device has a non-null Route under that factory's
   * channel id. The device itself must be non-null.
   */
  private boolean hasValidRoute(Device device, TExternalCommunicationChannelFactory factory) {
    return (factory == null || device.getRoutes().get(factory.getCommunicationChannelId()) == null)
        ? false
        : true;
  }

  /**
   * Bridge services are those that both carry the REQUIRE_DEVICE flag and have LOCAL access level;
   * either one alone is not enough.
   */
  private boolean isBridgeService(@NotNull Description serviceDescription) {
    return ThriftEnumBitFieldUtil.contains(serviceDescription.getFlags(), Flags.REQUIRE_DEVICE)
        && ThriftEnumBitFieldUtil.contains(
            serviceDescription.getAccessLevel(), AccessLevel.LOCAL);
  }

  /**
   * Checks only that the device lists the channel as a route key. A key mapped to a null Route
   * still passes.
   */
  private boolean isChannelAvailableInDevice(Device device, String channel) {
    return (device == null
            || device.getRoutesSize() == 0
            || !device.getRoutes().containsKey(channel))
        ? false
        : true;
  }

  /**
   * A null blacklist excludes nothing.
   */
  private static boolean isChannelExcluded(
      TCommunicationChannelFactory factory, Set<String> blackListedChannels) {
    return (blackListedChannels == null
            || !blackListedChannels.contains(factory.getCommunicationChannelId()))
        ? false
        : true;
  }

  private boolean isLocalDevice(@Nullable Device device) {
    return device == null || WhisperLinkUtil.isLocalDevice(device);
  }

  /**
   * True only for transports implementing AuthenticationFeature that also report support. Any
   * other transport, including null, gives false.
   */
  protected static boolean isTransportAuthenticationSupported(Transport transport) {
    Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
    return (transport instanceof AuthenticationFeature
            && ((AuthenticationFeature) transport).isAuthenticationSupported())
        ? true
        : false;
  }

  /**
   * Checks run in order, so a null factory short-circuits before its methods are called. A channel
   * must be ready, not blacklisted, and routable on the remote device.
   */
  private boolean isValidExternalChannel(
      Device remote,
      TExternalCommunicationChannelFactory factory,
      Set<String> blackListedChannels) {
    return (factory == null
            || !factory.isChannelReady()
            || isChannelExcluded(factory, blackListedChannels)
            || !hasValidRoute(remote, factory))
        ? false
        : true;
  }

  /**
   * Internal channels need only be non-null, discoverable and not blacklisted; there is no
   * readiness or route check as for external ones.
   */
  private boolean isValidInternalChannel(
      TInternalCommunicationChannelFactory factory, Set<String> blackListedChannels) {
    return (factory == null
            || !factory.isDiscoverable()
            || isChannelExcluded(factory, blackListedChannels))
        ? false
        : true;
  }

  private boolean shouldWrapTransport(@NotNull Transport targetTransport) {
    if ((targetTransport instanceof TLayeredTransport)
        || (targetTransport instanceof TWpObjectCacheTransport)) {
      return false;
    }
    return true;
  }

  /**
   * Looks up by exact channel id and does no readiness, route or blacklist check.
   */
  public TExternalCommunicationChannelFactory getExternalChannel(String commID) {
    return PlatformManager.getPlatformManager().getExternalChannel(commID);
  }

  /**
   * A named channel is returned when the device lists it as a route, ignoring readiness and the
   * blacklist. With no channel named, the first factory from the ordered, filtered set is used. A
   * null target or no usable channel gives null.
   */
  TExternalCommunicationChannelFactory getExternalChannelFactory(
      Device target, String channel, Set<String> blackListedChannels) {
    TExternalCommunicationChannelFactory factory = null;
    if (target != null) {
      if (!StringUtil.isEmpty(channel)) {
        factory = getExternalChannelFactoryWithChannel(target, channel);
      } else {
        Iterator<TExternalCommunicationChannelFactory> iterator =
            getOrderedExternalChannelFactories(target, blackListedChannels).iterator();
        if (iterator.hasNext()) {
          factory = iterator.next();
        }
      }
    }
    return factory;
  }

  TExternalCommunicationChannelFactory getExternalChannelFactoryWithChannel(
      Device target, String channel) {
    if (StringUtil.isEmpty(channel) || !isChannelAvailableInDevice(target, channel)) {
      return null;
    }
    Log.debug(TAG, "Getting external transport for channel:" + channel);
    return getPlatformManager().getExternalChannel(channel);
  }

  /**
   * Returns null when the platform has no external channels at all, but an empty array when none
   * of them is discoverable.
   */
  public TExternalCommunicationChannelFactory[] getExternalChannels() {
    ArrayList<TCommunicationChannelFactory> channels =
        doGetChannels(PlatformManager.getPlatformManager().getAllExternalChannels());
    if (channels == null) {
      return null;
    }
    TExternalCommunicationChannelFactory[] result =
        new TExternalCommunicationChannelFactory[channels.size()];
    channels.toArray(result);
    return result;
  }

  /**
   * Secure requests must be met by SecureTransportFeature and throw when the platform lacks it.
   * Non-secure requests are wrapped in TWhisperLinkServerTransport for the channel. Missing
   * factories already throw inside getDelegateExternalServerTransport.
   */
  public final ServerTransport getExternalServerTransport(String channel, boolean secure) {
    ServerTransport transport = getDelegateExternalServerTransport(channel, secure);
    if (transport == null) {
      throw new TransportException(
          "Failed to get delegate external server transport for channel: " + channel);
    } else if (secure) {
      PlatformManager platformManager = PlatformManager.getPlatformManager();
      ServerTransport whisperLinkServerTransport = null;
      if (platformManager.isFeatureSupported(SecureTransportFeature.class)) {
        PlatformManager platformManager2 = PlatformManager.getPlatformManager();
        whisperLinkServerTransport =
            ((SecureTransportFeature)
                    platformManager2.getFeature(SecureTransportFeature.class))
                .getSecureWhisperLinkServerTransport(
                    transport, null, channel, false, false);
      } else {
        throw new TransportException("Failed to get the external server transport");
      }
      return whisperLinkServerTransport;
    } else {
      return new TWhisperLinkServerTransport(transport, channel);
    }
  }

  /**
   * Returns null, after logging, in each of three cases: no target or routes, no factory, or no
   * route entry for the chosen factory's channel. The caller turns null into a failure carrier.
   */
  protected TTransportExtended getExternalTransport(
      Device target,
      String channel,
      int connectTimeout,
      int readTimeout,
      boolean secure,
      Set<String> blackListedChannels) {
    if (target == null || target.getRoutesSize() == 0) {
      Log.error(
          TAG,
          "Unable to get external transport, device or routes is null, channel=" + channel);
      return null;
    }
    TExternalCommunicationChannelFactory factory =
        getExternalChannelFactory(target, channel, blackListedChannels);
    if (factory == null) {
      Log.error(
          TAG, "Unable to get external transport, channel factory is null, channel=" + channel);
      return null;
    }
    // The route is keyed by the factory's own id, which matches the requested channel when one was
    // named, or the channel chosen from the ordered set.
    Route route = (Route) target.getRoutes().get(factory.getCommunicationChannelId());
    if (route == null) {
      Log.error(TAG, "Unable to get external transport, route info null, channel=" + channel);
      return null;
    }
    Transport transport;
    if (secure) {
      transport =
          factory.getSecureTransport(
              new TransportOptions.Builder()
                  .connInfo(route)
                  .connectTimeout(connectTimeout < 0 ? 0 : connectTimeout)
                  .readTimeout(readTimeout < 0 ? 0 : readTimeout)
                  .build());
    } else {
      transport =
          factory.getTransport(
              new TransportOptions.Builder()
                  .connInfo(route)
                  .connectTimeout(connectTimeout < 0 ? 0 : connectTimeout)
                  .readTimeout(readTimeout < 0 ? 0 : readTimeout)
                  .build());
    }
    return new TTransportExtended(transport, factory.getCommunicationChannelId());
  }

  public TInternalCommunicationChannelFactory getInternalChannel(String commID) {
    // No service description is supplied, so the lookup depends on the channel id alone.
    return PlatformManager.getPlatformManager().getInternalChannel((Description) null, commID);
  }

  /**
   * The explicitly named or default channel is tried first and bypasses the blacklist and
   * discoverability checks. Only when the platform has no factory for it does the ordered,
   * filtered set supply a fallback.
   */
  TInternalCommunicationChannelFactory getInternalChannelFactory(
      Description target, String channel, Set<String> blackListedChannels) {
    TInternalCommunicationChannelFactory factory =
        getInternalChannelFactoryWithChannel(target, channel);
    if (factory != null) {
      return factory;
    }
    Iterator<TInternalCommunicationChannelFactory> iterator =
        getOrderedInternalChannelFactories(blackListedChannels).iterator();
    if (iterator.hasNext()) {
      return iterator.next();
    }
    return null;
  }

  /**
   * An empty or null channel is replaced by the platform's default internal channel, so a lookup
   * is always attempted with some id.
   */
  TInternalCommunicationChannelFactory getInternalChannelFactoryWithChannel(
      Description target, String channel) {
    if (StringUtil.isEmpty(channel)) {
      channel = getDefaultInternalChannel();
    }
    return getPlatformManager().getInternalChannel(target, channel);
  }

  /**
   * Same null-versus-empty contract as getExternalChannels, applied to internal channels.
   */
  public TInternalCommunicationChannelFactory[] getInternalChannels() {
    ArrayList<TCommunicationChannelFactory> channels =
        doGetChannels(PlatformManager.getPlatformManager().getAllInternalChannels());
    if (channels == null) {
      return null;
    }
    TInternalCommunicationChannelFactory[] result =
        new TInternalCommunicationChannelFactory[channels.size()];
    channels.toArray(result);
    return result;
  }

  /**
   * Chooses the raw server transport first, then adds a WhisperLink layer. Bridge wrapping happens
   * only on the non-encrypted path, so a bridge service that requires internal encryption is
   * served without TBridgeServerTransport.
   */
  public ServerTransport getInternalServerTransport(
      Description service, TInternalCommunicationChannelFactory factory, int timeout) {
    ServerTransport serverTransport;
    if (WhisperLinkUtil.serviceRequiresInternalEncryption(service.security)) {
      serverTransport = factory.getSecureServerTransport(service.sid, timeout < 0 ? 0 : timeout);
    } else {
      serverTransport = factory.getServerTransport(service.sid, timeout < 0 ? 0 : timeout);
      if (isBridgeService(service)) {
        serverTransport = new TBridgeServerTransport(serverTransport);
      }
    }
    // Already layered or cached server transports are returned here, before any WhisperLink layer
    // or encryption check is applied.
    if ((serverTransport instanceof TLayeredServerTransport)
        || (serverTransport instanceof TWpObjectCacheServerTransport)) {
      return serverTransport;
    }
    // Throws rather than falling back to a plain server transport when encryption is required but
    // unsupported, unlike the client path, which falls back.
    if (WhisperLinkUtil.connectionRequiresEncryption(service.getSecurity())) {
      if (!PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
        throw new TransportException("Secure Transport not supported");
      }
      SecureTransportFeature secureFeature =
          PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
      return secureFeature
          .getSecureWhisperLinkServerTransport(
              serverTransport, null, factory.getCommunicationChannelId(), true, true);
    }
    return new TWhisperLinkServerTransport(
        serverTransport, factory.getCommunicationChannelId(), true, true);
  }

  /**
   * Returns null, after logging, when no internal factory is found. Negative timeouts are clamped
   * to 0 as on the external path.
   */
  protected TTransportExtended getInternalTransport(
      Description target, String channel, int timeout, Set<String> blackListedChannels) {
    TInternalCommunicationChannelFactory factory =
        getInternalChannelFactory(target, channel, blackListedChannels);
    if (factory == null) {
      Log.error(TAG, "Unable to get internal transport, channel factory is null");
      return null;
    }
    Transport transport;
    if (WhisperLinkUtil.serviceRequiresInternalEncryption(target.getSecurity())) {
      transport =
          factory.getSecureTransport(
              target.getSid(), timeout < 0 ? 0 : timeout);
    } else {
      transport =
          factory.getTransport(
              target.getSid(), timeout < 0 ? 0 : timeout);
    }
    return new TTransportExtended(transport, factory.getCommunicationChannelId());
  }

  /**
   * Builds a routeless transport with zero timeouts and opens it here, so the caller receives an
   * already open transport and is responsible for closing it. When no local connection info can be
   * produced, the transport is closed before the exception is thrown.
   */
  public TTransportExtended getOpenTransport(String channel) {
    TExternalCommunicationChannelFactory factory =
        PlatformManager.getPlatformManager().getExternalChannel(channel);
    if (factory == null) {
      throw new TransportException("Could not find factory for channel :" + channel);
    }
    Transport transport =
        factory.getTransport(
            new TransportOptions.Builder().connectTimeout(0).readTimeout(0).build());
    if (transport == null) {
      throw new TransportException("Could not create transport for channel :" + channel);
    }
    transport.open();
    String connInfo = factory.getLocalTransportConnInfo(transport);
    if (connInfo == null) {
      transport.close();
      throw new TransportException("Could not create connection info for channel :" + channel);
    }
    return new TTransportExtended(transport, channel, connInfo);
  }

  /**
   * Walks the remote device's route keys, keeping factories that pass isValidExternalChannel. The
   * returned TreeSet orders them by their natural ordering, which is what makes the first element
   * the preferred channel. A null device or empty routes give an empty set.
   */
  Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(
      Device remote, Set<String> blackListedChannels) {
    Set<TExternalCommunicationChannelFactory> channels =
        new TreeSet<>();
    if (remote != null && remote.getRoutesSize() != 0) {
      for (String channel : remote.getRoutes().keySet()) {
        TExternalCommunicationChannelFactory factory =
            getPlatformManager().getExternalChannel(channel);
        StringBuilder append =
            new StringBuilder()
                .append("Getting external transport for channel:")
                .append(channel)
                .append(": Channel connected? :");
        boolean channelReady = factory != null && factory.isChannelReady();
        Log.debug(
            TAG,
            append
                .append(channelReady)
                .append(": ext channel :")
                .append(factory)
                .toString());
        if (isValidExternalChannel(remote, factory, blackListedChannels)) {
          channels.add(factory);
        }
      }
    }
    return channels;
  }

  /**
   * Same idea for internal channels: every registered factory passing the validity check goes into
   * a TreeSet, and its first element is the fallback used by getInternalChannelFactory.
   */
  Set<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories(
      Set<String> blackListedChannels) {
    Set<TInternalCommunicationChannelFactory> channels =
        new TreeSet<>();
    for (TInternalCommunicationChannelFactory internalChannelFactory :
        getPlatformManager().getAllInternalChannels()) {
      if (isValidInternalChannel(internalChannelFactory, blackListedChannels)) {
        channels.add(internalChannelFactory);
      }
    }
    return channels;
  }

  /**
   * Instance-level access to the platform manager, used by the channel-lookup helpers in this
   * class. The other methods call the static accessor directly.
   */
  PlatformManager getPlatformManager() {
    return PlatformManager.getPlatformManager();
  }

  /**
   * connInfo is parsed into a Route by the channel's own factory, and the transport is built with
   * zero timeouts but not opened. A null transport becomes a TransportException.
   */
  public Transport getTransport(String channel, String connInfo) {
    TExternalCommunicationChannelFactory factory =
        PlatformManager.getPlatformManager().getExternalChannel(channel);
    if (factory == null) {
      throw new TransportException("Could not find factory for channel :" + channel);
    }
    Route route = factory.parseRoute(connInfo);
    Log.debug(TAG, "Route obtained from channel :" + channel + " is :" + route);
    Transport transport =
        factory.getTransport(
            new TransportOptions.Builder().connInfo(route).connectTimeout(0).readTimeout(0).build());
    if (transport != null) {
      return transport;
    }
    throw new TransportException("Could not create transport for channel :" + channel);
  }

  public TTransportExtended getTransportWithChannel(
      @Nullable Device target,
      @NotNull Description service,
      @Nullable String channel,
      @Nullable String transportId,
      int connectTimeout,
      @Nullable ConnectionOptions connOptions,
      @Nullable Set<String> blackListedChannels) {
    ConnectionInfo connInfo;
    // Only remote targets consult the Registrar; local or null targets get a ConnectionInfo whose
    // source and destination are both the local device.
    if (target != null && !WhisperLinkUtil.isLocalDevice(target)) {
      Connection conn = null;
      try {
        conn = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface registrar = (Registrar.Iface) conn.getClient();
        connInfo = registrar.getConnectionInfo(target.getUuid());
      } catch (RegistrarTransportException ex) {
        Log.error(
            TAG,
            "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :"
                + ex.getMessage());
        connInfo = new ConnectionInfo();
        connInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
        connInfo.setDestination(target);
      } finally {
        if (conn != null) {
          conn.close();
        }
      }
      // Prefer the registrar's destination when it has routes usable for the requested channel.
      Device destination = connInfo.getDestination();
      if (destination != null
          && destination.getRoutesSize() != 0
          && (StringUtil.isEmpty(channel) || destination.getRoutes().containsKey(channel))) {
        target = destination;
      } else {
        // Otherwise the caller's target is kept as destination, for example when the registrar's
        // device lacks the requested channel, so the later route lookup runs against the caller's
        // routes.
        connInfo.setDestination(target);
      }
      // A direct route overrides the destination's entry for the requested channel in place. This
      // mutates the routes map of whichever device became the destination, possibly the caller's
      // own target.
      if (!(connOptions == null || connOptions.getDirectConnectionRoute() == null)) {
        connInfo
            .getDestination()
            .getRoutes()
            .put(channel, connOptions.getDirectConnectionRoute());
      }
    } else {
      connInfo = new ConnectionInfo();
      connInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
      connInfo.setDestination(connInfo.getSource());
    }
    // Bridge services skip ConnectionInfo entirely and get an internal transport; target may still
    // be null here when the caller passed null.
    if (isBridgeService(service)) {
      Log.debug(
          TAG, String.format("Get transport for bridge service %s", service.getSid()));
      return getTransportForBridgeService(target, service, connectTimeout, blackListedChannels);
    }
    // Without options, the read timeout reuses the connect timeout; for example, connectTimeout
    // 5000 gives readTimeout 5000. transportId is passed as the route key.
    return getTransportForStandardService(
        connInfo,
        service,
        channel,
        transportId,
        connectTimeout,
        connOptions == null ? connectTimeout : connOptions.getReadTimeout(),
        connOptions,
        blackListedChannels);
  }
}
