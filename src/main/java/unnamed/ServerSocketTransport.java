/*
 * Listens on a TCP address and hands each client that connects to the caller as a SocketTransport
 * with a read timeout. The constructor binds right away, so the port is taken before listen is
 * called. close and interrupt both close the socket and set it to null, after which accept returns
 * null. A thread already blocked in accept also gets null, because the failure it sees is checked
 * against isClosed.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/** A ServerTransport over a TCP server socket (Thrift's TServerSocket). */
public class ServerSocketTransport extends ServerTransport {
    private ServerSocket serverSocket;
    /**
     * Read timeout in milliseconds, set on each accepted client socket; 0 means reads wait without
     * limit.
     */
    private final int clientTimeout;

    /** Binds to the address and port (0 takes a free port). */
    public ServerSocketTransport(InetAddress address, int port, int clientTimeout) {
        this.clientTimeout = clientTimeout;
        try {
            serverSocket = new ServerSocket();
            // Set before bind, so a restarted server can bind a port whose earlier connections are
            // still in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(address, port));
        } catch (IOException e) {
            close();
            throw new TransportException("Could not create ServerSocket on port " + port + ".", e);
        }
    }

    /** The server socket; null once closed. */
    public ServerSocket getContent() {
        return serverSocket;
    }

    @Override
    public void listen() {
        if (serverSocket != null) {
            try {
                // A timeout of 0 makes accept block until a client arrives or the socket is
                // closed.
                serverSocket.setSoTimeout(0);
            } catch (IOException e) {
                throw new TransportException(e);
            }
        }
    }

    @Override
    protected Transport acceptImpl() {
        // The field is read into a local once. If another thread closes the transport and nulls
        // the field, this call does not hit a NullPointerException.
        ServerSocket server = serverSocket;
        if (server == null) {
            return null;
        }
        try {
            java.net.Socket socket = server.accept();
            socket.setSoTimeout(clientTimeout);
            return new SocketTransport(socket);
        } catch (SocketTimeoutException e) {
            throw new TransportException(3, e);
        } catch (IOException e) {
            // Closing the socket from another thread makes a blocked accept throw. That case is
            // reported as null, the normal end of accepting, not as an error.
            if (server.isClosed()) {
                return null;
            }
            throw new TransportException(e);
        }
    }

    @Override
    public void close() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // Closing is best effort.
            }
            serverSocket = null;
        }
    }

    @Override
    public void interrupt() {
        close();
    }
}
