package unnamed;

import java.io.IOException;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the input stream under the obfuscated names. */
public class edk extends CodedInputStream {
    edk(byte[] buffer) {
        super(buffer);
    }

    public int a() throws IOException {
        return readTag();
    }

    public String k() throws IOException {
        return readStringRequireUtf8();
    }

    public ByteString l() throws IOException {
        return readBytes();
    }

    public int f() throws IOException {
        return readInt32();
    }

    public long e() throws IOException {
        return readInt64();
    }

    public boolean i() throws IOException {
        return readBool();
    }

    public int s() throws IOException {
        return readRawVarint32();
    }

    public int d(int byteLimit) throws IOException {
        return pushLimit(byteLimit);
    }

    public void e(int oldLimit) {
        popLimit(oldLimit);
    }

    public int u() {
        return getBytesUntilLimit();
    }

    public <T extends GeneratedMessageLite<T, ?>> T a(T defaultInstance, ExtensionRegistryLite registry) throws IOException {
        return readMessage(defaultInstance, registry);
    }
}
