package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * Takes care of connections for the memory transport. A TWpMemoryServerTransport listens for
 * and accepts incoming connection requests for one service. It is added to a
 * {@link TWpMemoryServerTransportManager} when it starts listening. It is removed from the
 * manager when it is closed.
 */
public class TWpMemoryServerTransport extends ServerTransport {
    private static final String TAG = "TWpMemoryServerTransport";
    // 200 connections can be queued up for a single service
    private static final int BACKLOG_CAPACITY = 200;
    // Offering a connection to a Server Transport shouldn't take this long
    private static final long CONNECTION_OFFER_POLL_TIMEOUT = 1 * 1000;
    /**
     * Sentinel that close puts on the queue to wake a thread blocked in take(). It is recognised
     * by identity.
     */
    private static final TWpMemoryTransport POISON_TRANSPORT = new TWpMemoryTransport(null, "poison", 0, false);
 
    private final TWpMemoryServerTransportManager serverTransportManager;
    private final String service;// Id of the service
    // Queue to hold all incoming connections
    private BlockingQueue<TWpMemoryTransport> incomingConnections = new LinkedBlockingQueue<TWpMemoryTransport>(BACKLOG_CAPACITY);
    private volatile boolean isRunning = false;//True if the server transport is actively listening and accepting connections
    private int readWriteTimeout;

    /**
     * Basic constructor.
     *
     * @param serverTransportManager Contains references to listening transports.
     * @param service                The id of the service to be served.
     */
    TWpMemoryServerTransport(TWpMemoryServerTransportManager serverTransportManager, String service, int readWriteTimeout) {
        this.serverTransportManager = serverTransportManager;
        this.service = service;
        this.readWriteTimeout = readWriteTimeout;
    }

    /**
     * Returns null instead of throwing when the transport is closed or interrupted while waiting.
     */
    protected Transport acceptImpl() {
        if (!isRunning) {
            throw new TransportException(1, "Server socket is not running");
        }
        try {
            TWpMemoryTransport client = incomingConnections.take(); //Blocks until an incoming connection is ready
            if (!isRunning || client == POISON_TRANSPORT) {
                //It was interrupted/stopped
                incomingConnections.clear();
                return null;
            }
            // The server's timeout overrides the one the peer was created with.
            client.setReadWriteTimeout(readWriteTimeout);
            // The peer was created with isClient false, so opening it here does not connect again.
            client.open();
            return client;
        }
        catch (InterruptedException e) {
            Log.info(TAG, "Server socket interrupted");
        }
        return null;
    }

    /**
     * Adds an incoming connection from a client to our queue and unblocks any thread waiting in
     * accept().
     *
     * @param connection The transport of the incoming connection.
     */
    public void addIncomingConnection(TWpMemoryTransport connection) {
        if (!isRunning) {
            throw new TransportException(1, "Server socket is not running");
        }
        try {
            if (!incomingConnections.offer(connection, CONNECTION_OFFER_POLL_TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new TransportException("Connection failed. Server transport is busy.");
            }
        } catch (InterruptedException e) {
            throw new TransportException("Interrupted when making connection");
        } catch (NullPointerException e) {
            throw new TransportException("Transport is null");
        }
    }

    @Override
    public void close() {
        if (isRunning) {
            Log.debug(TAG, "Closing server transport " + service);
            // The transport is unregistered first so the manager stops routing to it. The flag is
            // cleared and the sentinel queued after that.
            serverTransportManager.removeListeningServerTransport(this);
            isRunning = false;
            incomingConnections.offer(POISON_TRANSPORT);
        }
    }

    /**
     * @return The id of the service this TWpMemoryServerTransport is listening for.
     */
    public String getService() {
        return service;
    }

    @Override
    public void interrupt() {
        close();
    }

    @Override
    public void listen() {
        // The flag is set before registering, so a connection routed right after registration is
        // not rejected as not running.
        isRunning = true;
        serverTransportManager.addListeningServerTransport(this);
    }
}
