/*
 * Exposes a locally supplied CustomMediaPlayer as a remote SimplePlayer service: incoming calls go
 * through the processor to the matching method here, which forwards to mProxy and turns player
 * exceptions into SimplePlayerException codes. Remote devices register status callbacks; the first
 * one makes this service attach one StatusChangeListener to the player, and each status change is
 * then pushed to every registered callback on the executor. mCallbackCountMap, guarded by
 * mCallbackCountUpdateLock, tracks consecutive connection failures per callback and drops a
 * callback once they pass the limit. Client details sent with setMediaSource and with callback
 * registration are recorded as metric counters through MetricsClient.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.amazon.whisperplay.fling.media.utils.FlingProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TServiceClientFactory;
import unnamed.ServiceClient;
import unnamed.TProcessor;
import unnamed.TransportException;

class ProxyPlayerService extends DefaultService implements SimplePlayer.Iface {
    /**
     * A callback is removed only when its count goes above this value, so the eleventh consecutive
     * counted failure removes it; a successful delivery resets the count to zero.
     */
    private static final int MAX_CALLBACK_FAILURE_COUNT = 10;
    private static final String TAG = "ProxyPlayerService";
    /**
     * Kept only so that MetricsClient instances can be built from it.
     */
    private Context mContext;
    /**
     * The single listener attached to mProxy on behalf of all remote callbacks; null while no
     * callback is registered, so addStatusCallback attaches it only once.
     */
    private CustomMediaPlayer.StatusListener mListener;
    private final CustomMediaPlayer mProxy;
    /**
     * Builds status-callback clients when a Connection to a remote callback is opened in
     * invokeCallbackForFlingDevice.
     */
    private final SimplePlayerStatusCb.Client.Factory mFactory = new SimplePlayerStatusCb.Client.Factory();
    /**
     * Guards mCallbackCountMap, both when callbacks are added or removed and while each delivery
     * runs.
     */
    private Object mCallbackCountUpdateLock = new Object();
    /**
     * Maps each callback added through addStatusCallback to its count of consecutive counted
     * connection failures; a callback without an entry receives no deliveries, even if the
     * registry still holds it.
     */
    private Map<DeviceCallback, Integer> mCallbackCountMap = new HashMap();

    /**
     * Bridges player status events to remote callbacks; the same instance serves every registered
     * callback.
     */
    class StatusChangeListener implements CustomMediaPlayer.StatusListener {
        StatusChangeListener() {
        }

        @Override
        public void onStatusChange(final MediaPlayerStatus status, final long position) {
            Log.d(ProxyPlayerService.TAG, "status change - invoking callbacks");
            ProxyPlayerService.this.invokeCallback(CustomMediaPlayer.StatusListener.class, ProxyPlayerService.this.mFactory, new Connection.ConnectCompleteHandler<SimplePlayerStatusCb.Iface>() {
                @Override
                public void connectSuccess(SimplePlayerStatusCb.Iface client) {
                    Log.d(ProxyPlayerService.TAG, "calling client status change callback");
                    SimplePlayerStatus stat = new SimplePlayerStatus(ProxyPlayerService.this.convertMediaState(status.getState()), ProxyPlayerService.this.convertMediaCond(status.getCondition()));
                    if (status.isMuteSet()) {
                        stat.setMute(status.isMute());
                    }
                    if (status.isVolumeSet()) {
                        stat.setVolume(status.getVolume());
                    }
                    // The local device's UUID tells the remote side which player sent the status;
                    // position is passed through unchanged.
                    client.onStatusChanged(WhisperLinkUtil.getLocalDevice(false).getUuid(), stat, position);
                }

                @Override
                public void connectFail(int reason) {
                    // A failed connection is only logged; failure counting happens in
                    // invokeCallbackForFlingDevice, not here.
                    Log.e(ProxyPlayerService.TAG, "Error calling status callback");
                }
            });
        }
    }

    /**
     * Records client details as metric counters and stores them as properties; a new instance is
     * built for each use.
     */
    class MetricsClient {
        private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
        private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
        private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
        private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
        private static final String METRICS_CLIENT_USER_ID = "Uuid";
        private static final String METRICS_VALUE_UNKNOWN = "Unknown";
        private static final String PROGRAM_NAME = "AmazonFling";
        private static final String SOURCE_NAME = "AmazonFlingMetrics";
        private static final String TAG = "MetricsClient";
        private final MetricsFactory mMetricsFactory;

        /**
         * The factory may come back null; increaseEventCounterAndRecord checks for that before
         * every event.
         */
        private MetricsClient(Context context) {
            this.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }

        /**
         * Does nothing when mMetrics is null. Otherwise each field starts as "Unknown" and is
         * replaced by the JSON value when present; if the text is not valid JSON, the constructor
         * throws before any field is read, so all six stay "Unknown" but are still recorded and
         * stored. Five of the values are recorded as counters, and all six, including uuid, are
         * written to FlingProperty.
         */
        private void collectFlingMetrics(String mMetrics) {
            String uuid = METRICS_VALUE_UNKNOWN;
            String manufacture = METRICS_VALUE_UNKNOWN;
            String deviceModel = METRICS_VALUE_UNKNOWN;
            String osVerison = METRICS_VALUE_UNKNOWN;
            String packageName = METRICS_VALUE_UNKNOWN;
            String flingVersion = METRICS_VALUE_UNKNOWN;
            if (mMetrics != null) {
                try {
                    JSONObject flingJson = new JSONObject(mMetrics);
                    manufacture = flingJson.optString(METRICS_CLIENT_MANUFACTURER_NAME, METRICS_VALUE_UNKNOWN);
                    deviceModel = flingJson.optString(METRICS_CLIENT_MODEL_NAME, METRICS_VALUE_UNKNOWN);
                    osVerison = flingJson.optString(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, METRICS_VALUE_UNKNOWN);
                    packageName = flingJson.optString(METRICS_CLIENT_PACKAGE_NAME, METRICS_VALUE_UNKNOWN);
                    flingVersion = flingJson.optString("FlingSDKVersion", METRICS_VALUE_UNKNOWN);
                    // The uuid is stored as a property below but never recorded as a counter,
                    // unlike the other five values.
                    uuid = flingJson.optString(METRICS_CLIENT_USER_ID, METRICS_VALUE_UNKNOWN);
                } catch (JSONException e) {
                    Log.d(TAG, "Exception with writing FlingEvent");
                }
                increaseEventCounterAndRecord("Manufacturer: " + manufacture);
                increaseEventCounterAndRecord("DeviceModel: " + deviceModel);
                increaseEventCounterAndRecord("OSVersion: " + osVerison);
                increaseEventCounterAndRecord("PackageName: " + packageName);
                increaseEventCounterAndRecord("FlingSDKVersion: " + flingVersion);
                FlingProperty.setProperty(METRICS_CLIENT_MANUFACTURER_NAME, manufacture);
                FlingProperty.setProperty(METRICS_CLIENT_MODEL_NAME, deviceModel);
                FlingProperty.setProperty(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, osVerison);
                FlingProperty.setProperty(METRICS_CLIENT_PACKAGE_NAME, packageName);
                FlingProperty.setProperty("FlingSDKVersion", flingVersion);
                FlingProperty.setProperty(METRICS_CLIENT_USER_ID, uuid);
            }
        }

        /**
         * Records one concurrent metric event with one counter of value 1.0, or logs and returns
         * when no factory could be obtained.
         */
        private void increaseEventCounterAndRecord(String counter) {
            if (this.mMetricsFactory == null) {
                Log.e(TAG, "Unable to set up event factory");
                return;
            }
            MetricEvent event = this.mMetricsFactory.createConcurrentMetricEvent(PROGRAM_NAME, SOURCE_NAME);
            // Each whitespace character and each comma becomes an underscore, one for one. For
            // example "Manufacturer: A B, C" becomes "Manufacturer:_A_B__C": the space after the
            // colon, the space inside, and the comma and the space after it give four underscores.
            event.addCounter(counter.replaceAll("\\s|,", "_"), 1.0d);
            this.mMetricsFactory.record(event);
            Log.d(TAG, "M-Event flushed");
        }
    }

    /**
     * The player is fixed for the life of the service; the listener is attached only when the
     * first callback is registered.
     */
    ProxyPlayerService(Context context, String name, CustomMediaPlayer player) {
        super(name);
        this.mContext = context;
        this.mProxy = player;
    }

    /**
     * Maps each player state to its wire state one to one; Error and any state not listed both map
     * to ERROR.
     */
    private SimplePlayerState convertMediaState(MediaPlayerStatus.MediaState state) {
        switch (state) {
            case NoSource:
                return SimplePlayerState.NO_MEDIA;
            case PreparingMedia:
                return SimplePlayerState.PREPARING_MEDIA;
            case ReadyToPlay:
                return SimplePlayerState.READY_TO_PLAY;
            case Playing:
                return SimplePlayerState.PLAYING;
            case Paused:
                return SimplePlayerState.PAUSED;
            case Seeking:
                return SimplePlayerState.SEEKING;
            case Finished:
                return SimplePlayerState.DONE;
            case Error:
                return SimplePlayerState.ERROR;
            default:
                return SimplePlayerState.ERROR;
        }
    }

    /**
     * Only the five error and warning conditions are mapped explicitly; every other condition,
     * including a normal one, becomes GOOD. For example WarningBandwidth gives WARN_BANDWIDTH.
     */
    private SimplePlayerCondition convertMediaCond(MediaPlayerStatus.MediaCondition condition) {
        switch (condition) {
            case ErrorContent:
                return SimplePlayerCondition.ERROR_CONTENT;
            case WarningContent:
                return SimplePlayerCondition.WARN_CONTENT;
            case WarningBandwidth:
                return SimplePlayerCondition.WARN_BANDWIDTH;
            case ErrorChannel:
                return SimplePlayerCondition.ERROR_CHANNEL;
            case ErrorUnknown:
                return SimplePlayerCondition.ERROR_UNKNOWN;
            default:
                return SimplePlayerCondition.GOOD;
        }
    }

    @Override
    public void addStatusCallback(DeviceCallback callback) {
        synchronized (this.mCallbackCountUpdateLock) {
            if (this.mCallbackCountMap.containsKey(callback)) {
                Log.d(TAG, "addStatusCallback - already included. cb=" + callback.toString());
                return;
            }
            Log.d(TAG, "addStatusCallback - mCallbackCountMap added. cb=" + callback.toString());
            this.mCallbackCountMap.put(callback, Integer.valueOf(0));
        }
        // The device-type counter, built from the service id, manufacturer and model, is recorded
        // when the device has extended info and either has no capabilities or has capabilities
        // without the version key that collectFlingMetrics reads.
        if (callback.device.getExInfo() != null) {
            MetricsClient client = new MetricsClient(this.mContext);
            if (callback.device.getExInfo().getCapabilities() != null) {
                if (callback.device.getExInfo().getCapabilities().getEntries().get("FlingSDKVersion") == null) {
                    client.increaseEventCounterAndRecord("DeviceType:" + this.description.getSid() + ":" + callback.device.getExInfo().getManufacturer() + ":" + callback.device.getExInfo().model);
                }
            } else {
                client.increaseEventCounterAndRecord("DeviceType:" + this.description.getSid() + ":" + callback.device.getExInfo().getManufacturer() + ":" + callback.device.getExInfo().model);
            }
        }
        // Attaches the shared listener to the player only for the first callback;
        // removeStatusCallback detaches it and resets this field when the registry becomes empty.
        if (this.mListener == null) {
            this.mListener = new StatusChangeListener();
            this.mProxy.addStatusListener(this.mListener);
        }
        // The callback is registered in the inherited registry under the status-listener class,
        // which is the class that invokeCallback and the delivery check look up.
        addListener(CustomMediaPlayer.StatusListener.class, callback);
    }

    @Override
    public TProcessor createProcessor() {
        return new SimplePlayer.Processor<>(this);
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class[]{CustomMediaPlayer.StatusListener.class};
    }

    @Override
    public long getDuration() throws SimplePlayerException {
        try {
            return this.mProxy.getDuration();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }

    @Override
    public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException {
        try {
            MediaPlayerInfo info = this.mProxy.getMediaInfo();
            return new SimplePlayerMediaInfo(info.getSource(), info.getMetadata(), info.getExtra());
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public long getPosition() throws SimplePlayerException {
        try {
            return this.mProxy.getPosition();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public SimplePlayerStatus getStatus() throws SimplePlayerException {
        try {
            MediaPlayerStatus status = this.mProxy.getStatus();
            SimplePlayerStatus simpleStatus = new SimplePlayerStatus(convertMediaState(status.getState()), convertMediaCond(status.getCondition()));
            if (status.isMuteSet()) {
                simpleStatus.setMute(status.isMute());
            }
            if (status.isVolumeSet()) {
                simpleStatus.setVolume(status.getVolume());
            }
            return simpleStatus;
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public double getVolume() throws SimplePlayerException {
        try {
            return this.mProxy.getVolume();
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public <N, T extends ServiceClient> void invokeCallback(@NotNull Class<?> listenerClass, @NotNull TServiceClientFactory<T> factory, @NotNull Connection.ConnectCompleteHandler<N> handler) {
        synchronized (this) {
            if (this.executor == null) {
                initExecutor();
            }
            Set<DeviceCallback> callbacks = this.deviceCallbackRegistry.getDeviceCallbacks(listenerClass);
            Log.d(TAG, "Invoke callback, number of callbacks=" + callbacks.size());
            for (DeviceCallback callback : callbacks) {
                invokeCallbackForFlingDevice(listenerClass, callback, factory, handler);
            }
        }
    }

    /**
     * Each task checks, when it runs, that the callback is still registered and has a count entry,
     * so callbacks removed after scheduling are skipped.
     */
    protected final <N, T extends ServiceClient> void invokeCallbackForFlingDevice(@NotNull final Class<?> listenerClass, @NotNull final DeviceCallback device, @NotNull final TServiceClientFactory<T> factory, @NotNull final Connection.ConnectCompleteHandler<N> handler) {
        if (this.executor == null) {
            initExecutor();
        }
        try {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (ProxyPlayerService.this.mCallbackCountUpdateLock) {
                        // Delivery runs only when the callback is still registered for this
                        // listener class and the count map has an entry for it. The connect and the
                        // handler call both run while holding mCallbackCountUpdateLock, so
                        // deliveries to different callbacks run one at a time.
                        if (ProxyPlayerService.this.deviceCallbackRegistry.hasDeviceCallback(listenerClass, device) && ProxyPlayerService.this.mCallbackCountMap.containsKey(device)) {
                            Connection conn = new Connection(device, factory);
                            try {
                                handler.connectSuccess((N) conn.connect());
                                // Resetting to zero after the handler returns means only an
                                // unbroken run of failures can reach the removal limit.
                                ProxyPlayerService.this.mCallbackCountMap.put(device, Integer.valueOf(0));
                            } catch (WPTException e) {
                                Log.e(ProxyPlayerService.TAG, "Exception, when attempting to connect to callback:" + WhisperLinkUtil.getFormattedDeviceCallback(device) + ", reason=" + e.getType() + ", message=" + e.getMessage());
                                // Repeated connection failures drop the callback from the registry
                                if (e.getType() == 1006 || e.getType() == 1003 || e.getType() == 1) {
                                    // Only these three exception types add to the count; other
                                    // WPTException types, transport errors and handler failures
                                    // are logged and leave the count unchanged.
                                    ProxyPlayerService.this.mCallbackCountMap.put(device, Integer.valueOf(((Integer) ProxyPlayerService.this.mCallbackCountMap.get(device)).intValue() + 1));
                                    if (((Integer) ProxyPlayerService.this.mCallbackCountMap.get(device)).intValue() > ProxyPlayerService.MAX_CALLBACK_FAILURE_COUNT) {
                                        Log.e(ProxyPlayerService.TAG, "Remove callback from deviceCallbackRegistry.");
                                        ProxyPlayerService.this.deviceCallbackRegistry.removeDeviceCallback(listenerClass, device);
                                        ProxyPlayerService.this.mCallbackCountMap.remove(device);
                                    }
                                }
                            } catch (TransportException tse) {
                                Log.e(ProxyPlayerService.TAG, "Exception, when attempting to connect to callback:" + WhisperLinkUtil.getFormattedDeviceCallback(device) + ", reason=" + tse.getType() + ", message=" + tse.getMessage());
                            } catch (Exception e2) {
                                Log.e(ProxyPlayerService.TAG, "Failed to notify listener", e2);
                            } finally {
                                if (conn != null) {
                                    // The connection is closed after every attempt, whether it
                                    // succeeded or failed.
                                    conn.close();
                                }
                            }
                        }
                    }
                }
            });
        } catch (TransportException tse) {
            Log.e(TAG, "executor failed: " + tse.getMessage());
        }
    }

    @Override
    public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException {
        try {
            return this.mProxy.isMimeTypeSupported(mimeType);
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public boolean isMute() throws SimplePlayerException {
        try {
            return this.mProxy.isMute();
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public void pause() throws SimplePlayerException {
        try {
            this.mProxy.pause();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }

    @Override
    public void play() throws SimplePlayerException {
        try {
            this.mProxy.play();
            // Runs only after play succeeds; if the player throws, this call is skipped.
            HDMIUtil.turnOnTVIfSupported();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }

    @Override
    public void removeStatusCallback(DeviceCallback callback) {
        removeListener(CustomMediaPlayer.StatusListener.class, callback);
        synchronized (this.mCallbackCountUpdateLock) {
            this.mCallbackCountMap.remove(callback);
            Log.d(TAG, "removeStatusCallback - removed. cb=" + callback.toString());
        }
        Set<DeviceCallback> callbacks = this.deviceCallbackRegistry.getDeviceCallbacks(CustomMediaPlayer.StatusListener.class);
        if (callbacks == null || callbacks.isEmpty()) {
            this.mProxy.removeStatusListener(this.mListener);
            Log.d(TAG, "removeStatusCallback - call player to remove listener.");
            this.mListener = null;
        }
    }

    @Override
    public void seek(SimplePlayerSeekMode mode, long destination) throws SimplePlayerException {
        try {
            CustomMediaPlayer customMediaPlayer = this.mProxy;
            CustomMediaPlayer.PlayerSeekMode playerSeekMode = mode == SimplePlayerSeekMode.ABSOLUTE ? CustomMediaPlayer.PlayerSeekMode.Absolute : CustomMediaPlayer.PlayerSeekMode.Relative;
            customMediaPlayer.seek(playerSeekMode, destination);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
        } catch (IllegalStateException e2) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e2.getMessage());
        } catch (Exception e3) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e3.getMessage());
        }
    }

    @Override
    public void sendCommand(String command) throws SimplePlayerException {
        try {
            this.mProxy.sendCommand(command);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
        } catch (IllegalStateException e2) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e2.getMessage());
        } catch (Exception e3) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e3.getMessage());
        }
    }

    @Override
    public void setMediaSource(String source, String metadata, boolean repeat, boolean muteAudio, String mMetrics) throws SimplePlayerException {
        try {
            // Metrics are collected before the source is set, so they are recorded even if the
            // player then rejects the source.
            new MetricsClient(this.mContext).collectFlingMetrics(mMetrics);
            this.mProxy.setMediaSource(source, metadata, repeat, muteAudio);
            // Runs only after the player accepts the new source.
            HDMIUtil.turnOnTVIfSupported();
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
        } catch (IllegalStateException e2) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e2.getMessage());
        } catch (Exception e3) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e3.getMessage());
        }
    }

    @Override
    public void setMute(boolean on) throws SimplePlayerException {
        try {
            this.mProxy.setMute(on);
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public void setPlayerStyle(String style) throws SimplePlayerException {
        try {
            this.mProxy.setPlayerStyle(style);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
        } catch (IllegalStateException e2) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e2.getMessage());
        } catch (Exception e3) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e3.getMessage());
        }
    }

    @Override
    public void setPositionUpdateInterval(long interval) throws SimplePlayerException {
        try {
            this.mProxy.setPositionUpdateInterval(interval);
        } catch (Exception e) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public void setVolume(double volume) throws SimplePlayerException {
        try {
            this.mProxy.setVolume(volume);
        } catch (IllegalArgumentException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }

    @Override
    public void stop() throws SimplePlayerException {
        try {
            this.mProxy.stop();
        } catch (IllegalStateException e) {
            throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
        } catch (Exception e2) {
            throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e2.getMessage());
        }
    }
}
