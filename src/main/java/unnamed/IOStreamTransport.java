/*
 * Adapts plain Java streams to the Transport contract. Reads, writes and flushes go straight to
 * the stream, and every I/O failure or missing stream surfaces as an unchecked TransportException
 * rather than an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A Transport over an InputStream and/or an OutputStream (Thrift's TIOStreamTransport). */
public class IOStreamTransport extends Transport {
    protected InputStream inputStream_;
    protected OutputStream outputStream_;

    /**
     * For subclasses that fill in the stream fields themselves.
     */
    protected IOStreamTransport() {
    }

    public IOStreamTransport(InputStream is) {
        inputStream_ = is;
    }

    public IOStreamTransport(OutputStream os) {
        outputStream_ = os;
    }

    @Override
    public boolean isOpen() {
        // Reports open whether or not streams are set and whether or not close has run.
        return true;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        try {
            if (inputStream_ != null) {
                inputStream_.close();
            }
            if (outputStream_ != null) {
                outputStream_.close();
            }
        } catch (IOException e) {
            // Closing is best effort, as in Thrift.
        }
        // The fields are cleared even if closing failed, so any later read, write or flush throws.
        inputStream_ = null;
        outputStream_ = null;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if (inputStream_ == null) {
            throw new TransportException(1, "Cannot read from null inputStream");
        }
        int bytesRead;
        try {
            // May return fewer bytes than asked for, so callers must loop to get a full read.
            bytesRead = inputStream_.read(buf, off, len);
        } catch (IOException e) {
            throw new TransportException(0, e);
        }
        // End of stream is reported as an exception, so callers never get -1 back.
        if (bytesRead < 0) {
            throw new TransportException(4);
        }
        return bytesRead;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        if (outputStream_ == null) {
            throw new TransportException(1, "Cannot write to null outputStream");
        }
        try {
            outputStream_.write(buf, off, len);
        } catch (IOException e) {
            throw new TransportException(0, e);
        }
    }

    @Override
    public void flush() {
        if (outputStream_ == null) {
            throw new TransportException(1, "Cannot flush null outputStream");
        }
        try {
            outputStream_.flush();
        } catch (IOException e) {
            throw new TransportException(0, e);
        }
    }
}
