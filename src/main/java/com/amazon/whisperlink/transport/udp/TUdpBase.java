/*
 * Holds the datagram socket used by the UDP reader and writer and manages its lifecycle. open
 * creates a socket on an ephemeral local port only when none exists. close releases the socket and
 * clears the field, so a later open creates a fresh one.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;

import java.net.DatagramSocket;
import java.net.SocketException;

import unnamed.Transport;
import unnamed.TransportException;

public abstract class TUdpBase extends Transport {
    private static final int IPTOS_LOWCOST = 2;
    private static final int IPTOS_LOWDELAY = 16;
    private static final int IPTOS_RELIABILITY = 4;
    private static final int IPTOS_THROUGHPUT = 8;
    private static final String TAG = "TUdpBase";
    /**
     * Volatile because the reader's receive thread uses the socket while other threads may open or
     * close the transport.
     */
    protected volatile DatagramSocket socket = null;

    @Override
    public boolean isOpen() {
        return this.socket != null && !this.socket.isClosed();
    }

    @Override
    public void open() {
        if (this.socket == null) {
            try {
                this.socket = new DatagramSocket();
                // 16 equals IPTOS_LOWDELAY, which asks for the low-delay IP type of service.
                this.socket.setTrafficClass(16);
            } catch (SocketException e) {
                throw new TransportException("Could not open a datagram socket");
            }
        }
    }

    @Override
    public void close() {
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
            Log.debug(TAG, "Closing the Datagram socket");
        }
    }
}
