/*
 * Runs a multi-threaded server that exposes a list of WPProcessor services and callbacks over
 * internal communication channels and hands each accepted connection to a worker task on one
 * shared TaskExecutor. The constructor works out which channels each processor may use and sizes
 * the pool from that. start() or serve() then initializes the pool and registers every processor
 * with the registrar, which creates one ServerTransportRunnable per processor and channel, and
 * launches those listeners. Each listener accepts transports in a loop, answers direct-connection
 * requests by lazily starting an external server transport, and runs a WorkerProcess that drives
 * the processor until it declines or the server stops. A remote setting names services under a
 * one-connection-per-remote-device policy, and the stop variants interrupt listeners, optionally
 * deregister, and shut the pool down synchronously or on a worker thread.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor.Listener;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor.Namespace;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar.Client;
import com.amazon.whisperlink.service.Registrar.Iface;
import com.amazon.whisperlink.services.WPProcessor.TransportPermission;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.TaskExecutor.Task;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AbstractServer;
import unnamed.TProcessor;
import unnamed.RegistrarTransportException;
import unnamed.Protocol;
import unnamed.ServerContext;
import unnamed.ServerEventHandler;
import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * Implements Executor so outside code can submit tasks to the same pool that runs listeners and
 * connection workers. Those tasks therefore compete with connections for threads, and execute()
 * rethrows the pool's RejectedExecutionException when it is full.
 */
public class WPServer extends AbstractServer implements Executor {
    /**
     * dispose() splits this between the two shutdown phases: 1500 ms for orderly shutdown and 3000
     * ms as the termination deadline.
     */
    private static final long DEFAULT_DISPOSE_TIMEOUT = 3000;
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000;
    private static final String NULL_VALUE = "NULL";
    /**
     * Key of the remote setting whose value is parsed into the set of service ids subject to the
     * policy. The same key fetches the platform default used both as the initial value in start()
     * and as the fallback when parsing fails.
     */
    public static final String SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE = "whisperplay.conn_policy_one_per_remote_device";
    private static final String TAG = "WPServer";
    /**
     * Holds the client transport of the worker running on the current pool thread. WorkerProcess
     * sets it before serving and removes it in its finally block, so a reused pool thread does not
     * expose the previous connection through getCurrentTransport().
     */
    private static ThreadLocal<Transport> mThreadTransport = new ThreadLocal();
    /**
     * Entries exist only for running workers whose client is a TWhisperLinkTransport, and they are
     * read only for logging when the pool rejects work. The list is synchronized, and
     * printConnectionInfoList also holds its lock while iterating, because iteration is not
     * covered by the wrapper.
     */
    private List<ConnectionInfo> connectionInfoList;
    /**
     * The listener replaces this set wholesale rather than mutating it. Each
     * ServerTransportRunnable reads it in onRemoteSettingsUpdated to decide whether its own
     * service is under the policy.
     */
    private Set<String> connectionPolicyOnePerRemoteDeviceServices;
    /**
     * Registered with the remote settings monitor in start() and deregistered at the beginning of
     * stop().
     */
    private Listener connectionPolicySettingListener;
    /**
     * Maps service id to channel id to the pair of external transports, secure and plain.
     * retrieveExternalServerTransport fills it lazily under the server lock, and stop clears it so
     * the next start creates new transports.
     */
    private Map<String, Map<String, ExternalServerTransportInfo>> externalServerTransportInfoMap;
    /**
     * Service ids whose internal server transport turned out to be the object-cache transport.
     * They get no listener thread, and cleanObjectCache unregisters their processor
     * implementations on stop.
     */
    private List<String> mObjectCacheListeners;
    /**
     * Processors passed in through Args. populateSupportedChannels and register skip null entries
     * with a warning.
     */
    private final List<WPProcessor> mProcessors;
    /**
     * Replaced with a new list by init() on every start and set to null by stop.
     * retrieveExternalServerTransport and notifyExit treat null as meaning the server is stopped.
     */
    private List<ServerTransportRunnable> mServerTransportListeners;
    /**
     * Volatile because the accept loops and worker loops read it on other threads without taking
     * the server lock. stop sets it before interrupting listeners, so the loops exit instead of
     * counting the resulting errors as failures.
     */
    private volatile boolean mStopped;
    /**
     * Pool size given to taskExecutor.initialize on each start. It is at least one more than the
     * total number of supported channels.
     */
    private final int numThreads;
    /**
     * Filled once by the constructor through populateSupportedChannels. register reads it to know
     * which channels to listen on and register for each processor.
     */
    private final Map<WPProcessor, List<String>> processorSupportedChannels;
    /**
     * Single pool that runs listener loops, connection workers, restarted listeners,
     * external-transport listeners and tasks passed to execute().
     */
    private final TaskExecutor taskExecutor;

    /**
     * Holds the external server transports for one service and channel, one slot per security
     * mode. A slot stays null until that mode is first requested.
     */
    static class ExternalServerTransportInfo {
        ServerTransport externalSecureServerTransport;
        ServerTransport externalServerTransport;

        private ExternalServerTransportInfo() {
        }
    }

    /**
     * Builder for the constructor. The name defaults to "Unnamed" and the requested worker count
     * to 20; mmHandlers is the processor list the server serves.
     */
    public static class Args extends unnamed.AbstractServer.AbstractArgs<Args> {
        public List<WPProcessor> mmHandlers;
        public int mmMaxWorkerThreads;
        public String mmName;

        public Args(List<WPProcessor> processors) {
            super(null);
            this.mmName = "Unnamed";
            this.mmMaxWorkerThreads = 20;
            this.mmHandlers = processors;
        }

        /**
         * The value is only a request. The constructor raises it to one more than the total
         * supported channels; with 6 channels a request of 4 becomes 7, while a request of 20
         * stays 20.
         */
        public Args maxWorkerThreads(int maxWorkerThreads) {
            this.mmMaxWorkerThreads = maxWorkerThreads;
            return this;
        }

        /**
         * A null name is ignored, so the previous name, initially "Unnamed", is kept. The name
         * ends up in the executor name "WPServer_" + name.
         */
        public Args name(String name) {
            if (name != null) {
                this.mmName = name;
            }
            return this;
        }
    }

    /**
     * Identifies one live worker connection by the remote device UUID, service id, connection id
     * and channel, all taken from its TWhisperLinkTransport. Because equality covers all four
     * fields, removeConnectionInfo can remove an entry by building a new instance from the same
     * transport.
     */
    static class ConnectionInfo {
        String channel;
        String connectionId;
        String serviceId;
        String uuid;

        public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = connectionId;
            this.channel = channel;
        }

        /**
         * Null-tolerant comparison: two nulls are equal, and one null against a non-null value is
         * unequal. The two-argument calls inside the instance equals resolve to this static
         * overload.
         */
        public static boolean equals(Object a, Object b) {
            if (a == b) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            return a.equals(b);
        }

