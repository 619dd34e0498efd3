package unnamed;

/**
 * A byte channel under a Protocol (Thrift's TTransport, with unchecked exceptions). Subclasses give open,
 * close, isOpen, read and write; the buffer methods answer "no buffer" unless a subclass has one.
 */
public abstract class Transport {
    public abstract boolean isOpen();

    public abstract void open();

    public abstract void close();

    public abstract int read(byte[] buf, int off, int len);

    public abstract void write(byte[] buf, int off, int len);

    public boolean peek() {
        return isOpen();
    }

    /** Reads exactly len bytes; a read that gives none before that ends with an end-of-file (type 4) error. */
    public int readAll(byte[] buf, int off, int len) {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TransportException(4, "Cannot read. Remote side has closed. Tried to read " + len
                        + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public void write(byte[] buf) {
        write(buf, 0, buf.length);
    }

    public void flush() {
    }

    public byte[] getBuffer() {
        return null;
    }

    public int getBufferPosition() {
        return 0;
    }

    public int getBytesRemainingInBuffer() {
        return -1;
    }

    public void consumeBuffer(int len) {
    }

    /** The application id of the peer, where the transport's handshake tells it; null otherwise. */
    public String getPeerAppId() {
        return null;
    }
}
