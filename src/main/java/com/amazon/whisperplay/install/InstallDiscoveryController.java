package com.amazon.whisperplay.install;

import android.content.Context;

import com.amazon.whisperplay.install.impl.WhisperPlayInstallServiceAdaptor;

/**
 * Allows WhisperPlay install clients to discover remote
 * installation services. {@link IInstallDiscoveryListener}
 * is the interface for callbacks from the controller.
 */
public class InstallDiscoveryController
{
    /**
     * Kept only to be passed to the adaptor when start() is called.
     */
    private Context mContext;

    /**
     * Listener which is notified when install service status
     * changes.
     */
    public interface IInstallDiscoveryListener
    {
        /**
         * Called if discovery fails because WhisperPlay cannot
         * be used.
         */
        public void discoveryFailure();

        /**
         * Called when an install service is discovered.
         */
        public void installServiceDiscovered(RemoteInstallService service);

        /**
         * Called when an install service "goes away" because
         * it has left the network (or otherwise stopped running
         * its advertised protocol).
         */
        public void installServiceLost(RemoteInstallService service);
    }

    /**
     * Create a discovery controller.
     * @param context the context in which discovery takes place.
     */
    public InstallDiscoveryController(Context context)
    {
        mContext = context;
    }

    /**
     * Start discovery of install services. Discovery can
     * take some time and services can appear and go away
     * as the client runs; client control of what to do
     * with various services is done with the install service
     * instances passed through the callback mechanism.
     * @param callbacks callback interface to be called
     * on install service availability.
     */
    public void start(IInstallDiscoveryListener callbacks)
    {
        // The adaptor holds its state in static fields, so starting a second controller replaces
        // the listener of the first. Discovery begins once the platform connects, and callbacks
        // arrive later on other threads.
        WhisperPlayInstallServiceAdaptor.initialize(mContext, callbacks);
    }

    /**
     * Stop discovery.
     */
    public void stop()
    {
        // Affects every controller, because the adaptor state is shared. The listener is cleared
        // before shutdown, so no callbacks are delivered after this call.
        WhisperPlayInstallServiceAdaptor.teardown();
    }
}
