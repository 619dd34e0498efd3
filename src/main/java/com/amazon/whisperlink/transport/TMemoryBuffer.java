package com.amazon.whisperlink.transport;

import unnamed.ByteArrayBuffer;
import unnamed.Transport;

/**
 * A memory buffer is a transport that simply reads from and writes to an
 * in-memory buffer. Anytime you call write on it, the data is simply placed
 * into a buffer, and anytime you call read, data is read from that buffer.
 * 
 */
public class TMemoryBuffer extends Transport {

    /**
     * Create a TMemoryBuffer with an initial buffer size of size.
     * 
     * @param size
     *            buffer size
     */
    public TMemoryBuffer(int size) {
        arr_ = new ByteArrayBuffer(size);
    }
    
    @Override
    public void close() {}

    public byte[] getArray() {
        return arr_.buffer();
    }

    /**
     * Hex dump with "==>" before the byte at the read position. Masking with 0xFF keeps negative
     * bytes unsigned, so bytes 0x0a and -1 with pos_ 1 give "a ==>ff ".
     */
    public String inspect() {

        String result = "";
        byte[] data = arr_.toByteArray();

        for (int i = 0; i < data.length; i++) {

            result = result + (pos_ == i ? "==>" : "") + Integer.toHexString(data[i] & 0xFF) + " ";
        }
        return result;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    public int length() {
        return arr_.size();
    }

    @Override
    public void open() {
    }

    /**
     * Copies at most the bytes between pos_ and count, and returns 0, never -1, when none are
     * left. For example count 10, pos_ 7 and len 5 copy 3 bytes and pos_ becomes 10.
     */
    @Override
    public int read(byte[] buf, int off, int len) {

        byte[] data = arr_.buffer();
        int bytes = len;
        if (len > (arr_.count() - pos_)) {
            bytes = arr_.count() - pos_;
        }
        if (bytes > 0) {
            System.arraycopy(data, pos_, buf, off, bytes);
            pos_ += bytes;
        }

        return bytes;
    }

    public String toString(String enc) {
        return arr_.toString(enc);
    }

    /**
     * Writes append. Reading never removes data, it only advances pos_.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        arr_.write(buf, off, len);
    }

    protected ByteArrayBuffer arr_;

    private int pos_;
}
