/*
 * Exposes the stream's own array and fill count so bytes can be read without a copy. Only the
 * first count() bytes of buffer() are written data; the rest is spare capacity.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** A ByteArrayOutputStream that shows its backing array (Thrift's TByteArrayOutputStream). */
public class ByteArrayBuffer extends ByteArrayOutputStream {
    public ByteArrayBuffer(int size) {
        super(size);
    }

    public byte[] buffer() {
        return buf;
    }

    public int count() {
        return count;
    }

    @Override
    public String toString(String enc) {
        try {
            return super.toString(enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
