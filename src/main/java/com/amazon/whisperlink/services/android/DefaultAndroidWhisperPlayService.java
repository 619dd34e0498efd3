package com.amazon.whisperlink.services.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.concurrent.Executor;

/**
 * This class extends the {@link Service} class in Android and provides the infrastructure to add
 * services on the Android platform. This class takes care of binding/unbinding from the Android
 * WhisperLink core and starting/stopping your {@link #server} when the core is connected/disconnected
 * respectively. Your services need to override the {@link #getProcessors()} method so that your
 * {@link #server} implementation adds all the appropriate {@link WPProcessor}s to the {@link #server}.
 *
 * Clients can create their custom {@link Service} by extending this class.
 */
@Concurrency.NotThreadSafe
public abstract class DefaultAndroidWhisperPlayService extends Service implements Executor {
    protected static final int MAX_THREADS = 10;
    private static final String TAG = DefaultAndroidWhisperPlayService.class.getSimpleName();

    /**
     * The WPServer attached to this instance of {@link Service}
     */
    protected volatile WPServer server;

    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            Log.debug(TAG, "binded to core=" + getCurrentTimestamp());

            // The server is built only while it is null, so after a disconnect the same server is
            // started again rather than rebuilt.
            initializeServer();
            setUp();

            try {
                server.start();
            } catch (Exception e) {
                Log.error(TAG, "Fail to start WPServer", e);

                // A failed start stops the service, which leads to onDestroy, tearDown and
                // server.stop(). The "fully started" log below still runs after a failure.
                stopSelf();
            }
            Log.debug(TAG, "fully started the server=" + getCurrentTimestamp());
        }

        @Override
        public void onDisconnected() {
            Log.debug(TAG, "service disconnected=" + getCurrentTimestamp());

            tearDown();
            if (server != null) {
                // Waits up to 3000 ms for the server to stop. The server stays assigned, so a
                // later reconnect reuses it.
                server.stop(3000L);
            }
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // Do nothing
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            // Do nothing
        }
    };

    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public void execute(Runnable command) {
        // Throws until onConnected has built the server. When useServerThreadsForCallbacks() is
        // true, DefaultService callbacks are routed here, so they fail before that point.
        if (server != null) {
            server.execute(command);
        } else {
            throw new RuntimeException("Service not started!");
        }
    }

    /**
     * Override this implementation to change the maximum number of threads accepted by the {@link #server}.
     *
     * @return the maximum number of threads in the {@link #server}.
     */
    protected int getMaxServerThreads() {
        // Default pool size of 10, used when the server is first created.
        return MAX_THREADS;
    }

    /**
     * Get an array of {@link WPProcessor}s from the sub-class. This is called as soon as the service
     * connects to the core. {@link #server} is initialized once this method is called.
     *
     * @return Array of {@link WPProcessor}s.
     */
    protected abstract WPProcessor[] getProcessors();

    /**
     * Initialize {@link #server} using the default constructor and the
     * array of service handlers provided by the user.
     */
    protected void initializeServer() {
        if (server == null) {
            WPProcessor[] processors = getProcessors();
            // Each DefaultService gets this service as its executor, so its callbacks run on the
            // server's thread pool through execute().
            if (useServerThreadsForCallbacks()) {
                for (WPProcessor processor : processors) {
                    if (processor instanceof DefaultService) {
                        DefaultService service = (DefaultService) processor;
                        service.setExecutor(this);
                    }
                }
            }
            server = WhisperLinkUtil.createDefaultServer(TAG, processors, getMaxServerThreads());
        }
    }

    /**
     * Indicates whether the client's callbacks are called on a separate thread or on server
     * threads. By default, this returns true.
     */
    protected boolean useServerThreadsForCallbacks() {
        return true;
    }

    /**
     * Returning null means Android clients cannot bind to this service directly.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // This service doesn't support binding directly. It only allows binding via WhisperPlay.
        return null;
    }

    @Override
    public void onCreate() {
        Log.debug(TAG, "WP android service onCreate");
        super.onCreate();

        // Initialize PlatformManager and Register Service
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
        Log.debug(TAG, "after platform initialize and bind=" + getCurrentTimestamp());
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "WP android service onDestroy");

        // Subclass teardown comes first, then the server stops, then unbind, and super.onDestroy
        // runs last. Unbind is required here because the platform stops only when every listener
        // has unbound.
        tearDown();
        if (server != null) {
            server.stop();
        }

        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
        super.onDestroy();
    }

    /**
     * This method will be called anytime before the service is connected or restarted. Sub-classes
     * can override this method. It is guaranteed that {@link #server} will not be null when this
     * method is called.
     */
    protected void setUp() {
    }

    /**
     * This method is called whenever the service is disconnected or destroyed. Sub-classes can
     * override this method.
     */
    protected void tearDown() {
    }
}
