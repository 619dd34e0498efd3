/*
 * Carries bytes over one TCP connection through buffered streams held in IOStreamTransport's
 * fields. A transport is either built around a socket that accept already connected, in which case
 * its streams are set up at once, or given a host, port and timeouts and connected later by open.
 * close runs the superclass close, then closes the socket and sets it to null, so isOpen turns
 * false.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A Transport over a TCP socket (Thrift's TSocket). */
public class SocketTransport extends IOStreamTransport implements RemoteTransport {
    private Socket socket;
    private final String host;
    private final int port;
    private final int connectTimeout;
    private final int readTimeout;

    /** Wraps a socket that is already connected (one from accept). */
    public SocketTransport(Socket socket) {
        this.socket = socket;
        // An accepted socket has no host or port. Once it is closed, open on this transport fails
        // with the missing-host error.
        this.host = null;
        this.port = 0;
        this.connectTimeout = 0;
        this.readTimeout = 0;
        initStreams();
    }

    public SocketTransport(String host, int port, int connectTimeout, int readTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void open() {
        if (isOpen()) {
            throw new TransportException(2, "Socket already connected.");
        }
        // Without a host, or with a port of 0 or less, there is nothing to connect to.
        if (host == null || host.isEmpty() || port <= 0) {
            throw new TransportException(1, "Cannot open without host and port.");
        }
        socket = new Socket();
        try {
            // Options are set before connect so they apply to the whole connection. A readTimeout
            // of 0 lets reads wait without limit, and TCP_NODELAY sends small writes without Nagle
            // delay.
            socket.setSoTimeout(readTimeout);
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
        } catch (IOException e) {
            // After a failed connect, the half-made socket is closed and set to null, so isOpen
            // stays false and open can be tried again.
            close();
            throw new TransportException(1, e);
        }
        initStreams();
    }

    private void initStreams() {
        try {
            // 1024-byte buffers on both sides. Written bytes stay in the output buffer until it
            // fills or is flushed.
            inputStream_ = new BufferedInputStream(socket.getInputStream(), 1024);
            outputStream_ = new BufferedOutputStream(socket.getOutputStream(), 1024);
        } catch (IOException e) {
            close();
            throw new TransportException(1, e);
        }
    }

    @Override
    public void close() {
        super.close();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closing is best effort.
            }
            socket = null;
        }
    }
}
