/*
 * Encodes protobuf wire-format fields straight onto the given OutputStream. It also computes the
 * bytes each field takes, so writeMessage can put a message's length prefix ahead of its body.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): writes the wire
 * format to an OutputStream, and gives the size each write takes. A failing OutputStream is
 * reported as UncheckedIOException. The runtime makes every stream as an edp.
 */
public class CodedOutputStream {
    private static final int VARINT = 0;
    private static final int LENGTH_DELIMITED = 2;

    private final OutputStream out;

    CodedOutputStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Bytes go straight to the OutputStream with no buffer in between, so nothing waits to be
     * flushed and the class has no flush method; the library's stream buffers its writes and needs
     * flush() before they reach the underlying stream.
     */
    private void writeRawBytes(byte[] bytes) {
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeRawByte(int value) {
        try {
            out.write(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void writeRawLittleEndian(long value, int count) {
        for (int i = 0; i < count; i++) {
            writeRawByte((int) (value >>> (8 * i)) & 0xff);
        }
    }

    public void writeUInt64NoTag(long value) {
        while ((value & ~0x7fL) != 0) {
            writeRawByte(((int) value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    public void writeUInt32NoTag(int value) {
        writeUInt64NoTag(value & 0xffffffffL);
    }

    /** Negative values take ten bytes, as int64 does. */
    public void writeInt32NoTag(int value) {
        writeUInt64NoTag(value);
    }

    private void writeTag(int fieldNumber, int wireType) {
        writeUInt32NoTag((fieldNumber << 3) | wireType);
    }

    public void writeInt32(int fieldNumber, int value) {
        writeTag(fieldNumber, VARINT);
        writeInt32NoTag(value);
    }

    public void writeInt64(int fieldNumber, long value) {
        writeTag(fieldNumber, VARINT);
        writeUInt64NoTag(value);
    }

    public void writeBool(int fieldNumber, boolean value) {
        writeTag(fieldNumber, VARINT);
        writeRawByte(value ? 1 : 0);
    }

    public void writeString(int fieldNumber, String value) {
        writeTag(fieldNumber, LENGTH_DELIMITED);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeUInt32NoTag(bytes.length);
        writeRawBytes(bytes);
    }

    void writeBytesNoTag(ByteString value) {
        writeUInt32NoTag(value.bytes.length);
        writeRawBytes(value.bytes);
    }

    public void writeBytes(int fieldNumber, ByteString value) {
        writeTag(fieldNumber, LENGTH_DELIMITED);
        writeBytesNoTag(value);
    }

    public void writeMessage(int fieldNumber, GeneratedMessageLite<?, ?> value) {
        writeTag(fieldNumber, LENGTH_DELIMITED);
        writeUInt32NoTag(value.getSerializedSize());
        try {
            value.writeTo(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static int computeUInt64SizeNoTag(long value) {
        int size = 1;
        while ((value & ~0x7fL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int computeUInt32SizeNoTag(int value) {
        return computeUInt64SizeNoTag(value & 0xffffffffL);
    }

    public static int computeInt32SizeNoTag(int value) {
        return computeUInt64SizeNoTag(value);
    }

    private static int computeTagSize(int fieldNumber) {
        return computeUInt32SizeNoTag(fieldNumber << 3);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeInt32SizeNoTag(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeUInt64SizeNoTag(value);
    }

    public static int computeBoolSize(int fieldNumber, boolean value) {
        return computeTagSize(fieldNumber) + 1;
    }

    public static int computeStringSizeNoTag(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return computeUInt32SizeNoTag(length) + length;
    }

    public static int computeStringSize(int fieldNumber, String value) {
        return computeTagSize(fieldNumber) + computeStringSizeNoTag(value);
    }

    static int computeBytesSizeNoTag(ByteString value) {
        return computeUInt32SizeNoTag(value.bytes.length) + value.bytes.length;
    }

    public static int computeBytesSize(int fieldNumber, ByteString value) {
        return computeTagSize(fieldNumber) + computeBytesSizeNoTag(value);
    }

    public static int computeMessageSize(int fieldNumber, GeneratedMessageLite<?, ?> value) {
        int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeUInt32SizeNoTag(size) + size;
    }
}
