/*
 * Binds a port, then accepts HTTP connections and serves each on a daemon worker until it closes
 * or fails. The constructor builds an HttpService whose mapper finds handlers in the registry by
 * path alone. run() wraps each accepted socket in a server connection, records it in the shared
 * connections set and starts a worker. The worker serves requests in a loop and tells the
 * SyncService after each one. shutdown() closes the port and every recorded connection; the
 * listener, the workers and shutdown all reach the set only while holding its monitor.
 */
package com.valreVel.sync;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerMapper;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;

/**
 * Accepts the sync server's connections on its port and serves each on a thread of its own. Every
 * request gets a context of its own under the server's context, holding the client's address as
 * "RemoteAddress"; the service is told when each request ends.
 */
class RequestListenerThread extends Thread {
    private final ServerSocket serverSocket;
    private final HttpService httpService;
    private final HttpContext context;
    /**
     * Connections accepted but not yet removed by their worker, so shutdown() can reach every open
     * one.
     */
    private final Set<DefaultBHttpServerConnection> connections = new HashSet<DefaultBHttpServerConnection>();

    /**
     * Binds the port at once, so a port still held by an earlier listener throws BindException here.
     */
    RequestListenerThread(int port, final HttpRequestHandlerRegistry registry, HttpContext context) throws IOException {
        super("RequestListenerThread");
        this.context = context;
        serverSocket = new ServerSocket();
        // Address reuse must be set before bind to take effect; it lets a new listener bind the
        // port while an earlier one's closed connections still linger in TIME_WAIT.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));

        // handlers are registered by path, so the query is left out of the lookup
        HttpRequestHandlerMapper mapper = new HttpRequestHandlerMapper() {
            public HttpRequestHandler lookup(HttpRequest request) {
                String uri = request.getRequestLine().getUri();
                // For example "/start?x=1" is looked up as "/start", and a URI with no '?' is
                // looked up whole.
                int i = uri.indexOf('?');
                return registry.lookup(i != -1 ? uri.substring(0, i) : uri);
            }
        };
        // The interceptors add a Date header, the Content-Length or Transfer-Encoding header for
        // the entity, and the Connection header to each response.
        httpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate())
                .add(new ResponseContent()).add(new ResponseConnControl()).build(), mapper);
    }

    @Override
    public void run() {
        // accept() blocks and does not wake on interrupt, so in practice the loop ends when
        // shutdown() closes the socket and accept() throws.
        while (!isInterrupted() && !serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection reads through an 8 * 1024 = 8192-byte buffer.
                DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8 * 1024);
                connection.bind(socket);
                // The connection is recorded before its worker starts, so shutdown() can close it
                // even if the worker has not run yet.
                synchronized (connections) {
                    connections.add(connection);
                }
                Thread worker = new WorkerThread(connection, socket.getInetAddress().getHostAddress());
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // When shutdown() closed the socket, the exception is expected and goes unlogged;
                // any accept error ends the listener either way, with no retry.
                if (!serverSocket.isClosed())
                    Log.e("RequestListenerThread", "accept error", e);
                break;
            }
        }
    }

    /**
     * Closes the port and every open connection.
     */
    void shutdown() throws IOException {
        // Closing the socket first makes the blocked accept() in run() throw, which ends the
        // accept loop.
        serverSocket.close();
        synchronized (connections) {
            // Shutting a connection down makes its worker's handleRequest throw; that worker's
            // later remove from the cleared set does nothing.
            for (DefaultBHttpServerConnection connection : connections)
                connection.shutdown();
            connections.clear();
        }
    }

    private class WorkerThread extends Thread {
        private final DefaultBHttpServerConnection connection;
        private final String remoteAddress;

        WorkerThread(DefaultBHttpServerConnection connection, String remoteAddress) {
            super("SyncConnection " + remoteAddress);
            this.connection = connection;
            this.remoteAddress = remoteAddress;
        }

        @Override
        public void run() {
            // The server context must hold the SyncService under "service"; every request context
            // made below inherits it.
            SyncService service = (SyncService) context.getAttribute("service");
            try {
                // One connection can carry several requests; the loop ends when the connection is
                // closed, or an exception leaves it.
                while (connection.isOpen()) {
                    // A fresh child context per request keeps attributes set while handling one
                    // request away from the next, while lookups still fall through to the server
                    // context.
                    HttpContext requestContext = new BasicHttpContext(context);
                    requestContext.setAttribute("RemoteAddress", remoteAddress);
                    try {
                        httpService.handleRequest(connection, requestContext);
                    } finally {
                        // In finally, so the service hears of the request's end even when
                        // handleRequest throws.
                        service.onRequestEnd(requestContext);
                    }
                }
            } catch (Exception e) {
                // the client closed the connection, or it broke
            } finally {
                // Removed before shutdown so shutdown() won't act on it again.
                synchronized (connections) {
                    connections.remove(connection);
                }
                try {
                    // Called even if the connection is already closed; an error here is ignored
                    // because the connection is being dropped.
                    connection.shutdown();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
