/*
 * Sends UDP datagrams to one remote address. Each write adds its bytes to a 64 KiB buffer, and
 * flush sends everything buffered as a single datagram and then empties the buffer. The public
 * constructor leaves the socket unset, so open from TUdpBase must run before flush.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import unnamed.TransportException;

public class TUdpWriter extends TUdpBase {
    private static final int BUFFER_SIZE = 65536;
    private static final String TAG = "TUdpWriter";
    private ByteBuffer buffer;
    private final Object bufferProtector = new Object();
    protected InetSocketAddress remoteAddress;

    public TUdpWriter(String host, int port) {
        this(host, port, null);
    }

    /**
     * This package-level constructor can take an existing socket. The host name is resolved when
     * the InetSocketAddress is built.
     */
    TUdpWriter(String host, int port, DatagramSocket socket) {
        if (StringUtil.isEmpty(host)) {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
        this.remoteAddress = new InetSocketAddress(host, port);
        this.socket = socket;
        synchronized (this.bufferProtector) {
            this.buffer = ByteBuffer.wrap(new byte[65536]);
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        synchronized (this.bufferProtector) {
            try {
                // Writes accumulate: 100 bytes and then 50 bytes become one 150-byte datagram on
                // the next flush. Once the total would exceed 65536, put throws and nothing from
                // that call is stored.
                this.buffer.put(buf, off, len);
            } catch (BufferOverflowException e) {
                throw new TransportException("Messages more than 65536 are not supported. Failed message size :" + len);
            }
        }
    }

    @Override
    public void flush() {
        synchronized (this.bufferProtector) {
            try {
                // flip sets the limit to the number of bytes written and the position to 0, so the
                // limit is the datagram length.
                this.buffer.flip();
                byte[] sendData = new byte[this.buffer.limit()];
                this.buffer.get(sendData, 0, this.buffer.limit());
                DatagramPacket responsePacket = new DatagramPacket(sendData, 0, sendData.length, this.remoteAddress);
                this.socket.send(responsePacket);
            } catch (IOException e) {
                throw new TransportException("Exception when writing data from UDP Socket", e);
            } finally {
                // Cleared after every send attempt, so later writes start from an empty buffer.
                this.buffer.clear();
            }
        }
    }

    ByteBuffer getCopyOfUnderlyingBuffer() {
        ByteBuffer byteBuffer;
        synchronized (this.bufferProtector) {
            byteBuffer = this.buffer.duplicate();
        }
        return byteBuffer;
    }
}
