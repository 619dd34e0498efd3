package com.amazon.whisperlink.services.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * This class extends the {@link Activity} class and provides the necessary infrastructure to
 * start/stop the {@link com.amazon.whisperlink.platform.PlatformManager}. This class is
 * a wrapper around the {@link Activity} class that takes care of
 * properly binding and unbinding from the Android WhisperLink core. It also ensures that the
 * {@link com.amazon.whisperlink.platform.PlatformManager} service is started prior to the
 * execution of your {@link Activity} and stopped after the termination of your {@link Activity}
 * if no other service/activity is using it.
 *
 * Clients can create their custom {@link Activity} by extending this class.
 */
public abstract class DefaultAndroidWhisperPlayActivity extends Activity {
    private static final String TAG = DefaultAndroidWhisperPlayActivity.class.getSimpleName();

    /**
     * Kept as one field because unbind must receive the same instance that was passed to bind. A
     * listener that is not bound makes unbind throw.
     */
    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // setUp runs before the connected hook, and the disconnected hook runs before
            // tearDown, so subclass state exists whenever the hooks run.
            setUp();
            onWhisperPlayCoreConnected();
        }

        @Override
        public void onDisconnected() {
            onWhisperPlayCoreDisconnected();
            tearDown();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connect callbacks arrive later in a task posted to a WhisperLink thread, not inside this
        // call.
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
    }

    @Override
    protected void onDestroy() {
        // tearDown runs here even when onDisconnected has already called it, so overrides must
        // tolerate being called twice. Unbinding follows it, and super.onDestroy comes last.
        tearDown();
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
        super.onDestroy();
    }

    /**
     * This method will be called when the core is connected or is restarted. Sub-classes can
     * override this method.
     */
    protected void onWhisperPlayCoreConnected() {
    }

    /**
     * This method will be called when the core is disconnected or stopped.
     */
    protected void onWhisperPlayCoreDisconnected() {
    }

    /**
     * This method will be called anytime before the core is connected or restarted. Sub-classes
     * can override this method.
     */
    protected void setUp() {
    }

    /**
     * This method is called whenever the core is disconnected or after {@link
     * #onWhisperPlayCoreDisconnected()} is called. Sub-classes can
     * override this method.
     */
    protected void tearDown() {
    }
}