        /**
         * Compares all four fields with the null-tolerant helper. List.remove relies on this to
         * find the entry added when the worker started.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo other = (ConnectionInfo) obj;
            if (equals(this.uuid, other.uuid) && equals(this.serviceId, other.serviceId) && equals(this.connectionId, other.connectionId) && equals(this.channel, other.channel)) {
                return true;
            }
            return false;
        }

        public String toString() {
            return String.format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |", new Object[]{this.uuid, this.serviceId, this.connectionId, this.channel});
        }
    }

    /**
     * Marks a failure to produce direct-connection information. The accept loop recognizes this
     * type and sets a different response code on the transport than for other accept errors.
     */
    static class DirectConnectionResponseException extends Exception {
        DirectConnectionResponseException(String message, Throwable t) {
            super(message, t);
        }
    }

    /**
     * Listener for one server transport, that is one service on one channel. It runs the accept
     * loop and starts a WorkerProcess per connection. When the one-per-remote-device policy is
     * enabled for its service, it also keeps the map of current workers per remote device.
     */
    class ServerTransportRunnable extends Task {
        private static final int MAX_RETRIES = 10;
        private static final int TASKEXECUTE_MAX_ATTEMPTS = 5;
        private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500;
        private final String channel;
        /**
         * Monitor on which interrupt() waits until doRun has closed the transport and cleared
         * serverTrans.
         */
        private final Object interruptWait;
        /**
         * Per-listener copy of whether its service is in the policy set. It changes only through
         * setConnectionPolicyOnePerRemoteDevice.
         */
        private boolean isOnePerRemoteDevice;
        /**
         * Connections whose remote UUID equals this local UUID are never subject to the policy.
         */
        private final String localUuid;
        /**
         * executeWithRetries waits on this monitor, and finishing workers notify it so a retry can
         * start as soon as a thread is free.
         */
        private final Object retryLock;
        /**
         * Set to null only after doRun has closed the transport; interrupt() uses null as the sign
         * that the listener has finished.
         */
        private ServerTransport serverTrans;
        private final String service;
        /**
         * Maps remote device UUID to the worker currently serving that device. It is non-null only
         * while the policy is enabled and is guarded by workersLock.
         */
        private Map<String, WorkerProcess> workers;
        private final Object workersLock;

        /**
         * Serves one accepted client on a pool thread, repeatedly handing messages to the
         * processor. It also keeps the connection-info list and the policy map up to date for its
         * connection.
         */
        class WorkerProcess extends Task {
            /**
             * Serializes the header flush in doRun with close() in interrupt(), so an interrupt
             * from the policy cannot close the transport in the middle of that write.
             */
            private final Object clientLock;
            private final Transport client_;
            private final TProcessor processor_;

            private WorkerProcess(String name, Transport client, TProcessor processor) {
                super(name, null);
                this.clientLock = new Object();
                this.client_ = client;
                this.processor_ = processor;
            }

            /**
             * Adds connection info, flushes headers, builds transports and protocols, and then
             * processes messages until the processor returns false, the server stops or an
             * exception ends the connection. Cleanup in finally releases the policy slot, removes
             * the connection info and thread-local, and closes transports, after which any waiting
             * retry loop is woken.
             */
            protected void doRun() {
                // Recorded before any processing, so a rejection log printed while this worker
                // runs already lists its connection.
                addConnectionInfo();
                synchronized (this.clientLock) {
                    if (this.client_ instanceof TWhisperLinkTransport) {
                        try {
                            // Pending headers are written back before processing starts. A failure
                            // here is only logged, and processing still goes ahead.
                            if (this.client_.isOpen()) {
                                ((TWhisperLinkTransport) this.client_).checkAndWrite();
                            }
                        } catch (TransportException e) {
                            Log.error(WPServer.TAG, "Fail to flush the headers back", e);
                        }
                    }
                }
                // Set before processing so code called by the processor on this thread can reach
                // the client transport through getCurrentTransport().
                WPServer.mThreadTransport.set(this.client_);
                Transport inputTransport = null;
                Transport outputTransport = null;
                Protocol inputProtocol = null;
                Protocol outputProtocol = null;
                ServerEventHandler eventHandler = null;
                ServerContext context = null;
                try {
                    // The four factories inherited from AbstractServer wrap the client. The
                    // resulting transports are closed in finally and the protocols are passed to
                    // the event handler.
                    inputTransport = WPServer.this.inputTransportFactory_.getTransport(this.client_);
                    outputTransport = WPServer.this.outputTransportFactory_.getTransport(this.client_);
                    inputProtocol = WPServer.this.inputProtocolFactory_.getProtocol(inputTransport);
                    outputProtocol = WPServer.this.outputProtocolFactory_.getProtocol(outputTransport);
                    // WhisperLink transports carry their own protocol for the processor.
                    Protocol clientProtocol;
                    if (this.client_ instanceof TWhisperLinkTransport) {
                        clientProtocol = ((TWhisperLinkTransport) this.client_).getClientProtocol();
                    } else {
                        clientProtocol = inputProtocol;
                    }
                    // The event handler is optional. When present, one context is created per
                    // connection, handed to processContext before every message and deleted in
                    // finally.
                    eventHandler = WPServer.this.getEventHandler();
                    if (eventHandler != null) {
                        context = eventHandler.createContext(inputProtocol, outputProtocol);
                    }
                    // One iteration handles one message. mStopped is checked before process(), so
                    // once the server stops no further message is started, and a false return from
                    // process() ends the connection normally.
                    while (true) {
                        if (eventHandler != null) {
                            eventHandler.processContext(context, inputTransport, outputTransport);
                        }
                        // The same protocol object serves as both input and output for the
                        // processor.
                        if (WPServer.this.mStopped || !this.processor_.process(clientProtocol, clientProtocol)) {
                            break;
                        }
                    }
                } catch (TransportException e) {
                    // Two transport exception types are treated as a normal end of the connection
                    // and are not logged; any other type is logged as a warning.
                    if (e.getType() != 5 && e.getType() != 4) {
                        Log.warning(WPServer.TAG, "Client " + this.client_ + " has died, closing silently.", e);
                    }
                } catch (RegistrarTransportException e) {
                    Log.error(WPServer.TAG, "Thrift error occurred during processing of message.", e);
                } catch (Exception e) {
                    Log.error(WPServer.TAG, "Error occurred during processing of message.", e);
                } finally {
                    // Releases this device's policy slot first, but only if the slot still names
                    // this worker. A newer connection from the same device that already displaced
                    // this one keeps its slot.
                    ServerTransportRunnable.this.enforceConnectionPolicyOnClose(this);
                    removeConnectionInfo();
                    // Cleared so the pooled thread does not keep pointing at a closed transport
                    // when it runs the next task.
                    WPServer.mThreadTransport.remove();
                    if (eventHandler != null) {
                        eventHandler.deleteContext(context, inputProtocol, outputProtocol);
                    }
                    if (inputTransport != null) {
                        inputTransport.close();
                    }
                    // Both factories may return the same object; comparing references prevents
                    // closing it twice.
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.close();
                    }
                }
                // Runs after cleanup, so when a waiting retry loop wakes up, the thread this
                // worker used is about to be free.
                ServerTransportRunnable.this.notifyConnectionPolicyRetryLoop();
            }

            public Transport getClient() {
                return this.client_;
            }

