/*
 * Binds the WhisperLink platform on loopback and waits for the listener's connected callback. It
 * then checks that the core manager has started, with a registrar, an mdns explorer and a local
 * inet route on the loopback address with a real port. Renaming the local device through the
 * account feature must raise its connection info version by exactly one. Unbinding must lead to
 * the disconnected callback.
 */
package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.service.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WhisperLinkPlatformTest {

    /**
     * One-shot latches let the test thread wait for each callback with a timeout. The failure
     * callbacks are ignored, so a failed connect shows up as a latch timeout.
     */
    static class Listener implements WhisperLinkPlatformListener {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        @Override
        public void onConnected() {
            connected.countDown();
        }

        @Override
        public void onDisconnected() {
            disconnected.countDown();
        }

        @Override
        public void onConnectFailed(int errorCode) {
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
        }
    }

    @Test
    public void bindConnectsAndUnbindDisconnects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestPlatform.presetLoopbackSettings(context);
        Listener listener = new Listener();

        // bind returning true does not mean the platform is connected, so the latch waits for the
        // connected callback.
        assertTrue(WhisperLinkPlatform.bind(context, listener));
        assertTrue(listener.connected.await(20, TimeUnit.SECONDS));

        PlatformCoreManager manager = PlatformCoreManager.getPlatformManager();
        assertTrue(manager.isStarted());
        assertNotNull(manager.getRegistrar());
        assertNotNull(manager.getExplorer("mdns"));
        Route inet = manager.getLocalDevice(true).getRoutes().get("inet");
        assertEquals("127.0.0.1", inet.getIpv4());
        // Any positive port passes, since the port is chosen at run time.
        assertTrue(inet.getUnsecurePort() > 0);

        // A change of the local device moves the connection info version on.
        RegistrarService registrar = manager.getRegistrar();
        String self = manager.getLocalDevice(false).getUuid();
        // The version is read before the rename so the check can expect exactly one step up.
        int version = registrar.getConnectionInfo(self).getConnectionInfoVersion();
        AccountSpecifier.AccountFields fields = new AccountSpecifier.AccountFields();
        fields.deviceName = "Renamed";
        manager.getFeature(AccountSpecifier.class).setAccountFields(fields);
        assertEquals(version + 1, registrar.getConnectionInfo(self).getConnectionInfoVersion());

        assertTrue(WhisperLinkPlatform.unbind(listener));
        assertTrue(listener.disconnected.await(20, TimeUnit.SECONDS));
    }
}
