package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.IOStreamTransport;
import unnamed.TransportException;

/**
 * An implementation of a Transport using in memory streams(PipedInputStream and PipedOutputStream).
 * It does this by connecting to a listening server transport using the service
 * ID to establish the connection. Note that the input and output streams of two
 * TWpMemoryTransport objects are paired with each other and messages can be written by one
 * transport object and read by another.
 */
public class TWpMemoryTransport extends IOStreamTransport {
    private static final String TAG = "TWpMemoryTransport";
    private final TWpMemoryServerTransportManager serverTransportManager;

    private final String service; //Name of the service that this transport can
                                  //connect to
    private volatile boolean isOpen = false; //True if the transport is in the
                                             //ready for read and writes (i.e. connected)
    private boolean isClient = true; //True if this transport initiates the
                                     //connection when it is opened
    private int readWriteTimeout;//Timeout (in ms) on all reads and writes

    /**
     * Basic constructor
     *
     * @param serverTransportManager Used to locate an existing listening server
     *                               transport
     * @param service                Id of the service that is being connected to
     */
    TWpMemoryTransport(TWpMemoryServerTransportManager serverTransportManager, String service,
                       int readWriteTimeout, boolean isClient) {
        this.serverTransportManager = serverTransportManager;
        // Each transport owns its output pipe. The input pipe is created only when the two sides
        // are paired in createPeerTransport.
        outputStream_ = new PipedOutputStream();
        this.readWriteTimeout = readWriteTimeout;
        this.service = service;
        this.isClient = isClient;
    }

    /**
     * Connects the two streams of this transport to a transport object
     * belonging to a listening server transport
     */
    private void connect() {
        // The peer is paired before it is offered, so its streams are ready by the time the server
        // accepts it.
        TWpMemoryTransport peerTransport = createPeerTransport();
        serverTransportManager.addIncomingConnection(service, peerTransport);
    }

    /**
     * Creates the peer transport and connects the input and output streams of
     * the two transport objects together.
     * 
     * @return The connected transport object
     */
    private TWpMemoryTransport createPeerTransport() {
        TWpMemoryTransport peerTransport = new TWpMemoryTransport(
                                                    serverTransportManager,
                                                    service,
                                                    readWriteTimeout,
                                                    false);
        try {
            // Cross-connects the pipes: the peer reads what this side writes, and this side reads
            // what the peer writes.
            peerTransport.setInputStream(outputStream_);
            setInputStream(peerTransport.outputStream_);
        } catch (IOException e) {
            throw new TransportException(0, "Error paring transport streams", e);
        }
        return peerTransport;
    }

    /**
     * Connects two pipes
     * @param src Piped output stream of the source transport
     * @throws IOException If the pipes cannot be connected
     */
    private void setInputStream(OutputStream src) throws IOException {
        // The cast holds because the constructor always creates a PipedOutputStream. The
        // PipedInputStream constructor throws IOException if the source is already connected.
        inputStream_ = new PipedInputStream((PipedOutputStream) src);
    }

    @Override
    public void close() {
        // Closing a transport that was never opened, or is already closed, does nothing.
        if (!isOpen) {
            return;
        }
        try {
            // Flushing first lets buffered bytes reach the peer before the streams close.
            super.flush();
        } catch (TransportException e) {
            // Ignore if the other side was already closed before a flush
            Log.debug(TAG, "Error when flushing");
        }
        super.close();
        isOpen = false;
    }

    /**
     * @return The id of the service used to establish this connection
     */
    public String getService() {
        return service;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void open() {
        //If the transport is not open yet, then initiate the connection
        if (!isOpen) {
            super.open();
            // Only the client side connects. The server-side peer is opened by accept with
            // isClient false, so it only opens its streams.
            if (isClient)
            {
               connect();
            }
            isOpen = true;
        }
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) {
        if (!isOpen) {
            throw new TransportException(1, "Transport is not open");
        }
        Future<?> future = null;
        try {
            //Do the read on a worker thread
            future = ThreadUtils.submitToWorker(null, new Callable<Integer>() {
                @Override
                public Integer call() throws IOException {
                    return inputStream_.read(buf, off, len);
                }
            });
            //Blocks until the read has completed successfully or times out
            return (Integer) future.get(readWriteTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TransportException(0, "Interrupted when reading", e);
        } catch (ExecutionException e) {
            throw new TransportException(0, "Execution exception when reading", e);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw new TransportException(3, "Timed out when reading", e);
        } catch (Exception e) {
            throw new TransportException(4, "Exception when reading", e);
        }
    }

    /**
     * @param readWriteTimeout The new timeout in ms
     */
    public void setReadWriteTimeout(int readWriteTimeout) {
        // Takes effect on the next read or write. Accept uses this to apply the server's timeout
        // to the peer.
        this.readWriteTimeout = readWriteTimeout;
    }

    @Override
    public void write(final byte[] buf, final int off, final int len) {
        if (!isOpen) {
            throw new TransportException(1, "Transport is not open");
        }
        try {
             //Do the write on a worker thread
            Future<?> future = ThreadUtils.submitToWorker(null,
                    new Callable<Integer>() {
                        // Returns 0 only to satisfy Callable. Timeout and failure are reported
                        // through future.get.
                        public Integer call() throws IOException {
                            outputStream_.write(buf, off, len);
                            return 0;
                        }
                    });
             //Blocks until the write has completed successfully or timed-out
            future.get(readWriteTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TransportException(0,
                    "Interrupted when writing", e);
        } catch (ExecutionException e) {
            throw new TransportException(0,
                    "Execution exception when writing", e);
        } catch (TimeoutException e) {
            throw new TransportException(3,
                    "Timed out when writing", e);
        } catch (Exception e) {
            throw new TransportException(4,
                    "Exception when writing", e);
        }
    }
}
