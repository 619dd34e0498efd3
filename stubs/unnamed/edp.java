package unnamed;

import java.io.OutputStream;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the output stream under the obfuscated names. */
public class edp extends CodedOutputStream {
    public edp(OutputStream out) {
        super(out);
    }

    public void a(int fieldNumber, String value) {
        writeString(fieldNumber, value);
    }

    public void a(int fieldNumber, GeneratedMessageLite<?, ?> value) {
        writeMessage(fieldNumber, value);
    }

    public void a(int fieldNumber, ByteString value) {
        writeBytes(fieldNumber, value);
    }

    public void a(int fieldNumber, boolean value) {
        writeBool(fieldNumber, value);
    }

    public void a(int fieldNumber, long value) {
        writeInt64(fieldNumber, value);
    }

    public void b(int fieldNumber, int value) {
        writeInt32(fieldNumber, value);
    }

    public void b(int value) {
        writeInt32NoTag(value);
    }

    public void c(int value) {
        writeUInt32NoTag(value);
    }

    public static int b(int fieldNumber, String value) {
        return computeStringSize(fieldNumber, value);
    }

    public static int b(int fieldNumber, GeneratedMessageLite<?, ?> value) {
        return computeMessageSize(fieldNumber, value);
    }

    public static int b(int fieldNumber, ByteString value) {
        return computeBytesSize(fieldNumber, value);
    }

    public static int b(int fieldNumber, boolean value) {
        return computeBoolSize(fieldNumber, value);
    }

    public static int b(String value) {
        return computeStringSizeNoTag(value);
    }

    public static int c(int fieldNumber, long value) {
        return computeInt64Size(fieldNumber, value);
    }

    public static int e(int fieldNumber, int value) {
        return computeInt32Size(fieldNumber, value);
    }

    public static int g(int value) {
        return computeInt32SizeNoTag(value);
    }
}
