/*
 * Accepts connections on a server transport and routes each one to a local service or callback,
 * then relays bytes between the two ends. serve() loops on accept() until stop() sets the shared
 * atomic flag and interrupts the server transport. Each accepted connection runs as a
 * TransportConnection on a worker thread, which validates the requested service id against the
 * registrar, finds or launches the internal route, writes headers and submits TransportBridge copy
 * tasks to the shared bridge pool. serve() starts a setup timer in a per-connection metric holder;
 * the connection stops or removes that timer and records the holder when it finishes.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

public class TThreadPoolServiceRouter {
    static final int MAX_SERVICE_START_ATTEMPTS = 2;
    /**
     * The two wait limits passed to the bridge pool's shutDown at the end of serve() when
     * shutdownExecutor is set.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    private static final long TOTAL_TIMEOUT = 5000;
    // how long to wait for a service to launch
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);
    private final String channel;
    /**
     * Shared between the serving thread and callers of stop() and start(); compareAndSet in stop()
     * means the server transport is interrupted once per running-to-stopped transition.
     */
    private final AtomicBoolean stopped_ = new AtomicBoolean();
    private final RegistrarService registrar;
    private final boolean isSecure;
    /**
     * The constructor rebuilds this with the channel, e.g. channel "inet" gives
     * "TThreadPoolServiceRouter: INET: ", and a null channel gives "null" in that position.
     */
    private String TAG = TThreadPoolServiceRouter.class.getSimpleName();
    /**
     * Can be replaced through setServerTransport only while none is set or the router is stopped.
     */
    private ServerTransport serverTransport_;
    private TaskExecutor transportBridgePool;
    /**
     * Initialized to false in the constructor; when true, serve() shuts the bridge pool down after
     * its accept loop exits through the stopped_ check.
     */
    private boolean shutdownExecutor;
    /**
     * Limit on consecutive accept-time transport failures that don't close the loop at once; see
     * the check in serve().
     */
    private static final int MAX_ACCEPT_RETRIES = 5;

    public TThreadPoolServiceRouter(ServerTransport transport,
            RegistrarService registrar, boolean isSecure, TaskExecutor transportBridgePool,
            String channel) {
        this.TAG = TAG + ": " + (channel == null ? "null" : channel.toUpperCase()) + ": ";
        this.isSecure = isSecure;
        this.shutdownExecutor = false;
        this.transportBridgePool = transportBridgePool;
        this.registrar = registrar;
        this.serverTransport_ = transport;
        this.channel = channel;
    }

    /**
     * Returns null for a null transport, and the bare class simple name (ignoring prefix) for a
     * transport that is not a TWhisperLinkTransport. Otherwise it joins prefix, service package
     * and channel, e.g. prefix "ROUTER_ACCEPT_", package "pkg" and channel "ch" give
     * "ROUTER_ACCEPT_pkg_ch".
     */
    private static String generateMetricName(Transport transport, String prefix) {
        if (transport == null) {
            return null;
        }
        if (!(transport instanceof TWhisperLinkTransport)) {
            return transport.getClass().getSimpleName();
        }
        TWhisperLinkTransport wTransport = (TWhisperLinkTransport) transport;
        String channel = wTransport.getChannel();
        String service = WhisperLinkUtil.extractPackageName(wTransport.getServiceId());
        String metricName = String.format("%s%s_%s", prefix, service, channel);
        return metricName;
    }

    /**
     * Produces the suffix appended to TAG for the worker thread name, e.g. "_ConnId=42", or
     * "_ConnId=?" when the transport carries no connection identifier.
     */
    private static String generateTransportConnectionThreadName(Transport transport) {
        String connectionIduntifier = "?";
        if (transport instanceof TWhisperLinkTransport) {
            connectionIduntifier = ((TWhisperLinkTransport) transport).getConnectionIdentifier();
        }
        connectionIduntifier = "_ConnId=" + connectionIduntifier;
        return connectionIduntifier;
    }

    /**
     * Interrupts the server transport instead of closing it; a null transport is only logged, so
     * this is safe to call from every failure path in serve().
     */
    private void stopServerTransport() {
        if (serverTransport_ != null) {
            Log.debug(TAG, "Server socket stopping :" + channel + ": is secure? :" + isSecure);
            serverTransport_.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + channel + ": is secure? :"
                    + isSecure);
        }
    }

    public String getChannel() {
        return channel;
    }

    public boolean hasTWhisperLinkTransport() {
        return serverTransport_ instanceof TWhisperLinkServerTransport;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public boolean isStopped() {
        return stopped_.get();
    }

    /**
     * Copies bytes one way, from in_ to out_, until the input ends or fails. executeConnection
     * starts two of these per connection, one in each direction. The metric name comes from the
     * input transport.
     */
    static class TransportBridge implements Runnable {
        private static final String TAG = "TThreadPoolServiceRouter.TransportBridge";
        private final Transport in_, out_;
        private final String ident_;
        private final String metricName;
        private final LogHandler.MetricEventHolder MetricEventHolder;

        public TransportBridge(Transport in, Transport out, String ident) {
            in_ = in;
            out_ = out;
            ident_ = ident;
            metricName = generateMetricName(in, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            MetricEventHolder = Log.createMetricEventHolder();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in=" + in_ + ", out_=" + out_);
            if (in_ == null || out_ == null) {
                return;
            }
            // One buffer is reused per bridge; each chunk is written and flushed before the next
            // read, and the timer brackets only that write.
            byte[] buf = new byte[4096];

            try {
                // A read returning 0 or a negative count ends the loop normally, and the finally
                // block then closes both ends.
                for (int len; (len = in_.read(buf, 0, buf.length)) > 0; ) {
                    Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.START_TIMER, 0);
                    out_.write(buf, 0, len);
                    out_.flush();
                    Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.STOP_TIMER, 0);
                }
            } catch (TransportException e) {
                // Discards the timer that may have been started for a chunk whose write did not
                // complete, so it is not recorded as a processing time.
                Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                // type 4: end of file, type 1: not open
                if (e.getType() == 4) {
                    Log.debug(TAG, ident_ + " closed connection. " +
                            "EOF Reached. Message : " + e.getMessage());
                } else if (e.getType() == 1) {
                    Log.debug(TAG, ident_ + " closed connection. " +
                            "Socket Not Open. Message : " + e.getMessage());
                } else {
                    Log.error(TAG, "Transport error on " + ident_, e);
                }
            } catch (Exception x) {
                Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                Log.error(TAG, "Error occurred during processing of message in " + ident_
                        + " message:" + x.getMessage(), x);
            } finally {
                // Closes both transports on every exit path; these are the same objects the
                // opposite-direction bridge for the connection uses.
                out_.close();
                in_.close();
                // A null name with RECORD records everything the holder collected, once per
                // bridge.
                Log.metric(MetricEventHolder, null, LogHandler.Metrics.RECORD, 0);
            }
        }
    }

    /**
     * Inner class, so it uses the enclosing router's registrar, isSecure, channel and bridge pool.
     * One instance handles one accepted client connection.
     */
    class TransportConnection implements Runnable {
        private final Transport client;
        /**
         * Set by serve() before the worker starts, so run() stops the same setup timer that
         * serve() started.
         */
        private MetricEventHolder MetricEventHolder = null;

        public TransportConnection(Transport transport) {
            client = transport;
        }

        /**
         * The order matters: connection headers are written into the service transport before it
         * is opened, and response headers go back to the client, all before any bridge is
         * submitted. That way the headers precede any relayed bytes.
         */
        private void executeConnection(TWhisperLinkTransport connection, Transport service,
                Transport extraService) {
            // write service id in the connection
            if (service instanceof TWhisperLinkTransport) {
                ((TWhisperLinkTransport) service).writeConnectionHeaders(connection);
            }

            service.open();

            if (service instanceof TWhisperLinkTransport) {
                connection.writeResponseHeaders((TWhisperLinkTransport) service);
            }
            try {
                transportBridgePool.execute("Ext-Svc:" + connection.getConnectionIdentifier(),
                        new TransportBridge(connection, service,
                                "External->Service Connection Id: " +
                                        connection.getConnectionIdentifier()));
                transportBridgePool.execute("Svc-Ext:" + connection.getConnectionIdentifier(),
                        new TransportBridge(service, connection,
                                "Service->External Connection Id: " +
                                        connection.getConnectionIdentifier()));
                // The third, one-way bridge is used only when a second route was obtained and the
                // client brought an associated transport; it feeds that associated transport into
                // extraService.
                if (extraService != null && connection.hasAssociatedTransport()) {
                    extraService.open();
                    // input: associated transport, output: extraService
                    transportBridgePool.execute("Assoc-Svc:" + connection.getConnectionIdentifier(),
                            new TransportBridge(connection.getAssociatedTransport(),
                                    extraService, "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException e) {
                Log.error(TAG,
                        "Transport bridge thread pool full. Connection Id: " +
                                connection.getConnectionIdentifier() + " Cannot execute connection :"
                                + e.getMessage());
                // Pool saturation becomes WPTException 1001; run() maps any type other than 1002
                // to response code 500 and rethrows it without retrying.
                throw new WPTException(1001);
            }
        }

        /**
         * Callbacks are never launched. If no route exists, the callback is deregistered, 404 is
         * set and the failure propagates to run().
         */
        private Transport handleCallback(TWhisperLinkTransport tTransport, String sid, int flags) {
            Transport service = registrar.getInternalRoute(sid, flags);

            if (service == null) {
                registrar.deregisterCallback(sid);
                tTransport.setResponseCode(404);
                throw new TransportException("No running callback found for connection, sid=" + sid);
            }
            return service;
        }

        /**
         * Blocks the worker for up to LAUNCHER_WAIT_TIME while the registrar starts the service,
         * then looks up the route; a missing route sets 404.
         */
        private Transport handleService(TWhisperLinkTransport tTransport, String sid, int flags) {
            // try to start the service up
            // blocking for 30 seconds for a service to startup
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);
            Transport service = registrar.getInternalRoute(sid, flags);

            if (service == null) {
                Log.warning(TAG, "Service is null: " + sid);
                tTransport.setResponseCode(404);
                throw new TransportException(
                        "No running service found for connection, sid=" + sid);
            }

            return service;
        }

        /**
         * Checks run in a fixed order and the first failure sets the response code and throws:
         * unknown sid 404, unknown device under symmetric discovery 505, local access level 404,
         * encryption mismatch 404, and a direct connection the flags forbid 506. These throws
         * happen outside the retry loop in run(), so they are never retried.
         */
        private Description validateServiceOrCallbackDescription(String sid,
                TWhisperLinkTransport client) {
            Description sd = registrar.getServiceDescription(sid);
            if (sd == null) {
                client.setResponseCode(404);
                throw new TransportException("No runnable service found for sid=" + sid);
            }

            ServiceInfo si = new ServiceInfo(sd);
            String deviceUuid = client.getUUID();

            boolean requireSymmetricDiscovery = si.requireSymmetricDiscovery();
            Log.debug(TAG, "Service: " + si.getServiceId()
                    + " requires symmetric discovery=" + requireSymmetricDiscovery);

            // The device is looked up by the UUID the client sent, so only devices already known
            // here pass when symmetric discovery is required.
            if (requireSymmetricDiscovery && WhisperLinkUtil.getDevice(deviceUuid) == null) {
                client.setResponseCode(505);
                throw new TransportException(
                        "Incoming connection is from unknown device=" + deviceUuid);
            }

            // Local-only services can't be reached from an incoming connection
            if(si.isLocalAccessLevel()) {
                client.setResponseCode(404);
                throw new TransportException("Local service " + sid
                        + " can't be executed from remote device!");
            }

            // The incoming connection must be encrypted exactly when the service
            // requires external encryption
            if (si.requireExternalEncryption() != isSecure) {
                client.setResponseCode(404);
                throw new TransportException("This service requires a secure connection.");
            }

            if (client.isDirectAppConnectionRequested() &&
                    !WhisperLinkUtil.serviceAllowsDirectConnection(sd.flags)) {
                client.setResponseCode(506);
                throw new TransportException("Service does not allow direct application connection");
            }
            return sd;
        }

        @Override
        public void run() {
            Transport service = null;
            Transport extraService = null;
            String metricName = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
            try {
                // A non-WhisperLink client falls to the outer catch, which closes it; no response
                // code can be set on it.
                if (client instanceof TWhisperLinkTransport == false) {
                    throw new TransportException(
                            "Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                }
                TWhisperLinkTransport tTransport = (TWhisperLinkTransport) client;

                // The sending device is reported to the registrar before any validation, so this
                // happens even for connections that are later refused.
                registrar.deviceFoundFromConnection(tTransport.getDeviceFromHeader(),
                        tTransport.getServicesHash());
                String sid = tTransport.getServiceId();
                Log.info(TAG, String.format(
                        "Forwarding connection to Service: %s from Device: %s Connection Id: %s " +
                                "Channel: %s",
                        sid, tTransport.getUUID(), tTransport.getConnectionIdentifier(),
                        tTransport.getChannel()));
                Description sd = validateServiceOrCallbackDescription(sid, tTransport);

                boolean executed = false;
                // Two attempts. A type 1 TransportException deregisters the service and loops
                // again, and handleService then starts it afresh. Trace: attempt one fails to
                // open, tries becomes 1, attempt two succeeds and executed is true; if attempt two
                // also fails, tries is 0 and the 500 branch below throws.
                int tries = 2;
                while (tries > 0 && !executed) {
                    tries--;
                    try {
                        int flags = sd.getFlags();
                        if (WhisperLinkUtil.isCallback(sd)) {
                            // check if the callback exists currently and forward
                            // the connection to it, otherwise error.
                            // A callback is only tried once.
                            service = handleCallback(tTransport, sid, flags);
                            // Zeroing tries makes a callback's type 1 failure leave the loop with
                            // executed still false.
                            tries = 0;
                        } else {
                            service = handleService(tTransport, sid, flags);

                            if(tTransport.hasAssociatedTransport()) {
                                // A second internal route for the same sid and flags, used only as
                                // the target of the associated-transport bridge.
                                extraService = registrar.getInternalRoute(sid, flags);
                            }
                        }
                        executeConnection(tTransport, service, extraService);
                        // Runs after the bridges are submitted, so it happens with the relay
                        // already in progress.
                        tTransport.checkAndWrite();
                        // This stops the setup timer that serve() started on this connection's
                        // own holder.
                        Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.STOP_TIMER, 0);
                        executed = true;
                    } catch (WPTException wpte) {
                        Log.metric(MetricEventHolder,
                                String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_",
                                        wpte.getType(), channel),
                                LogHandler.Metrics.COUNTER, 1);
                        Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER,
                                0);

                        // The error counter and timer removal happen before this mapping; 1002
                        // gives 503 and every other type gives 500.
                        switch (wpte.getType()) {
                            case 1002:
                                tTransport.setResponseCode(503);
                                break;
                            default:
                                tTransport.setResponseCode(500);
                                break;
                        }
                        // Rethrowing leaves the retry loop at once; the outer catch closes the
                        // service and client.
                        throw wpte;
                    } catch (TransportException te) {
                        Log.metric(MetricEventHolder,
                                String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                                        te.getType(), channel),
                                LogHandler.Metrics.COUNTER, 1);
                        Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER,
                                0);
                        // type 1: not open
                        if (te.getType() == 1) {
                            Log.info(TAG, "Unable to connect to service, deregistering: " + sd);
                            if (WhisperLinkUtil.isCallback(sd)) {
                                registrar.deregisterCallback(sd.getSid());
                            } else {
                                registrar.deregisterService(sd);
                            }
                        } else {
                            tTransport.setResponseCode(500);
                            throw te;
                        }
                    }
                }
                if (!executed) {
                    tTransport.setResponseCode(500);
                    throw new TransportException(
                            "Can't connect to the service after retry, sid=" + sid);
                }
            } catch (Exception x) {
                // Any failure ends here. The service from the last attempt is closed if one was
                // obtained, then the client; the exception is logged and not rethrown.
                Log.info(TAG, "Connection received but execution failed", x);
                if (service != null) {
                    service.close();
                }
                if (client != null) {
                    client.close();
                }
            } finally {
                // The connection's holder is recorded on both success and failure, so serve() must
                // not record it once the connection has been handed off.
                Log.metric(MetricEventHolder, null, LogHandler.Metrics.RECORD, 0);
            }
        }

        /**
         * Must be called before the connection runs; otherwise run() records into a null holder
         * field.
         */
        public void setMetricEventHolder( MetricEventHolder metricEventHolder){
            MetricEventHolder = metricEventHolder;
        }
    }

    /**
     * Accepts incoming connections until stopped and hands each one to a worker thread.
     */
    public void serve() {
        // Requires start() after any stop() and a server transport to be set; otherwise it
        // interrupts the transport and throws.
        if (stopped_.get() || serverTransport_ == null) {
            stopServerTransport();
            throw new IllegalStateException("Fail to serve the thread pool, stopped="
                    + stopped_.get() + ", serverTransport=" + serverTransport_);
        }

        try {
            // A listen failure interrupts the transport and is rethrown wrapped, before any metric
            // holder exists.
            serverTransport_.listen();
        } catch (TransportException ttx) {
            stopServerTransport();
            throw new TransportException(
                    "Error occurred during listening", ttx);
        }

        // Fetch metric
        MetricEventHolder MetricEventHolder = Log.createMetricEventHolder();
        // Counts consecutive accept-time transport failures; every connection that is handed off
        // or rejected resets it to 0.
        int count = 0;

        try {
            while (!stopped_.get()) {
                try {
                    Transport client = serverTransport_.accept();
                    // Rechecked after accept() returns, so a connection accepted while stop() runs
                    // is closed rather than routed, and serve() returns.
                    if (stopped_.get()) {
                        if (client != null) {
                            if (client.isOpen()) {
                                client.close();
                            }
                        }
                        return;
                    }

                    String metricTimerName = null;
                    // A fresh holder per connection keeps its timer apart from the router-level
                    // counters; ownership passes to the TransportConnection.
                    MetricEventHolder connectionHolder = Log.createMetricEventHolder();
                    try {
                        metricTimerName = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                        // start connection setup timer
                        Log.metric(connectionHolder, metricTimerName, LogHandler.Metrics.START_TIMER, 0);
                        Log.metric(connectionHolder, generateMetricName(client, "ROUTER_ACCEPT_"),
                                LogHandler.Metrics.COUNTER, 1);

                        TransportConnection connection = new TransportConnection(client);
                        connection.setMetricEventHolder(connectionHolder);

                        ThreadUtils.runInWorker(TAG + generateTransportConnectionThreadName(client),
                                connection);
                        count = 0;
                    } catch (RejectedExecutionException x) {
                        // The connection never runs, so its timer is removed and its holder
                        // recorded here instead.
                        Log.metric(connectionHolder, metricTimerName, LogHandler.Metrics.REMOVE_TIMER, 0);
                        // This should never happen as long as shutdowns are done properly
                        Log.metric(connectionHolder, null, LogHandler.Metrics.RECORD, 0);
                        Log.error(TAG, "Execution Rejected, this should not be possible " +
                                "if shutdowns are called correctly", x);
                        // if possible let the caller know
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport) client).setResponseCode(504);
                        }
                        // and close the connection
                        if (client != null && client.isOpen()) {
                            client.close();
                        }
                        count = 0;
                    }
                } catch (WPTException wptex) {
                    Log.metric(MetricEventHolder,
                            String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_",
                                    wptex.getType(), channel),
                            LogHandler.Metrics.COUNTER, 1);
                    Log.info(TAG,
                            "Incoming connection exception. Code: " + wptex.getType() + " in " +
                                    channel + ": is secure? " + isSecure);
                    // WPTExceptions from accept() are counted and logged but never touch count, so
                    // they can't trigger the retry limit.
                    if (wptex.getType() == 699) {
                        Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                    } else {
                        Log.warning(TAG, "Incoming exception failed: ", wptex);
                    }
                } catch (TransportException ttx) {
                    Log.metric(MetricEventHolder,
                            String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                                    ttx.getType(), channel),
                            LogHandler.Metrics.COUNTER, 1);
                    // The check precedes the increment, so the loop throws on the sixth
                    // consecutive failure: five failures raise count to 5, and the next sees 5 and
                    // gives up.
                    if (count == MAX_ACCEPT_RETRIES) {
                        stopServerTransport();
                        // Give up after too many consecutive accept failures
                        throw new TransportException(
                                "Threadpool router server transport reaches maximum retry",
                                ttx);
                    }
                    // type 1: not open
                    if (ttx.getType() == 1) {
                        // A type 1 failure stops at once, whatever count is.
                        Log.warning(TAG, "Server socket is not open, recover router and try again",
                                ttx);
                        stopServerTransport();
                        throw new TransportException(
                                "Threadpool router server transport is not open",
                                ttx);
                    }
                    count++;
                }
            }
        } catch (Exception e) {
            // Exceptions are rethrown after logging, so the pool shutdown below is skipped on that
            // path and also on the early return after a stopped accept.
            Log.warning(TAG, "Exception while Serving...", e);
            throw e;
        } finally {
            // Recording is wrapped so a metrics failure can't replace the exception already
            // propagating from the loop.
            try {
                Log.metric(MetricEventHolder, null, LogHandler.Metrics.RECORD, 0);
            } catch (Exception e) {
                Log.error(TAG, "Metrics bug", e);
            }
        }

        if (shutdownExecutor) {
            transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        }
    }

    /**
     * Swapping is refused while a transport is set and the router is not stopped; a stopped router
     * can take a new transport before start() and serve().
     */
    public void setServerTransport(ServerTransport transport) {
        if (serverTransport_ != null && !stopped_.get()) {
            throw new IllegalStateException("Cannot reset an active server transport for channel :"
                    + channel + ". is secure? :" + isSecure);
        }
        serverTransport_ = transport;
    }

    /**
     * Only clears the stopped flag; serving still needs a separate call to serve().
     */
    public void start() {
        stopped_.compareAndSet(true, false);
    }

    public void stop() {
        // Atomic operation: stops the serving of the threadpools
        if (stopped_.compareAndSet(false, true)) {
            Log.debug(TAG, "stop(), secure=" + isSecure);
            stopServerTransport();
        } else {
            Log.debug(TAG, "stop(), server socket already closed, secure=" + isSecure);
        }
    }
}
