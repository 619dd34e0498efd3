/*
 * Base class for system services. Each subclass supplies its own description, which is stored at
 * construction and used both for registration and by the service machinery. Registration goes
 * straight to the platform registrar instead of through the registrar client passed in. Every
 * connection gets a fixed ten-second timeout.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class DefaultSystemService extends DefaultService {
    /**
     * Ten seconds in milliseconds, which is 10000.
     */
    private static final int DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS = ((int) TimeUnit.SECONDS.toMillis(10));

    protected DefaultSystemService() {
        // The superclass gets no description, and the field is set on the next line from the
        // subclass's getSystemServiceDescription.
        super((Description) null);
        this.description = getSystemServiceDescription();
    }

    public int getConnectionTimeout() {
        return DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS;
    }

    // System services are always reachable over the internal "cache" channel.
    public WPProcessor.TransportPermission allowTransport(TInternalCommunicationChannelFactory channelFactory) {
        return channelFactory.getCommunicationChannelId().equals("cache") ? WPProcessor.TransportPermission.ALLOW : WPProcessor.TransportPermission.DEFAULT;
    }

    public void register(Registrar.Iface regClient, List<String> knownDeviceUuids) {
        // The regClient argument is not used, so registration works the same whatever client the
        // caller passes.
        PlatformCoreManager.getPlatform().getRegistrar().registerSystemService(this.description, knownDeviceUuids);
    }

    public void initialize(Object object) {
    }

    public abstract Description getSystemServiceDescription();
}
