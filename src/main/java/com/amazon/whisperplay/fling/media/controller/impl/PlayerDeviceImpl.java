/*
 * Wraps a remote device as a media player handle whose operations all run asynchronously. Each
 * remote call goes through callService, which queues a task on this handle's single-thread
 * executor, so calls run one at a time in submission order. Each task opens a connection, hands
 * the SimplePlayer client to a ClientConnected callback and closes the connection afterward.
 * Results come back as AsyncFutureTask objects that can notify one listener on completion.
 * addStatusListener registers a device callback and puts this instance in the adaptor's listener
 * map; statusChange then hands updates to local listeners, using convertStatus to turn service
 * status types into MediaPlayerStatus.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote handle to a media player on some other device.
 *
 */
class PlayerDeviceImpl implements RemoteMediaPlayer {
    private static final String TAG = "PlayerDeviceImpl";
    /**
     * Lower bound in milliseconds for position update intervals; setPositionUpdateInterval raises
     * any smaller request to this value.
     */
    private static final long sDefaultUpdateInterval = 1000;
    /**
     * Keys of the JSON object of client device details that setMediaSource sends along with each
     * media source.
     */
    private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
    private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
    private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
    private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
    private static final String METRICS_CLIENT_USER_ID = "Uuid";

    /**
     * Remote device this handle stands for; its UUID drives equality, the hash code and the
     * listener map key.
     */
    private Device mWPDevice;
    /**
     * Created once in the constructor; every service call queues here and runs after the ones
     * before it.
     */
    private ExecutorService mExecServ;
    /**
     * Local status listeners notified by statusChange; addStatusListener appends only after the
     * remote registration succeeds, and removeStatusListener drops the remote callback once this
     * list is empty.
     */
    private List<CustomMediaPlayer.StatusListener> mListeners = new ArrayList<CustomMediaPlayer.StatusListener>();

    /**
     * Work to run against an open player client inside callService; its return value becomes the
     * future's value and anything it throws is translated by callService.
     */
    interface ClientConnected<T> {
        T connected(SimplePlayer.Iface conn) throws Exception;
    }

    /**
     * Exactly one thread and an unbounded queue, so submitted calls never overlap and the queue
     * never fills. Overriding both newTaskFor overloads makes submit return AsyncFutureTask, which
     * callService depends on when it casts the result.
     */
    class PlayerExecutor extends ThreadPoolExecutor {
        public PlayerExecutor() {
            super(1, 1, 0, TimeUnit.MILLISECONDS,
                  new LinkedBlockingQueue<Runnable>());
        }

        @Override public void finalize() {
            shutdown();
        }

        @Override protected <T> RunnableFuture<T> newTaskFor(Runnable r, T value) {
            return new AsyncFutureTask<T>(r, value);
        }

