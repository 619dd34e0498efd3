/*
 * Builds Bluetooth RFCOMM transports for the communication-channel framework. Client transports
 * come from a route's hardware address plus a service UUID, and server transports listen under a
 * named service record. The secure UUID selects Android's authenticated RFCOMM calls, and every
 * other UUID gets the insecure ones. Start, stop and local-route lookups lock on the shared
 * BluetoothConnectionManager. The static ready flag is set by start only when the adapter is
 * usable, and it is cleared by stop.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

public class TBluetoothSocketFactory implements TExternalCommunicationChannelFactory {
    public static final String COMM_CHANNEL_ID = "bt";
    private static final String TAG = "TBluetoothSocketFactory";
    private static final String INSECURE_SERVICE_NAME = "Example Play";
    private static final String SECURE_SERVICE_NAME = "Example Play (Secure)";
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    private static final int PRIORITY = 3;
    private static final boolean USE_PORTS_DIRECTLY = false;
    /**
     * Static, so one flag is shared by every instance of this factory; only start and stop write
     * it, and isChannelReady reads it.
     */
    private static boolean channelReady = false;
    private BluetoothConnectionManager btManager;
    private TransportFeatures features;

    /**
     * The application context is passed on, not the caller's context. A NotSupportedException from
     * the manager becomes an InstantiationException, so a device without Bluetooth support fails
     * at construction.
     */
    public TBluetoothSocketFactory(Context context) throws InstantiationException {
        try {
            this.btManager = new BluetoothConnectionManager(context.getApplicationContext());
        } catch (NotSupportedException e) {
            Log.warning(TAG, "Failed to load BT Manager", e);
            throw new InstantiationException("Failed to load BT manager");
        }
    }

    /**
     * The read happens inside the manager's monitor, the same lock that start, stop and
     * getLocalConnInfo hold.
     */
    public BluetoothConnectionManager getCommunicationManager() {
        BluetoothConnectionManager bluetoothConnectionManager;
        synchronized (this.btManager) {
            bluetoothConnectionManager = this.btManager;
        }
        return bluetoothConnectionManager;
    }

    /**
     * The cast holds because the device overload either returns a new TBtSocket or throws.
     */
    public static TBtSocket getBtSocketTransport(BluetoothDevice remoteDevice, UUID serviceId, int serviceIndex) {
        return (TBtSocket) doGetS(remoteDevice, serviceId, serviceIndex);
    }

    /**
     * A null route throws, but a route whose hardware address is empty returns null, so
     * getTransport and getSecureTransport can also return null.
     */
    private static Transport doGetS(BluetoothAdapter adapter, Route routeInfo, UUID serviceId, int serviceIndex) {
        if (routeInfo == null) {
            throw new TransportException("Route not supported for this device");
        }
        String addr = routeInfo.hardwareAddr;
        if (!StringUtil.isEmpty(addr)) {
            return doGetS(adapter.getRemoteDevice(addr), serviceId, serviceIndex);
        }
        return null;
    }

    /**
     * Only an exact match with the secure UUID creates an authenticated socket; any other UUID,
     * including the insecure one, gets an insecure socket. The Android create calls return an
     * unconnected socket. An IOException is rethrown as a TransportException.
     */
    private static Transport doGetS(BluetoothDevice remoteDevice, UUID serviceId, int serviceIndex) {
        try {
            BluetoothSocket socket = CONNECTION_PROXY_SECURE_UUID.equals(serviceId)
                    ? remoteDevice.createRfcommSocketToServiceRecord(serviceId)
                    : remoteDevice.createInsecureRfcommSocketToServiceRecord(serviceId);
            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TransportException(e);
        }
    }

    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    /**
     * The manager is started first so the adapter can be queried. The channel is marked ready only
     * if the adapter exists, is enabled and reports an address; otherwise the flag is not set
     * here.
     */
    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.start();
            BluetoothAdapter bt = this.btManager.getBluetoothAdapter();
            if (bt != null && bt.isEnabled() && bt.getAddress() != null) {
                channelReady = true;
            }
        }
    }

    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized (this.btManager) {
            this.btManager.stop();
            channelReady = false;
        }
    }

    /**
     * Created lazily on first call with priority 3. compareTo orders factories by these features.
     */
    public TransportFeatures getTransportFeatures() {
        if (this.features == null) {
            this.features = new TransportFeatures();
            this.features.setPriority(3);
        }
        return this.features;
    }

    public boolean isChannelReady() {
        return channelReady;
    }

    /**
     * This applies the same three adapter checks as start, but failure throws instead of leaving a
     * flag unset. The local route carries only the adapter's hardware address.
     */
    public Route getLocalConnInfo() {
        Route bleAddr;
        synchronized (this.btManager) {
            BluetoothAdapter bt = this.btManager.getBluetoothAdapter();
            if (bt == null || !bt.isEnabled() || bt.getAddress() == null) {
                throw new TransportException("Route not available via this interface");
            }
            bleAddr = new Route();
            bleAddr.setHardwareAddr(bt.getAddress());
        }
        return bleAddr;
    }

    /**
     * Each call opens a new insecure listening socket at once, because the SimpleBtServerSocket
     * constructor registers the service record.
     */
    public ServerTransport getServerTransport() {
        return new SimpleBtServerSocket(this.btManager, "Example Play", CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    /**
     * This pairs the secure service name with the secure UUID, so the listener is created with the
     * authenticated RFCOMM call.
     */
    public ServerTransport getSecureServerTransport() {
        return new SimpleBtServerSocket(this.btManager, "Example Play (Secure)", CONNECTION_PROXY_SECURE_UUID, 0);
    }

    public String getServerTransportConnInfo(ServerTransport transport, boolean secure) {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    /**
     * Options and their connection info are both required. A non-zero connect timeout is only
     * logged, because Bluetooth sockets here take no timeout. The route's unsecure port is
     * forwarded as the service index.
     */
    public Transport getTransport(TransportOptions transportOptions) {
        if (transportOptions == null) {
            throw new TransportException("No transport options specified");
        } else if (transportOptions.getConnInfo() == null) {
            throw new TransportException("No connection info specified");
        } else {
            if (transportOptions.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }
            return doGetS(this.btManager.getBluetoothAdapter(), transportOptions.getConnInfo(), CONNECTION_PROXY_INSECURE_UUID, transportOptions.getConnInfo().getUnsecurePort());
        }
    }

    /**
     * This mirrors getTransport but uses the secure UUID and the route's secure port.
     */
    public Transport getSecureTransport(TransportOptions transportOptions) {
        if (transportOptions == null) {
            throw new TransportException("No transport options specified");
        } else if (transportOptions.getConnInfo() == null) {
            throw new TransportException("No connection info specified");
        } else {
            if (transportOptions.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }
            return doGetS(this.btManager.getBluetoothAdapter(), transportOptions.getConnInfo(), CONNECTION_PROXY_SECURE_UUID, transportOptions.getConnInfo().getSecurePort());
        }
    }

    public Route parseRoute(String connInfo) {
        throw new TransportException("Operation not yet implemented");
    }

    public String getLocalTransportConnInfo(Transport transport) {
        throw new TransportException("Operation not yet implemented");
    }

    public boolean isDiscoverable() {
        return true;
    }

    public int compareTo(TCommunicationChannelFactory obj) {
        return getTransportFeatures().compareTo(obj.getTransportFeatures());
    }

    public boolean isAvailableOnSleep() {
        return false;
    }

    /**
     * A network connect or disconnect maps straight onto start or stop, which also updates the
     * shared ready flag.
     */
    public void onNetworkConnected() {
        start();
    }

    public void onNetworkDisconnected() {
        stop();
    }

    public String getConnectionMetadata(Route remoteRouteInfo) {
        return null;
    }

    public Route getRouteFromConnectionMetadata(String connectionMetadata, Transport serverTransport) {
        return null;
    }

    public boolean supportInterface(String remoteRouteInfo) {
        return false;
    }

    /**
     * Listens for one inbound RFCOMM connection at a time. After each accepted peer, the listening
     * socket is closed and a new one is registered under the same name and UUID.
     */
    public static class SimpleBtServerSocket extends ServerTransport {
        private static String TAG = "SimpleBtServerSocket";
        private final BluetoothConnectionManager btManager;
        private final String name;
        private BluetoothServerSocket serverSocket;
        private final UUID uuid;

        /**
         * The listener is opened here, so construction fails with a TransportException if the
         * adapter cannot register the service record.
         */
        public SimpleBtServerSocket(BluetoothConnectionManager manager, String name, UUID uuid, int port) {
            IOException e;
            this.btManager = manager;
            manager.getBluetoothAdapter();
            try {
                if (this.serverSocket == null) {
                    synchronized (this.btManager) {
                        this.serverSocket = listenWithServiceRecord(this.btManager.getBluetoothAdapter(), name, uuid);
                    }
                }
                this.name = name;
                this.uuid = uuid;
            } catch (IOException e2) {
                e = e2;
                throw new TransportException("Failed to create BT service discovery socket", e);
            }
        }

        /**
         * Secure and insecure listeners are chosen by the same UUID rule used for client sockets.
         */
        private static BluetoothServerSocket listenWithServiceRecord(BluetoothAdapter adapter, String name, UUID uuid) throws IOException {
            if (CONNECTION_PROXY_SECURE_UUID.equals(uuid)) {
                return adapter.listenUsingRfcommWithServiceRecord(name, uuid);
            }
            return adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        }

        public void interrupt() {
            close();
        }

        /**
         * Nothing to do here, because the constructor and acceptImpl already leave a socket
         * listening.
         */
        public void listen() {
        }

        /**
         * This blocks in accept, wraps the peer in a TBtReceiverSocket, then closes and re-creates
         * the listener under the manager lock before returning. A concurrent close sets the field
         * to null, so either failure carries error code 1, the code also used for a missing
         * socket. Any other failure is a plain TransportException.
         */
        protected Transport acceptImpl() {
            Throwable e;
            if (this.serverSocket == null) {
                throw new TransportException(1, "No underlying server socket.");
            }
            try {
                Transport transport = new TBtReceiverSocket(this.serverSocket.accept());
                this.serverSocket.close();
                synchronized (this.btManager) {
                    this.serverSocket = listenWithServiceRecord(this.btManager.getBluetoothAdapter(), this.name, this.uuid);
                }
                return transport;
            } catch (NullPointerException e2) {
                e = e2;
                if (this.serverSocket == null) {
                    throw new TransportException(1, e);
                }
                throw new TransportException(e);
            } catch (IOException e3) {
                e = e3;
                if (this.serverSocket == null) {
                    throw new TransportException(1, e);
                }
                throw new TransportException(e);
            }
        }

        /**
         * The field is cleared before the socket is closed, so a blocked or later acceptImpl sees
         * null and reports code 1. A failed close is only logged.
         */
        public void close() {
            if (this.serverSocket != null) {
                BluetoothServerSocket sock = this.serverSocket;
                this.serverSocket = null;
                try {
                    sock.close();
                } catch (IOException e) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", e);
                }
            }
        }
    }
}