            /**
             * Closing the client causes the next read in the processing loop to fail, which ends
             * this worker through the exception path and its normal cleanup.
             */
            public void interrupt() {
                synchronized (this.clientLock) {
                    try {
                        this.client_.close();
                    } catch (Exception e) {
                        Log.warning(WPServer.TAG, "Failed to interrupt connection.", e);
                    }
                }
            }

            /**
             * Only TWhisperLinkTransport clients carry the identity fields, so other clients are
             * not tracked or logged here.
             */
            private void addConnectionInfo() {
                if (this.client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport transport = (TWhisperLinkTransport) this.client_;
                    connectionInfoList.add(new ConnectionInfo(transport.getUUID(), transport.getServiceId(), transport.getConnectionIdentifier(), transport.getChannel()));
                    Log.info(WPServer.TAG, getClientInfo(true));
                }
            }

            /**
             * Builds a ConnectionInfo equal to the one added in addConnectionInfo, and remove()
             * drops the first match. If two live workers have identical fields, each removal drops
             * one entry.
             */
            private void removeConnectionInfo() {
                if (this.client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport transport = (TWhisperLinkTransport) this.client_;
                    connectionInfoList.remove(new ConnectionInfo(transport.getUUID(), transport.getServiceId(), transport.getConnectionIdentifier(), transport.getChannel()));
                    Log.info(WPServer.TAG, getClientInfo(false));
                }
            }

            /**
             * Returns a one-line description for the start or close log. For clients that are not
             * TWhisperLinkTransport it returns only the prefix.
             */
            private String getClientInfo(boolean starting) {
                if (!(this.client_ instanceof TWhisperLinkTransport)) {
                    return "WorkerProcess:";
                }
                TWhisperLinkTransport transport = (TWhisperLinkTransport) this.client_;
                return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", new Object[]{starting ? "Starting" : "Closing", transport.getUUID(), transport.getServiceId(), transport.getConnectionIdentifier(), transport.getChannel()});
            }
        }

        /**
         * The task name is "svr_" + service + "_" + channel, for example "svr_abc_inet" for
         * service "abc" on channel "inet". The policy starts disabled with no worker map; doRun
         * reads the current setting before accepting.
         */
        public ServerTransportRunnable(ServerTransport serverTrans, String service, String channel) {
            super("svr_" + service + "_" + channel, null);
            this.workersLock = new Object();
            this.retryLock = new Object();
            this.interruptWait = new Object();
            this.localUuid = WhisperLinkUtil.getLocalDeviceUUID();
            this.isOnePerRemoteDevice = false;
            this.workers = null;
            this.serverTrans = serverTrans;
            this.service = service;
            this.channel = channel;
        }

