/*
 * Transport that forwards every operation to a wrapped delegate, so subclasses override only the
 * calls they change. close, flush and isOpen return early when the delegate is null. Both read
 * methods turn an end-of-file TransportException into a return value of -1.
 */
package com.amazon.whisperlink.transport;

import unnamed.Transport;
import unnamed.TransportException;

/**
 * Provides instances that wrap an underlying transport
 */
public class TLayeredTransport extends Transport {

    /**
     * Underlying delegate to use
     */
    protected Transport delegate;

    /**
     * Creates a new wrapper around delegate
     * 
     * @param delegate the wrapped transport
     */
    protected TLayeredTransport(Transport delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() {
        if (null == delegate) {
            return;
        }
        // A failing flush is ignored so that the delegate is still closed.
        try {
            delegate.flush();
        } catch (Exception e) {
        }
        delegate.close();
    }

    @Override
    public void consumeBuffer(int len) {
        delegate.consumeBuffer(len);
    }

    @Override
    public void flush() {
        if (null == delegate) {
            return;
        }
        delegate.flush();
    }

    @Override
    public byte[] getBuffer() {
        return delegate.getBuffer();
    }

    @Override
    public int getBufferPosition() {
        return delegate.getBufferPosition();
    }

    @Override
    public int getBytesRemainingInBuffer() {
        return delegate.getBytesRemainingInBuffer();
    }

    @Override
    public boolean isOpen() {
        if (null == delegate) {
            return false;
        }
        return delegate.isOpen();
    }

    @Override
    public void open() {
        delegate.open();
    }

    @Override
    public boolean peek() {
        return delegate.peek();
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        // End of file (type 4) is returned as -1 rather than thrown, so callers can detect a
        // closed peer from the return value; any other transport error is rethrown.
        try {
            return delegate.read(buf, off, len);
        } catch (TransportException ex) {
            // type 4: end of file
            if (ex.getType() == 4) {
                return -1;
            }
            throw ex;
        }
    }

    @Override
    public int readAll(byte[] buf, int off, int len) {
        // Uses the same end-of-file mapping as read; other errors are rethrown.
        try {
            return delegate.readAll(buf, off, len);
        } catch (TransportException ex) {
            // type 4: end of file
            if (ex.getType() == 4) {
                return -1;
            }
            throw ex;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        delegate.write(buf, off, len);
    }
}
