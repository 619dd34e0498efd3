/*
 * Wraps a socket handed over by accept, so it is open from construction and open() does nothing.
 * The open flag is read and cleared under the object's monitor.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import unnamed.TransportException;

public class TBtReceiverSocket extends TBtSocket {
    private boolean open = false;

    public TBtReceiverSocket(BluetoothSocket socket) {
        super(socket);
        this.open = true;
    }

    public boolean isOpen() {
        boolean z;
        synchronized (this) {
            z = this.open;
        }
        return z;
    }

    public void open() {
    }

    public void close() {
        synchronized (this) {
            super.close();
            this.open = false;
        }
    }

    protected void initStreams() {
        try {
            // Both streams are buffered with 1024 bytes. If either stream fails, the socket is
            // closed and a code-1 TransportException is thrown.
            this.inputStream_ = new BufferedInputStream(this.socket.getInputStream(), 1024);
            this.outputStream_ = new BufferedOutputStream(this.socket.getOutputStream(), 1024);
        } catch (IOException e) {
            close();
            throw new TransportException(1, e);
        }
    }
}