        /**
         * Reads the current policy setting first, then listens. If listen() fails the method
         * returns at once, and the accept loop, the transport close and notifyExit are all
         * skipped.
         */
        protected void doRun() {
            Log.debug(WPServer.TAG, "Running transport listener for: " + this.service);
            onRemoteSettingsUpdated();
            try {
                this.serverTrans.listen();
            } catch (TransportException e3) {
                Log.error(WPServer.TAG, "Error occurred during listening.", e3);
                Log.debug(WPServer.TAG, "Exiting transport listener: " + this.service);
                return;
            }
            try {
                // Called once by each listener, so a server with three listeners calls onStart
                // three times.
                if (WPServer.this.eventHandler_ != null) {
                    WPServer.this.eventHandler_.onStart();
                }
                // Counts failed accepts over the listener's whole life; it is not reset after a
                // successful accept.
                int failures = 0;
                while (!WPServer.this.mStopped) {
                    Transport inputTransport = null;
                    try {
                        // Blocks until a client connects. interrupt() unblocks it through
                        // serverTrans.interrupt().
                        inputTransport = this.serverTrans.accept();
                        // A new processor instance is created for every connection. If no
                        // processor matches the service id, the resulting NullPointerException is
                        // handled by the generic handler below and counted as a failure.
                        TProcessor worker = WPServer.this.findProcessor(this.service).createProcessor();
                        // May set direct-connection info on the transport, starting an external
                        // listener the first time. It throws DirectConnectionResponseException
                        // when that fails, which the handler below maps to its own response code.
                        WPServer.this.setConnectionInfoIfDirectConnectionRequested(inputTransport, this.service);
                        if (!(inputTransport == null || worker == null)) {
                            WorkerProcess workerProcess = new WorkerProcess(this.service, inputTransport, worker);
                            // When the policy has just interrupted an older worker for the same
                            // device, the pool may briefly have no free thread until that worker
                            // ends, so execution is retried. Otherwise the task is submitted once
                            // and a rejection goes straight to the handler below.
                            if (enforceConnectionPolicyOnOpen(workerProcess)) {
                                executeWithRetries(workerProcess);
                            } else {
                                WPServer.this.taskExecutor.execute(workerProcess);
                            }
                        }
                    } catch (RejectedExecutionException e) {
                        Log.error(WPServer.TAG, "Failed to execute connection, too many connections active. sid=" + this.service + " Error Message :" + e.getMessage());
                        if (inputTransport instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport) inputTransport).setResponseCode(503);
                        }
                        try {
                            WPServer.this.printConnectionInfoList("doRun(): RejectedExecutionException");
                        } finally {
                            if (inputTransport != null) {
                                inputTransport.close();
                            }
                        }
                    } catch (Exception e2) {
                        // Other errors give the client a response code chosen by the exception
                        // type before the transport is closed.
                        if (inputTransport instanceof TWhisperLinkTransport) {
                            if (e2 instanceof DirectConnectionResponseException) {
                                ((TWhisperLinkTransport) inputTransport).setResponseCode(507);
                            } else {
                                ((TWhisperLinkTransport) inputTransport).setResponseCode(500);
                            }
                        }
                        try {
                            int failures2 = failures;
                            // Errors after stop has begun are neither counted nor logged, because
                            // stopping interrupts the transport the loop is blocked on.
                            if (!WPServer.this.mStopped) {
                                failures2 = failures + 1;
                                Log.warning(WPServer.TAG, "Transport error occurred during acceptance of message. #Failure :" + failures2, e2);
                            }
                            // The eleventh counted failure ends the listener: failures2 becomes
                            // 11, and 11 > 10 breaks the loop, closes the transport and calls
                            // notifyExit.
                            if (failures2 > 10) {
                                Log.warning(WPServer.TAG, "Failure :" + failures2 + " exceeded max retries at :" + 10 + ". Stopping server.");
                                break;
                            }
                            failures = failures2;
                        } finally {
                            if (inputTransport != null) {
                                inputTransport.close();
                            }
                        }
                    }
                }
            } finally {
                // The transport is closed before serverTrans is cleared, and serverTrans is
                // cleared under interruptWait with notifyAll. This order releases interrupt() only
                // once the transport is really closed.
                this.serverTrans.close();
                synchronized (this.interruptWait) {
                    this.serverTrans = null;
                    this.interruptWait.notifyAll();
                }
            }
            Log.debug(WPServer.TAG, "Exiting transport listener: " + this.service);
            // Gives the server the chance to start a replacement listener, which happens only when
            // restartServicesOnExit() returns true and the server is not stopped.
            WPServer.this.notifyExit(this);
        }

        /**
         * stop calls this while holding the server lock. serverTrans is rechecked under
         * interruptWait, which doRun also holds when clearing it, so the notify cannot be missed;
         * the wait is bounded so a stuck listener cannot block stop forever.
         */
        public void interrupt() {
            if (this.serverTrans != null) {
                this.serverTrans.interrupt();
                synchronized (this.interruptWait) {
                    if (this.serverTrans != null) {
                        try {
                            this.interruptWait.wait(6666);
                        } catch (InterruptedException e) {
                            Log.error(WPServer.TAG, "Exception when waiting for server transport to interrupt", e);
                        }
                    }
                }
            }
        }

        /**
         * Called at the start of doRun and by the settings listener for every listener whenever
         * the policy set changes.
         */
        public void onRemoteSettingsUpdated() {
            setConnectionPolicyOnePerRemoteDevice(WPServer.this.connectionPolicyOnePerRemoteDeviceServices.contains(this.service));
        }

        /**
         * Acts only when the value changes. Enabling creates an empty worker map, so connections
         * already running stay untracked; disabling drops the map, so no later connection
         * interrupts another.
         */
        private void setConnectionPolicyOnePerRemoteDevice(boolean enabled) {
            if (enabled != this.isOnePerRemoteDevice) {
                Log.info(WPServer.TAG, "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enabled + " service Id: " + this.service);
                this.isOnePerRemoteDevice = enabled;
                synchronized (this.workersLock) {
                    if (this.isOnePerRemoteDevice) {
                        this.workers = new HashMap();
                    } else {
                        this.workers = null;
                    }
                }
            }
        }

        /**
         * Notifies only while the policy is enabled, because executeWithRetries is reached only
         * when enforceConnectionPolicyOnOpen has returned true, which needs the policy.
         */
        private void notifyConnectionPolicyRetryLoop() {
            if (this.isOnePerRemoteDevice) {
                synchronized (this.retryLock) {
                    this.retryLock.notifyAll();
                }
            }
        }

        /**
         * Records wp as the current worker for its remote UUID and interrupts any worker it
         * displaces. For device U, a first connection leaves {U: w1} and returns false; a second
         * connection puts w2, interrupts w1 and returns true. Local, non-TWhisperLinkTransport or
         * policy-off connections return false.
         */
        private boolean enforceConnectionPolicyOnOpen(WorkerProcess wp) {
            TWhisperLinkTransport lttrans = isSubjectToConnectionPolicy(wp);
            if (lttrans != null) {
                WorkerProcess drop;
                synchronized (this.workersLock) {
                    // The map can be null here if the policy was switched off after
                    // isSubjectToConnectionPolicy checked the flag.
                    if (this.workers != null) {
                        drop = (WorkerProcess) this.workers.put(lttrans.getUUID(), wp);
                    } else {
                        drop = null;
                    }
                }
                if (drop != null) {
                    lttrans = (TWhisperLinkTransport) drop.getClient();
                    Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + this.service, Metrics.COUNTER, 1.0d);
                    Log.debug(WPServer.TAG, String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", new Object[]{lttrans.getUUID(), this.service, lttrans.getConnectionIdentifier(), lttrans.getChannel()}));
                    drop.interrupt();
                    return true;
                }
            }
            return false;
        }

        /**
         * Makes at most 5 attempts with up to 500 ms between them, so about 2.5 s in total.
         * notifyConnectionPolicyRetryLoop() ends a wait early once any worker finishes and frees a
         * thread. If every attempt is rejected, the worker is dropped from the policy map and
         * RejectedExecutionException is thrown to the caller.
         */
        private void executeWithRetries(WorkerProcess wp) {
            for (int i = 0; i < 5; i++) {
                try {
                    WPServer.this.taskExecutor.execute(wp);
                    return;
                } catch (RejectedExecutionException e) {
                    synchronized (this.retryLock) {
                        try {
                            // The wait ends early when a finishing worker notifies retryLock. An
                            // interrupt is ignored and the next attempt follows.
                            this.retryLock.wait(500);
                        } catch (InterruptedException e2) {
                        }
                    }
                }
            }
            // Frees the device's policy slot so it does not keep pointing at a worker that never
            // ran.
            enforceConnectionPolicyOnClose(wp);
            throw new RejectedExecutionException("Worker not accepted after retries");
        }

        /**
         * Removes the map entry only when it still names wp. A newer worker that already replaced
         * wp keeps its entry.
         */
        private void enforceConnectionPolicyOnClose(WorkerProcess wp) {
            TWhisperLinkTransport lttrans = isSubjectToConnectionPolicy(wp);
            if (lttrans == null) {
                return;
            }
            synchronized (this.workersLock) {
                if (this.workers != null && wp == this.workers.get(lttrans.getUUID())) {
                    this.workers.remove(lttrans.getUUID());
                }
            }
        }

        /**
         * Returns the client transport when wp falls under the policy and null otherwise. The
         * exemptions are: policy disabled, a client that is not a TWhisperLinkTransport, or a
         * connection from the local device itself.
         */
        private TWhisperLinkTransport isSubjectToConnectionPolicy(WorkerProcess wp) {
            if (!this.isOnePerRemoteDevice) {
                return null;
            }
            Object client = wp.getClient();
            if (!(client instanceof TWhisperLinkTransport)) {
                return null;
            }
            TWhisperLinkTransport lttrans = (TWhisperLinkTransport) client;
            if (this.localUuid.equals(lttrans.getUUID())) {
                lttrans = null;
            }
            return lttrans;
        }
    }

    /**
     * The policy set starts empty, so no service is under the policy until the setting arrives.
     * Any exception from populateSupportedChannels or the thread check leaves the server
     * unconstructed.
     */
    public WPServer(Args args) {
        super(args);
        this.connectionPolicyOnePerRemoteDeviceServices = new HashSet();
        this.connectionInfoList = Collections.synchronizedList(new ArrayList());
        // Parses the setting value into a set of service ids. If parsing throws, it retries once
        // with the platform default. If that also fails the new set stays empty: i=0 fails and
        // switches to the default with i=1, i=1 fails with i=2, and the loop exits.
        this.connectionPolicySettingListener = new Listener() {
            public void onValueRetrieved(Namespace namespace, String key, String value) {
                Set<String> newValue = new HashSet();
                int i = 0;
                Set<String> newValue2 = newValue;
                String value2 = value;
                while (i < 2) {
                    try {
                        newValue2 = PlatformManager.getPlatformManager().getRemoteSettingsMonitor().parseConnectionPolicyOnePerRemoteDevice(value2);
                        break;
                    } catch (Throwable e) {
                        Log.error(WPServer.TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + value2, e);
                        value2 = PlatformManager.getPlatformManager().getRemoteSettingsMonitor().getPlatformSpecificDefault(Namespace.AppLocal, WPServer.SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE);
                        i++;
                    }
                }
                Log.info(WPServer.TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + WPServer.this.connectionPolicyOnePerRemoteDeviceServices + " new services=" + newValue2);
                // Listeners are updated only when the set actually changes, and the reference is
                // swapped rather than the old set being modified.
                if (!newValue2.equals(WPServer.this.connectionPolicyOnePerRemoteDeviceServices)) {
                    WPServer.this.connectionPolicyOnePerRemoteDeviceServices = newValue2;
                    // Uses the same server lock under which start, stop and
                    // retrieveExternalServerTransport change the listener list, so the iteration
                    // does not see it being modified.
                    synchronized (WPServer.this) {
                        for (ServerTransportRunnable stRunnable : WPServer.this.mServerTransportListeners) {
                            stRunnable.onRemoteSettingsUpdated();
                        }
                    }
                }
            }
        };
        this.mProcessors = args.mmHandlers;
        this.processorSupportedChannels = new HashMap();
        this.taskExecutor = new TaskExecutor("WPServer_" + args.mmName);
        int maxWorkerThreads = args.mmMaxWorkerThreads;
        // Each supported channel normally gets a listener that occupies one pool thread for its
        // whole life, and one more thread is added on top. With two processors on two channels
        // each, the minimum is 5: a request of 20 stays 20, while a request of 3 becomes 5.
        int minNumThreads = populateSupportedChannels() + 1;
        if (maxWorkerThreads <= minNumThreads) {
            maxWorkerThreads = minNumThreads;
        }
        this.numThreads = maxWorkerThreads;
        if (this.numThreads <= 0) {
            throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + this.numThreads + ". Min threads required :" + minNumThreads + ". Max threads required :" + args.mmMaxWorkerThreads);
        }
        this.externalServerTransportInfoMap = new HashMap();
    }

    /**
     * Creates the per-service map and the per-channel entry on demand, then fills the slot for the
     * requested security mode, overwriting any previous transport there. Callers hold the server
     * lock through retrieveExternalServerTransport.
     */
    private void cacheExternalServerTransport(ServerTransport serverTransport, String service, String channel, boolean secure) {
        Map<String, ExternalServerTransportInfo> map = (Map) this.externalServerTransportInfoMap.get(service);
        if (map == null) {
            map = new HashMap();
            this.externalServerTransportInfoMap.put(service, map);
        }
        ExternalServerTransportInfo info = (ExternalServerTransportInfo) map.get(channel);
        if (info == null) {
            info = new ExternalServerTransportInfo();
            map.put(channel, info);
        }
        if (secure) {
            info.externalSecureServerTransport = serverTransport;
        } else {
            info.externalServerTransport = serverTransport;
        }
    }

    /**
     * Returns null when the service, the channel or the requested slot is missing.
     */
    private ServerTransport getCachedExternalServerTransport(String service, String channel, boolean secure) {
        Map<String, ExternalServerTransportInfo> map = (Map) this.externalServerTransportInfoMap.get(service);
        if (map == null) {
            return null;
        }
        ExternalServerTransportInfo info = (ExternalServerTransportInfo) map.get(channel);
        if (info == null) {
            return null;
        }
        return secure ? info.externalSecureServerTransport : info.externalServerTransport;
    }

    /**
     * Synchronized so that concurrent direct-connection requests from different listeners create
     * at most one external transport per service, channel and security mode. Each new transport
     * gets its own listener on the pool. A null listener list means the server has stopped, and
     * the resulting exception becomes DirectConnectionResponseException in the caller.
     */
    private synchronized ServerTransport retrieveExternalServerTransport(String service, String channel, boolean secure) {
        ServerTransport serverTransport = getCachedExternalServerTransport(service, channel, secure);
        if (serverTransport != null) {
            return serverTransport;
        }
        if (this.mServerTransportListeners == null) {
            throw new IllegalStateException("Server is stopped");
        }
        Log.debug(TAG, "Creating external server transport for direct application connection");
        serverTransport = TTransportManager.getTransportManager().getExternalServerTransport(channel, secure);
        cacheExternalServerTransport(serverTransport, service, channel, secure);
        this.mServerTransportListeners.add(new ServerTransportRunnable(serverTransport, service, channel));
        // The element just added is the last one, so this starts the new listener.
        this.taskExecutor.execute((Runnable) this.mServerTransportListeners.get(this.mServerTransportListeners.size() - 1));
        return serverTransport;
    }

    /**
     * Acts only for TWhisperLinkTransport clients that request a direct application connection.
     * Encryption is decided by the security field of the service's local description, and the
     * connection info of the matching external transport is placed on the transport as the
     * response.
     */
    private void setConnectionInfoIfDirectConnectionRequested(Transport inputTransport, String service) throws DirectConnectionResponseException {
        if (inputTransport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport transport = (TWhisperLinkTransport) inputTransport;
            if (transport.isDirectAppConnectionRequested()) {
                String channel = transport.getChannel();
                boolean secure = WhisperLinkUtil.connectionRequiresEncryption(WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(service, WhisperLinkUtil.getLocalDevice(false))).security);
                String directConnInfo;
                try {
                    ServerTransport serverTransport = retrieveExternalServerTransport(service, channel, secure);
                    // Any exception in this block is wrapped in DirectConnectionResponseException,
                    // including a failed cast of the external transport.
                    directConnInfo = TTransportManager.getTransportManager().getExternalChannel(channel).getServerTransportConnInfo(((TWhisperLinkServerTransport) serverTransport).getUnderlying(), secure);
                } catch (Exception ex) {
                    throw new DirectConnectionResponseException("Failed to get direct connection information", ex);
                }
                Log.info(TAG, "Direct connection info: " + directConnInfo);
                transport.setDirectAppConnectionInfoResponse(directConnInfo);
            }
        }
    }

    /**
     * Protected hooks used by register and deregister. Subclasses can override them to change how
     * processors reach the registrar.
     */
    protected void doServiceRegistration(WPService service, Iface remoteIface, List<String> supportedChannels) throws RegistrarTransportException {
        service.register(remoteIface, supportedChannels);
    }

    /**
     * A service without a description was never registered under one, so nothing is sent.
     */
    protected void doServiceDeregistration(WPService service, Iface remote) throws RegistrarTransportException {
        Description description = service.getDescription();
        if (description != null) {
            Log.debug(TAG, "Deregistering service=" + description.getSid() + " " + this + " " + remote);
            remote.deregisterService(description);
        }
    }

    protected void doCallbackRegistration(WPCallback callback, Iface remote, String supportedChannel) throws RegistrarTransportException {
        Description description = callback.getDescription();
        String cbPrefix = callback.getCallbackPrefix();
        Iface iface = remote;
        // The callback name is the app id, plus "_" and the prefix when the prefix is not empty:
        // app id "app1" with prefix "ui" gives "app1_ui", and with an empty prefix "app1". The
        // returned DeviceCallback is handed to the callback, and register later reads it through
        // getRegisteredCallback.
        DeviceCallback deviceCallback = iface.registerCallback(PlatformManager.getPlatformManager().getAppId() + (StringUtil.isEmpty(cbPrefix) ? "" : "_" + cbPrefix), supportedChannel, description.accessLevel, description.version);
        callback.handleCallbackRegistered(deviceCallback);
    }

    /**
     * Skipped when the callback holds no registered DeviceCallback.
     */
    protected void doCallbackDeregistration(WPCallback callback, Iface remote) throws RegistrarTransportException {
        DeviceCallback cb = callback.getRegisteredCallback();
        if (cb != null) {
            Log.debug(TAG, "Deregistering callback=" + cb.getCallbackService().getSid() + " " + this + " " + remote);
            remote.deregisterCallback(cb);
        }
    }

    /**
     * Connection hooks: register and deregister open one connection per call and close it through
     * closeRegistarConn.
     */
    protected Connection<Iface, Client> openRegistarConn() throws RegistrarTransportException {
        return WhisperLinkUtil.getRegistrarConnection();
    }

    protected void closeRegistarConn(Connection<Iface, Client> connection) {
        connection.close();
    }

    protected Iface getRegistrar(Connection<Iface, Client> connection) throws RegistrarTransportException {
        return (Iface) connection.getClient();
    }

    /**
     * Keeps the transport manager's channel order and adds only the channels that
     * useDefaultTransport accepts for this processor's permission.
     */
    private ArrayList<String> buildSupportedCommChannelList(WPProcessor processor, TTransportManager tm, TInternalCommunicationChannelFactory[] record) {
        ArrayList<String> myChannels = new ArrayList();
        for (TInternalCommunicationChannelFactory channel : record) {
            if (useDefaultTransport(channel, processor.allowTransport(channel))) {
                Log.debug(TAG, "Adding " + channel.getCommunicationChannelId() + " for " + processor.toString());
                myChannels.add(channel.getCommunicationChannelId());
            }
        }
        return myChannels;
    }

    /**
     * DENY rejects the channel and ALLOW accepts it. Any other permission accepts only the
     * platform's default internal channel when that channel exists, and accepts every channel when
     * it does not. With default "a" present, channels "a" and "b" give only "a".
     */
    private boolean useDefaultTransport(TInternalCommunicationChannelFactory channel, TransportPermission transportPermission) {
        if (transportPermission == TransportPermission.DENY) {
            return false;
        }
        if (transportPermission != TransportPermission.ALLOW) {
            String defaultChannelId = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            if (TTransportManager.getTransportManager().getInternalChannel(defaultChannelId) != null) {
                return channel.getCommunicationChannelId().equals(defaultChannelId);
            }
        }
        return true;
    }

    /**
     * Returns the total number of channels over all processors, which the constructor uses for the
     * thread minimum. A processor whose channel lookup throws is logged, left out of the map and
     * adds nothing to the count.
     */
    protected final int populateSupportedChannels() {
        TInternalCommunicationChannelFactory[] record = TTransportManager.getTransportManager().getInternalChannels();
        TTransportManager tm = TTransportManager.getTransportManager();
        int count = 0;
        for (WPProcessor processor : this.mProcessors) {
            if (processor == null) {
                Log.warning(TAG, "service/callback is null");
            } else {
                try {
                    int i;
                    List<String> myChannels = buildSupportedCommChannelList(processor, tm, record);
                    Log.debug(TAG, "Looking at processor :" + processor + ": supported channels :" + myChannels);
                    if (myChannels != null) {
                        i = myChannels.size();
                    } else {
                        i = 0;
                    }
                    count += i;
                    this.processorSupportedChannels.put(processor, myChannels);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to Register Processor", e);
                }
            }
        }
        Log.debug(TAG, "Total supported channels :" + count);
        return count;
    }

    /**
     * Hook that notifyExit consults; with this default, a listener that exits is never restarted.
     */
    protected boolean restartServicesOnExit() {
        return false;
    }

    /**
     * Listeners come back null for object-cache transports and for transports that failed to load,
     * and those are not added.
     */
    private void createTransportListeners(WPProcessor processor, List<String> channels, Description localDesc) {
        for (String channel : channels) {
            ServerTransportRunnable serverTransportRunnable = createTransportListener(processor, channel, localDesc);
            if (serverTransportRunnable != null) {
                this.mServerTransportListeners.add(serverTransportRunnable);
            }
        }
    }

    /**
     * Object-cache transports get no listener; instead the processor implementation is registered
     * with the cache under the service id, and the method returns null. A TransportException is
     * logged and also yields null, so that channel simply goes without a listener.
     */
    private ServerTransportRunnable createTransportListener(WPProcessor processor, String channel, Description localDesc) {
        ServerTransportRunnable serverTransportRunnable = null;
        try {
            TTransportManager tm = TTransportManager.getTransportManager();
            ServerTransport serverTransport = tm.getInternalServerTransport(localDesc, tm.getInternalChannel(channel), processor.getConnectionTimeout());
            if (serverTransport instanceof TWpObjectCacheServerTransport) {
                Log.debug(TAG, "cache transport, sid=" + localDesc.sid);
                addCacheTransport(localDesc.sid);
                TWpObjectCacheTransport.setProcImpl(localDesc.sid, processor.getProcessorImpl());
            } else {
                Log.debug(TAG, "server transport, sid=" + localDesc.sid);
                serverTransportRunnable = new ServerTransportRunnable(serverTransport, localDesc.sid, channel);
            }
            return serverTransportRunnable;
        } catch (TransportException e) {
            String serviceName = processor.getDescription() == null ? processor.toString() : processor.getDescription().sid;
            Log.error(TAG, "Failed to load a transport: " + channel + " for service: " + serviceName);
            return null;
        }
    }

    private void addCacheTransport(String sid) {
        if (this.mObjectCacheListeners == null) {
            this.mObjectCacheListeners = new ArrayList();
        }
        this.mObjectCacheListeners.add(sid);
    }

    /**
     * Services create their listeners before registering, while callbacks register first, because
     * a callback's listener uses the service description the registrar returns. On any failure,
     * the processors registered so far are deregistered, the connection is closed and
     * RegistrarTransportException is thrown. Listeners already created stay in
     * mServerTransportListeners.
     */
    protected final void register() throws RegistrarTransportException {
        Connection<Iface, Client> remoteConn = openRegistarConn();
        Iface remoteIface = getRegistrar(remoteConn);
        List<WPProcessor> registerdProcessors = new ArrayList();
        for (WPProcessor processor : this.mProcessors) {
            if (processor == null) {
                Log.warning(TAG, "service/callback is null");
            } else {
                try {
                    List<String> myChannels = (List) this.processorSupportedChannels.get(processor);
                    if (processor instanceof WPService) {
                        Log.debug(TAG, "Registering service=" + processor.getDescription().getSid() + " " + this + " " + remoteIface);
                        createTransportListeners(processor, myChannels, processor.getDescription());
                        doServiceRegistration((WPService) processor, remoteIface, myChannels);
                    } else {
                        // Only the first supported channel is registered for a callback; an empty
                        // channel list throws here and triggers the rollback.
                        doCallbackRegistration((WPCallback) processor, remoteIface, (String) myChannels.get(0));
                        DeviceCallback cb = ((WPCallback) processor).getRegisteredCallback();
                        Log.debug(TAG, "Registered callback=" + cb.getCallbackService().getSid() + " " + this + " " + remoteIface);
                        createTransportListeners(processor, myChannels, cb.callbackService);
                    }
                    registerdProcessors.add(processor);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to register " + (processor instanceof WPService ? "service" : "callback"), e);
                    try {
                        for (WPProcessor localProcessor : registerdProcessors) {
                            if (localProcessor instanceof WPService) {
                                doServiceDeregistration((WPService) localProcessor, remoteIface);
                            } else {
                                doCallbackDeregistration((WPCallback) localProcessor, remoteIface);
                            }
                        }
                    } finally {
                        closeRegistarConn(remoteConn);
                    }
                    throw new RegistrarTransportException("Failed to register processor", e);
                }
            }
        }
        closeRegistarConn(remoteConn);
    }

    /**
     * Deregisters every processor over one registrar connection, which is closed even when a call
     * throws. The first exception stops the loop and propagates.
     */
    protected final void deregister() throws RegistrarTransportException {
        Log.debug(TAG, "Deregistering " + this);
        Connection<Iface, Client> remoteConn = openRegistarConn();
        Iface remoteIface = getRegistrar(remoteConn);
        try {
            for (WPProcessor processor : this.mProcessors) {
                if (processor instanceof WPService) {
                    doServiceDeregistration((WPService) processor, remoteIface);
                } else {
                    doCallbackDeregistration((WPCallback) processor, remoteIface);
                }
            }
        } finally {
            closeRegistarConn(remoteConn);
        }
    }

    /**
     * Must run before register, because register adds listeners to the new list. The pool is
     * initialized with numThreads, and each processor's initialize() is called.
     */
    private void init() {
        this.mServerTransportListeners = new ArrayList();
        this.taskExecutor.initialize(this.numThreads, null, true);
        if (this.mProcessors != null) {
            for (WPProcessor processor : this.mProcessors) {
                processor.initialize();
            }
        }
    }

    /**
     * Unregisters the processor implementations placed in the object cache by
     * createTransportListener, then empties the list for the next start.
     */
    private void cleanObjectCache() {
        if (this.mObjectCacheListeners != null) {
            for (String sid : this.mObjectCacheListeners) {
                TWpObjectCacheTransport.removeProcImpl(sid);
            }
            this.mObjectCacheListeners.clear();
        }
    }

    /**
     * Blocking variant of start. Every listener except the last runs on the pool, and the last
     * runs on the calling thread, so serve returns only when that listener exits. Unlike start(),
     * it does not request the connection-policy setting or call onServerStart.
     */
    public void serve() {
        if (!isServing()) {
            init();
            this.mStopped = false;
            setServing(true);
            try {
                register();
                ServerTransportRunnable mainRunnable = null;
                // The server lock is held while launching so settings updates and stop do not
                // change the list mid-iteration. It is released before the blocking run.
                synchronized (this) {
                    int i = 0;
                    // All listeners but the last run on the pool; the last one runs on the calling thread.
                    while (i < this.mServerTransportListeners.size() - 1) {
                        try {
                            this.taskExecutor.execute((Runnable) this.mServerTransportListeners.get(i));
                            i++;
                        } catch (RejectedExecutionException e) {
                            String tags = ((ServerTransportRunnable) this.mServerTransportListeners.get(i)).service;
                            StringBuilder append = new StringBuilder().append("SERVER_START_FAILURE_");
                            if (WhisperLinkUtil.isCallback(tags)) {
                                tags = PlatformManager.getPlatform().getAppId();
                            }
                            Log.metric(null, append.append(tags).toString(), Metrics.COUNTER, 1.0d);
                            Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                            printConnectionInfoList("serve(): RejectedExecutionException");
                            throw new RuntimeException("Failed to start listener as the thread pool is full.");
                        }
                    }
                    // With no listeners, for example when every transport is an object-cache
                    // transport, serve returns right after registering.
                    if (this.mServerTransportListeners.size() > 0) {
                        mainRunnable = (ServerTransportRunnable) this.mServerTransportListeners.get(this.mServerTransportListeners.size() - 1);
                    }
                }
                if (mainRunnable != null) {
                    Log.debug(TAG, "Running servertransport on main thread.");
                    // Blocks here until this listener's accept loop ends.
                    mainRunnable.run();
                }
            } catch (RegistrarTransportException e2) {
                throw new RuntimeException("Failed to register services.", e2);
            }
        }
    }

    /**
     * Writes one log line listing every live connection, holding the list's lock so workers cannot
     * add or remove entries during iteration.
     */
    private void printConnectionInfoList(String context) {
        synchronized (this.connectionInfoList) {
            StringBuilder builder = new StringBuilder();
            builder.append("ConnectionInfos: ").append(context);
            for (ConnectionInfo info : this.connectionInfoList) {
                builder.append("\n").append(info.toString());
            }
            Log.info(TAG, builder.toString());
        }
    }

    /**
     * Non-blocking start under the server lock. It initializes the pool, registers, requests the
     * policy setting, launches every listener on the pool and then notifies processors with
     * onServerStart. On a registration failure, stop() shuts down what was already started before
     * the exception is rethrown.
     */
    public void start() throws RegistrarTransportException {
        synchronized (this) {
            if (!isServing()) {
                this.mStopped = false;
                setServing(true);
                init();
                try {
                    register();
                } catch (RegistrarTransportException regEx) {
                    // At this point serving is true and mStopped is false, so stop() performs a
                    // full shutdown, including deregistration.
                    stop();
                    throw regEx;
                } catch (RuntimeException re) {
                    stop();
                    throw re;
                }
                String connectionPolicyOnePerRemoteDeviceDefault = PlatformManager.getPlatformManager().getRemoteSettingsMonitor().getPlatformSpecificDefault(Namespace.AppLocal, SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE);
                PlatformManager.getPlatformManager().getRemoteSettingsMonitor().requestValue(Namespace.AppLocal, SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE, connectionPolicyOnePerRemoteDeviceDefault, this.connectionPolicySettingListener, true);
                int i = 0;
                while (i < this.mServerTransportListeners.size()) {
                    try {
                        this.taskExecutor.execute((Runnable) this.mServerTransportListeners.get(i));
                        i++;
                    } catch (RejectedExecutionException e) {
                        String tags = ((ServerTransportRunnable) this.mServerTransportListeners.get(i)).service;
                        StringBuilder append = new StringBuilder().append("SERVER_START_FAILURE_");
                        if (WhisperLinkUtil.isCallback(tags)) {
                            tags = PlatformManager.getPlatform().getAppId();
                        }
                        Log.metric(null, append.append(tags).toString(), Metrics.COUNTER, 1.0d);
                        Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                        printConnectionInfoList("start(): RejectedExecutionException");
                        throw new RuntimeException("Failed to start listener as the thread pool is full.");
                    }
                }
                // Reached only after every listener has been handed to the pool.
                for (WPProcessor processor : this.mProcessors) {
                    processor.onServerStart();
                }
            }
        }
    }

    /**
     * Runs only when the server is serving and not already stopped, so repeated calls do nothing
     * until termination. The settings listener is removed first, and mStopped is set before
     * listeners are interrupted so their loops exit quietly. Each interrupt may wait for its
     * listener to close, after which the list is dropped and external transports are forgotten.
     */
    private void stop(long shutdownDeadlineMillis, long terminateDeadlineMillis, boolean synchronous, boolean deregister) {
        synchronized (this) {
            if (isServing() && !this.mStopped) {
                PlatformManager.getPlatformManager().getRemoteSettingsMonitor().deregisterListener(Namespace.AppLocal, SETTING_WHISPERPLAY_CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE, this.connectionPolicySettingListener);
                if (deregister) {
                    try {
                        Log.debug(TAG, "stopping WPServer " + this);
                        deregister();
                    } catch (RegistrarTransportException regEx) {
                        Log.warning(TAG, "Failed to deregister services. " + this, regEx);
                    }
                }
                cleanObjectCache();
                this.mStopped = true;
                if (this.mServerTransportListeners != null) {
                    for (ServerTransportRunnable serverTransportRunnable : this.mServerTransportListeners) {
                        try {
                            serverTransportRunnable.interrupt();
                        } catch (Exception e) {
                            Log.warning(TAG, "Problem interrupting server transport. " + this, e);
                        }
                    }
                    this.mServerTransportListeners = null;
                }
                this.externalServerTransportInfoMap.clear();
                // Negative deadlines fall back to defaults: terminate -1 becomes 20000, and a
                // shutdown deadline that is negative or larger than terminate becomes half of it.
                // (30000, 20000) gives 10000 and 20000.
                if (terminateDeadlineMillis < 0) {
                    terminateDeadlineMillis = 20000;
                }
                if (shutdownDeadlineMillis < 0 || shutdownDeadlineMillis > terminateDeadlineMillis) {
                    shutdownDeadlineMillis = terminateDeadlineMillis / 2;
                }
                final long latchShutdownDeadlineMillis = shutdownDeadlineMillis;
                final long latchTerminateDeadlineMillis = terminateDeadlineMillis;
                // The synchronous path waits on the caller's thread while the server lock is still
                // held. The asynchronous path returns at once and waits on a separate
                // "WPServer_Stop" thread.
                if (synchronous) {
                    waitForTermination(latchShutdownDeadlineMillis, latchTerminateDeadlineMillis);
                } else {
                    ThreadUtils.runInWorker("WPServer_Stop", new Runnable() {
                        public void run() {
                            WPServer.this.waitForTermination(latchShutdownDeadlineMillis, latchTerminateDeadlineMillis);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asynchronous stop with deregistration, giving shutdown 10 s and termination 20 s.
     */
    public void stop() {
        synchronized (this) {
            stop(10000, 20000, false);
        }
    }

    /**
     * Synchronous stop; the timeout is split in two, so 8000 gives a 4000 ms shutdown and an 8000
     * ms termination deadline.
     */
    public void stop(long timeoutMillis) {
        synchronized (this) {
            stop(timeoutMillis / 2, timeoutMillis, true);
        }
    }

    public void stop(long shutdownDeadlineMillis, long terminateDeadlineMillis, boolean synchronous) {
        synchronized (this) {
            stop(shutdownDeadlineMillis, terminateDeadlineMillis, synchronous, true);
        }
    }

    /**
     * Asynchronous stop that skips deregistration from the registrar, using the 1500/3000 ms split
     * of DEFAULT_DISPOSE_TIMEOUT.
     */
    public void dispose() {
        synchronized (this) {
            Log.debug(TAG, "dispose WPServer");
            stop(DEFAULT_DISPOSE_TIMEOUT / 2, DEFAULT_DISPOSE_TIMEOUT, false, false);
        }
    }

    /**
     * Waits for the pool to shut down before clearing the serving flag, so start() stays a no-op
     * until termination finishes. notifyAll wakes threads waiting on the server monitor. Each
     * processor then gets onServerStop, and one processor's exception is logged without skipping
     * the rest.
     */
    private void waitForTermination(long shutDownMillis, long terminateMillis) {
        this.taskExecutor.shutDown(shutDownMillis, terminateMillis);
        synchronized (this) {
            setServing(false);
            notifyAll();
        }
        Log.debug(TAG, "WPServer stopped, notifying listeners. " + this);
        for (WPProcessor processor : this.mProcessors) {
            try {
                processor.onServerStop();
            } catch (Exception e) {
                Log.warning(TAG, "Processor exception when handling server stop notification. " + this, e);
            }
        }
    }

    /**
     * Restarts only when the server is not stopped, restartServicesOnExit() returns true and the
     * listener list still exists. The exited listener is removed, and a new one on the same
     * channel is created and started for each processor whose description sid equals the exited
     * service.
     */
    private void notifyExit(ServerTransportRunnable serverTransRunnable) {
        synchronized (this) {
            Log.debug(TAG, "ServerTransport Exited :" + serverTransRunnable.service + ". Server stopped? :" + this.mStopped + ". Restart On Exit? :" + restartServicesOnExit());
            if (!(this.mStopped || !restartServicesOnExit() || this.mServerTransportListeners == null)) {
                this.mServerTransportListeners.remove(serverTransRunnable);
                for (WPProcessor processor : this.mProcessors) {
                    Description local = processor.getDescription();
                    if (!(local == null || StringUtil.isEmpty(local.sid) || !local.sid.equals(serverTransRunnable.service))) {
                        ServerTransportRunnable newRunnable = createTransportListener(processor, serverTransRunnable.channel, local);
                        this.mServerTransportListeners.add(newRunnable);
                        Log.debug(TAG, "Attempting a restart of the service since restartOnFailure is set :" + serverTransRunnable.service);
                        this.taskExecutor.execute(newRunnable);
                    }
                }
            }
        }
    }

    /**
     * Submits the task under the name "execute". A full pool is logged and the rejection is
     * rethrown to the caller.
     */
    public void execute(Runnable task) {
        try {
            this.taskExecutor.execute("execute", task);
        } catch (RejectedExecutionException e) {
            Log.error(TAG, "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * Callbacks are matched by the service id of their registered callback, so an unregistered
     * callback never matches. Services are matched by their description sid, and the first match
     * in list order is returned, or null when nothing matches.
     */
    public WPProcessor findProcessor(String serviceId) {
        for (WPProcessor p : this.mProcessors) {
            String sid;
            if (p instanceof WPCallback) {
                DeviceCallback cb = ((WPCallback) p).getRegisteredCallback();
                if (cb != null) {
                    sid = cb.callbackService.sid;
                } else {
                    sid = null;
                }
            } else {
                sid = p.getDescription().sid;
            }
            if (sid != null && sid.equals(serviceId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Matches the exact runtime class only, so an instance of a subclass of processorImpl is not
     * returned.
     */
    public WPProcessor findProcessor(Class<?> processorImpl) {
        for (WPProcessor p : this.mProcessors) {
            if (p.getClass() == processorImpl) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the client transport of the WorkerProcess running on the calling thread, and null on
     * any thread that is not currently serving a connection.
     */
    public static Transport getCurrentTransport() {
        return (Transport) mThreadTransport.get();
    }
}
