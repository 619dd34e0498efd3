/*
 * Rebuilds an object of a given class from a byte array by wrapping the bytes in a stream
 * transport, getting a protocol from the held factory, and reading one struct from it.
 */
package com.amazon.whisperlink.thrift;

import java.io.ByteArrayInputStream;

import unnamed.BinaryProtocolFactory;
import unnamed.Protocol;
import unnamed.ProtocolFactory;
import unnamed.IOStreamTransport;

public class Deserializer<T> {
    private final ProtocolFactory mProtocolFactory;

    public Deserializer() {
        // With no factory given, the binary protocol is used.
        this(new BinaryProtocolFactory());
    }

    public Deserializer(ProtocolFactory factory) {
        mProtocolFactory = factory;
    }

    public T deserialize(Class<T> cls, byte[] data) {
        // The transport and protocol are made anew on each call, so no read state carries over
        // between calls.
        Protocol prot = mProtocolFactory.getProtocol(new IOStreamTransport(new ByteArrayInputStream(data)));
        // Element type 12: struct
        return (T)MarshalHelper.readElement(prot, (byte) 12, cls);
    }

}
