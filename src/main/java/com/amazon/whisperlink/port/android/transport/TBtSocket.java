/*
 * Wraps an Android Bluetooth socket as a stream transport. open() connects first and only then
 * wraps the socket's streams in 1024-byte buffers. A failure at either step closes the transport
 * and is rethrown as a TransportException with code 1.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import unnamed.IOStreamTransport;
import unnamed.RemoteTransport;
import unnamed.TransportException;

/**
 * A Transport over a Bluetooth RFCOMM socket; open() connects it.
 */
public class TBtSocket extends IOStreamTransport implements RemoteTransport {
    protected BluetoothSocket socket;

    public TBtSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void open() {
        if (socket == null) {
            throw new TransportException(1, "No socket to open");
        }
        try {
            socket.connect();
        } catch (IOException e) {
            close();
            throw new TransportException(1, e);
        }
        // Streams are fetched only after connect succeeds; each failure path closes before
        // throwing, so a half-opened socket is not kept.
        initStreams();
    }

    protected void initStreams() {
        try {
            this.inputStream_ = new BufferedInputStream(this.socket.getInputStream(), 1024);
            this.outputStream_ = new BufferedOutputStream(this.socket.getOutputStream(), 1024);
        } catch (IOException e) {
            close();
            throw new TransportException(1, e);
        }
    }

    @Override
    public void close() {
        // The base class closes the buffered streams first. An IOException from the socket itself
        // is swallowed, so close() never throws it.
        super.close();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closing is best effort.
            }
        }
    }
}