        @Override protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new AsyncFutureTask<T>(callable);
        }
    }

    /**
     * Future that can push its completion to a single FutureListener instead of requiring a
     * blocking get.
     */
    class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T> {
        private FutureListener<T> mListener;

        public AsyncFutureTask(Callable<T> callable) {
            super(callable);
        }

        public AsyncFutureTask(Runnable runnable, T value) {
            super(runnable, value);
        }
        
        /**
         * Runs once the task completes, fails or is cancelled; the lock keeps it from interleaving
         * with getAsync, so a listener stored there is seen here.
         */
        @Override protected void done() {
            synchronized (this) {
                if (mListener != null) {
                    mListener.futureIsNow(this);
                }
            }           
        }
        
        /**
         * If the task has already finished, the listener is called at once on the caller's thread;
         * otherwise it is stored for done to call. Only one listener is kept, so a second call
         * before completion replaces the first.
         */
        public void getAsync(FutureListener<T> listener) {
            synchronized (this) {
                if (isDone()) {
                    listener.futureIsNow(this);
                } else {
                    mListener = listener;
                }
            }           
        }
    }

    /**
     * Each handle has its own executor, so calls through one handle run in order while different
     * handles run independently.
     */
    PlayerDeviceImpl(Device device) {
        mWPDevice = device;
        mExecServ = new PlayerExecutor();
    }

    /**
     * Queues cb and returns its future. SimplePlayerException with ILLEGAL_ARGUMENT or
     * ILLEGAL_STATE becomes the matching Java exception; any other failure from connecting or from
     * cb is wrapped in an IOException carrying errMsg. A caller of get sees these as the cause of
     * an ExecutionException.
     */
    private <T> AsyncFuture<T> callService(final ClientConnected<T> cb,
                                           final String errMsg) {
        // The cast holds because PlayerExecutor.newTaskFor makes submit return an AsyncFutureTask.
        return (AsyncFuture<T>)mExecServ.submit(new Callable<T>() {
            public T call() throws Exception {
                // getConnection runs before the try, so an exception from it is neither wrapped in
                // IOException nor followed by close.
                Connection conn = WhisperplayControllerAdaptor.getConnection(mWPDevice);

                Log.d(TAG, "callService.run() - connection=" + conn);
                try {
                    SimplePlayer.Iface client = (SimplePlayer.Iface)conn.connect();
                    Log.d(TAG, "callService.run() - client=" + client);
                    return cb.connected(client);
                } catch (SimplePlayerException x) {
                    Log.e(TAG, "SimplePlayerException: " , x);
                    if (x.getError() == SimplePlayerError.ILLEGAL_ARGUMENT) {
                        throw new IllegalArgumentException(x.getMessage());
                    } else if (x.getError() == SimplePlayerError.ILLEGAL_STATE) {
                        throw new IllegalStateException(x.getMessage());
                    }
                    throw new IOException(errMsg, x);
                } catch (Exception x) {
                    Log.e(TAG, "Exception: " , x);
                    throw new IOException(errMsg, x);
                } finally {
                    // Closes the connection whether cb returned or threw, so each call uses a
                    // fresh connection.
                    conn.close();
                }
            }});
    }
    
    /**
     * Each known state and condition maps one to one. Any other state becomes Error, and any other
     * condition, including a null one, becomes Good. For example, PAUSED with WARN_BANDWIDTH gives
     * Paused with WarningBandwidth.
     */
    private MediaPlayerStatus convertStatus(SimplePlayerStatus s) {
        MediaPlayerStatus.MediaState ms;
        SimplePlayerState state = s.getState();
        SimplePlayerCondition condition = s.getCondition();
        
        if (state == SimplePlayerState.NO_MEDIA) {
            ms = MediaPlayerStatus.MediaState.NoSource;
        } else if (state == SimplePlayerState.PREPARING_MEDIA) {
            ms = MediaPlayerStatus.MediaState.PreparingMedia;
        } else if (state == SimplePlayerState.READY_TO_PLAY) {
            ms = MediaPlayerStatus.MediaState.ReadyToPlay;
        } else if (state == SimplePlayerState.PLAYING) {
            ms = MediaPlayerStatus.MediaState.Playing;
        } else if (state == SimplePlayerState.PAUSED) {
            ms = MediaPlayerStatus.MediaState.Paused;
        } else if (state == SimplePlayerState.SEEKING) {
            ms = MediaPlayerStatus.MediaState.Seeking;
        } else if (state == SimplePlayerState.DONE) {
            ms = MediaPlayerStatus.MediaState.Finished;
        } else {
            ms = MediaPlayerStatus.MediaState.Error;
        }
                
        MediaPlayerStatus.MediaCondition mc;
        if (condition == SimplePlayerCondition.ERROR_CHANNEL) {
            mc = MediaPlayerStatus.MediaCondition.ErrorChannel;
        } else if (condition == SimplePlayerCondition.ERROR_CONTENT) {
            mc = MediaPlayerStatus.MediaCondition.ErrorContent;
        } else if (condition == SimplePlayerCondition.WARN_CONTENT) {
            mc = MediaPlayerStatus.MediaCondition.WarningContent;
        } else if (condition == SimplePlayerCondition.WARN_BANDWIDTH) {
            mc = MediaPlayerStatus.MediaCondition.WarningBandwidth;
        } else if (condition == SimplePlayerCondition.ERROR_UNKNOWN) {
            mc = MediaPlayerStatus.MediaCondition.ErrorUnknown;
        } else {
            mc = MediaPlayerStatus.MediaCondition.Good;
        }
                
        MediaPlayerStatus status = new MediaPlayerStatus(ms, mc);
        
        // Mute and volume are copied only when set in the source; otherwise they stay as the
        // MediaPlayerStatus constructor left them.
        if (s.isSetMute()) {
            status.setMute(s.isMute());
        }
        if (s.isSetVolume()) {
            status.setVolume(s.getVolume());
        }
        return status;
    }
    
    /**
     * Converts the status anew for each listener. An exception from one listener is logged and
     * does not stop delivery to the rest.
     */
    final void statusChange(SimplePlayerStatus status, long position) {
        for (CustomMediaPlayer.StatusListener listener : mListeners) {
            try {
                listener.onStatusChange(convertStatus(status), position);
            } catch (Exception x) {
                Log.e(TAG, "Error calling status listener", x);
            }
        }
    }

    @Override
    public AsyncFuture<Void> addStatusListener(final CustomMediaPlayer.StatusListener listener) {
        // When the adaptor returns no handler, no remote call is made, the listener is not added,
        // and an already completed future is returned.
        final DeviceCallback devCallback = WhisperplayControllerAdaptor.registerHandlerForDevice(mWPDevice);
        Log.d(TAG, "addStatusListener - cb:" + devCallback);
        if (devCallback != null) {
            // Remote registration runs first; only after it succeeds is this instance mapped under
            // the device UUID and the listener added, so a failed call leaves the local state
            // unchanged.
            return callService(new ClientConnected<Void>() {
                @Override
                public Void connected(SimplePlayer.Iface conn) throws Exception {
                    Log.d(TAG, "addStatusListener - connected, calling client" + conn);
                    conn.addStatusCallback(devCallback);
                    WhisperplayControllerAdaptor.getListenerMap().put(mWPDevice.getUuid(), PlayerDeviceImpl.this);
                    mListeners.add(listener);
                    Log.d(TAG, "addStatusListener - returning");
                    return null;
                }
            }, "Cannot add StatusListener");
        } else {
            Log.d(TAG, "addStatusListener - skipping call");
            // A no-op task run on the calling thread yields a future that is already done, so
            // getAsync fires at once.
            AsyncFutureTask<Void> future = new AsyncFutureTask<Void>(
                    new Runnable() { public void run() {}}, null);
            future.run();
            return future;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two players are equal when their unique identifiers, the device UUIDs, match, even if
        // the other object is a different RemoteMediaPlayer implementation.
        if (o instanceof RemoteMediaPlayer) {
            return getUniqueIdentifier().equals(((RemoteMediaPlayer)o).getUniqueIdentifier());
        }
        return false;
    }

    @Override
    public AsyncFuture<Long> getDuration() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface conn) throws Exception {
                return conn.getDuration();
            }
        }, "Cannot get Duration from media device");
    }

    @Override
    public AsyncFuture<MediaPlayerInfo> getMediaInfo() {
        return callService(new ClientConnected<MediaPlayerInfo>() {
            @Override
            public MediaPlayerInfo connected(SimplePlayer.Iface conn) throws Exception {
                SimplePlayerMediaInfo spInfo = conn.getMediaInfo();
                // Copies source, metadata and extra from the service's media info into the public
                // type.
                return new MediaPlayerInfo(spInfo.getSource(), spInfo.getMetadata(),
                                           spInfo.getExtra());
            }
        }, "Cannot get Media info from media device");
    }

    @Override
    public String getName() {
        return mWPDevice.getFriendlyName();
    }

    @Override
    public AsyncFuture<Long> getPosition() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface conn) throws Exception {
                return conn.getPosition();
            }
        }, "Cannot get Position from media device");
    }

    @Override
    public AsyncFuture<MediaPlayerStatus> getStatus() {
        return callService(new ClientConnected<MediaPlayerStatus>() {
            @Override
            public MediaPlayerStatus connected(SimplePlayer.Iface conn) throws Exception {
                SimplePlayerStatus status = conn.getStatus();
                // Conversion happens on the executor thread, so the future already holds the
                // public status type.
                return convertStatus(status);
            }
        }, "Cannot get Status from media device");
    }

    @Override
    public String getUniqueIdentifier() {
        return mWPDevice.getUuid();
    }

    @Override
    public AsyncFuture<Double> getVolume() {
        return callService(new ClientConnected<Double>() {
            @Override
            public Double connected(SimplePlayer.Iface conn) throws Exception {
                return conn.getVolume();
            }
        }, "Cannot get Volume from media device");
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares the device UUID.
        return getUniqueIdentifier().hashCode();
    }

    @Override
    public AsyncFuture<Boolean> isMimeTypeSupported(final String mimeType) {
        // Null is rejected on the calling thread before anything is queued, so it is thrown here
        // instead of arriving through the future.
        if (mimeType == null) {
            throw new NullPointerException("mimeType is null");
        }
        return callService(new ClientConnected<Boolean>() {
            @Override
            public Boolean connected(SimplePlayer.Iface conn) throws Exception {
                return conn.isMimeTypeSupported(mimeType);
            }
        }, "Cannot determine if MimeType is supported on media device");
    }

    @Override
    public AsyncFuture<Boolean> isMute() {
        return callService(new ClientConnected<Boolean>() {
            @Override
            public Boolean connected(SimplePlayer.Iface conn) throws Exception {
                return conn.isMute();
            }
        }, "Cannot get Mute from media device");
    }

    @Override
    public AsyncFuture<Void> pause() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.pause();
                return null;
            }
        }, "Cannot pause media device");
    }

    @Override
    public AsyncFuture<Void> play() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.play();
                return null;
            }
        }, "Cannot play media device");
    }

    @Override
    public AsyncFuture<Void> removeStatusListener(final CustomMediaPlayer.StatusListener listener) {
        // The listener is removed locally at once, before any remote call; removing one that was
        // never added leaves the list unchanged.
        mListeners.remove(listener);
        // The adaptor's current handler, not a newly registered one, is the callback removed from
        // the remote player.
        final DeviceCallback deviceCallback = WhisperplayControllerAdaptor.getHandler();
        // The remote callback goes only when the last local listener is removed; while other
        // listeners remain, or when there is no handler, an already completed future is returned.
        if (mListeners.isEmpty()) {
            if (deviceCallback != null) {
                // Unregistering happens on the calling thread before the queued remote call runs,
                // so it holds even if that call later fails.
                WhisperplayControllerAdaptor.unregisterHandlerForDevice(mWPDevice);
                return callService(new ClientConnected<Void>() {
                    @Override
                    public Void connected(SimplePlayer.Iface conn) throws Exception {
                        Log.d(TAG, "removeStatusListener - connected, calling client" + conn);
                        conn.removeStatusCallback(deviceCallback);
                        Log.d(TAG, "removeStatusListener - returning");
                        return null;
                    }
                }, "Cannot remove StatusListener");
            } else {
                Log.d(TAG, "removeStatusListener - skipping call");
                AsyncFutureTask<Void> future = new AsyncFutureTask<Void>(
                        new Runnable() { public void run() {}}, null);
                future.run();
                return future;

            }
        } else {
            AsyncFutureTask<Void> future = new AsyncFutureTask<Void>(
                        new Runnable() { public void run() {}}, null);
            future.run();
            return future;
        }
    }

    @Override
    public AsyncFuture<Void> seek(final CustomMediaPlayer.PlayerSeekMode mode, final long positionMilliseconds) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                SimplePlayerSeekMode spMode;
                // Absolute maps to ABSOLUTE; any other mode, including null, is sent as RELATIVE.
                if (mode == CustomMediaPlayer.PlayerSeekMode.Absolute) {
                    spMode = SimplePlayerSeekMode.ABSOLUTE;
                } else {
                    spMode = SimplePlayerSeekMode.RELATIVE;
                }
                conn.seek(spMode, positionMilliseconds);
                return null;
            }
        }, "Cannot seek on media device");
    }

    @Override
    public AsyncFuture<Void> sendCommand(final String command) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                // The command string is passed through as given, with no null check.
                conn.sendCommand(command);
                return null;
            }
        }, "Error sending command");
    }
    
    @Override
    public AsyncFuture<Void> setMediaSource(final String mediaLoc, final String mediaTitle, 
                                            final boolean autoPlay, 
                                            final boolean playInBg) {
        // Only mediaLoc is checked; the title and both flags are passed through as given.
        if (mediaLoc == null) {
            throw new NullPointerException("mediaLoc is null");
        }
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                // Collects the client's manufacturer, model, OS release, package name, SDK version
                // string and local device UUID to send with the source. A JSONException is only
                // logged, and any entries added before it are still sent.
                JSONObject jsonDeviceInfo = new JSONObject();
                try {
                    jsonDeviceInfo.put(METRICS_CLIENT_MANUFACTURER_NAME, Build.MANUFACTURER);
                    jsonDeviceInfo.put(METRICS_CLIENT_MODEL_NAME, Build.MODEL);
                    jsonDeviceInfo.put(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, "Android-" +
                                       Build.VERSION.RELEASE);
                    jsonDeviceInfo.put(METRICS_CLIENT_PACKAGE_NAME, "Android-" +
                                       WhisperplayControllerAdaptor.getClientPackageName());
                    jsonDeviceInfo.put("FlingSDKVersion", "Android-1.3.1");
                    jsonDeviceInfo.put(METRICS_CLIENT_USER_ID,
                                       WhisperLinkUtil.getLocalDeviceUUID());
                } catch (JSONException x) {
                    Log.e(TAG, "setMediaSource info error");
                }
                conn.setMediaSource(mediaLoc, mediaTitle, autoPlay, playInBg,
                                    jsonDeviceInfo.toString());
                return null;
            }
        }, "Cannot set Url on media device");
    }

    @Override
    public AsyncFuture<Void> setMute(final boolean mute) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.setMute(mute);
                return null;
            }
        }, "Cannot set Mute on media device");
    }

    @Override
    public AsyncFuture<Void> setPlayerStyle(final String styleJson) {
        if (styleJson == null) {
            throw new NullPointerException("styleJson is null");
        }
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.setPlayerStyle(styleJson);
                return null;
            }
        }, "Cannot set style data on media device");
    }

    @Override
    public AsyncFuture<Void> setPositionUpdateInterval(final long freqMs) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                // Requests below 1000 ms are raised to 1000 ms: 250 becomes 1000, while 1500 is
                // sent unchanged.
                if (freqMs < sDefaultUpdateInterval) {
                    conn.setPositionUpdateInterval(sDefaultUpdateInterval);
                } else {
                    conn.setPositionUpdateInterval(freqMs);
                }
                return null;
            }
        }, "Error setting update interval");
    }

    @Override
    public AsyncFuture<Void> setVolume(final double volume) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.setVolume(volume);
                return null;
            }
        }, "Cannot set Volume on media device");
    }

    @Override
    public AsyncFuture<Void> stop() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface conn) throws Exception {
                conn.stop();
                return null;
            }
        }, "Cannot stop media device");
    }

    @Override
    public String toString() {
        // Friendly name followed by the UUID in parentheses.
        return mWPDevice.getFriendlyName() + " (" + mWPDevice.getUuid() + ")";
    }
}
