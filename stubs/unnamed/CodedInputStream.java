/*
 * Decodes protobuf wire-format fields from one byte array held whole, unlike the library, which
 * can also read an InputStream. It keeps a read position, a current limit that pushLimit narrows
 * for a nested message and popLimit restores, and the last tag read, so readMessage can check that
 * a nested message ended cleanly.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): reads the wire format
 * from a byte array: tags, varints, little-endian words, length-delimited strings, bytes and
 * messages, within nested limits.
 */
public class CodedInputStream {
    private final byte[] buffer;
    private int pos;
    private int limit;
    private int lastTag;

    CodedInputStream(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    /** The next field tag, or 0 at the end of the input or of the current limit. */
    public int readTag() throws IOException {
        if (pos == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if ((lastTag >>> 3) == 0) {
            throw new InvalidProtocolBufferException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    void checkLastTagWas(int value) throws InvalidProtocolBufferException {
        if (lastTag != value) {
            throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
        }
    }

    public int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return result;
            }
        }
        throw new InvalidProtocolBufferException("CodedInputStream encountered a malformed varint.");
    }

    long readRawLittleEndian(int count) throws IOException {
        long result = 0;
        for (int i = 0; i < count; i++) {
            result |= (long) (readRawByte() & 0xff) << (8 * i);
        }
        return result;
    }

    private byte readRawByte() throws IOException {
        if (pos == limit) {
            throw truncated();
        }
        return buffer[pos++];
    }

    private byte[] readRawBytes(int size) throws IOException {
        if (size < 0) {
            throw new InvalidProtocolBufferException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (size > limit - pos) {
            throw truncated();
        }
        byte[] bytes = new byte[size];
        System.arraycopy(buffer, pos, bytes, 0, size);
        pos += size;
        return bytes;
    }

    private static InvalidProtocolBufferException truncated() {
        return new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public boolean readBool() throws IOException {
        return readRawVarint64() != 0;
    }

    public String readString() throws IOException {
        return new String(readRawBytes(readRawVarint32()), StandardCharsets.UTF_8);
    }

    public String readStringRequireUtf8() throws IOException {
        byte[] bytes = readRawBytes(readRawVarint32());
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }
    }

    public ByteString readBytes() throws IOException {
        int size = readRawVarint32();
        return size == 0 ? ByteString.EMPTY : new ByteString(readRawBytes(size));
    }

    /** Reads a length-delimited message of the default instance's type. */
    public <T extends GeneratedMessageLite<T, ?>> T readMessage(T defaultInstance, ExtensionRegistryLite registry)
            throws IOException {
        // This stub keeps no nesting depth, unlike the protobuf library, which throws
        // InvalidProtocolBufferException once messages nest past its recursion limit, 100 by
        // default.
        int oldLimit = pushLimit(readRawVarint32());
        T result = GeneratedMessageLite.parsePartialFrom(defaultInstance, this, registry);
        checkLastTagWas(0);
        popLimit(oldLimit);
        return result;
    }

    /** Limits reading to the next byteLimit bytes; returns the limit to restore with popLimit. */
    public int pushLimit(int byteLimit) throws InvalidProtocolBufferException {
        if (byteLimit < 0) {
            throw new InvalidProtocolBufferException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (byteLimit > limit - pos) {
            throw truncated();
        }
        int oldLimit = limit;
        limit = pos + byteLimit;
        return oldLimit;
    }

    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }

    public int getBytesUntilLimit() {
        return limit - pos;
    }
}
