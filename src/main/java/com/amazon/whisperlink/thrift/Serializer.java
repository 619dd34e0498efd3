package com.amazon.whisperlink.thrift;

import java.io.ByteArrayOutputStream;

import unnamed.Protocol;
import unnamed.ProtocolFactory;
import unnamed.IOStreamTransport;
import unnamed.BinaryProtocolFactory;

/**
 * A Serializer object can be used to serialize an object into a
 * binary format.
 *
 * NOT THREAD-SAFE: Only single-threaded use is supported.
 */
public class Serializer<T> {

    /**
     * mProtocol writes through mTransport into mBaos, which is where serialize reads its bytes
     * back.
     */
    private final ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
    private Protocol mProtocol;
    private final IOStreamTransport mTransport = new IOStreamTransport(mBaos);

    /**
     * Create a new Serializer that uses the default protocol factory.
     */
    public Serializer() {
        this(new BinaryProtocolFactory());
    }

    /**
     * Create a new Serializer.  It will use the protocol specified by the
     * factory that is passed in.
     *
     * @param protocolFactory Factory to create a protocol
     */
    public Serializer(ProtocolFactory protocolFactory) {
        mProtocol =  protocolFactory.getProtocol(mTransport);
    }

    /**
     * Serialize the object into a byte array. The object is written into
     * the byte array output, and only the bytes written for it are returned.
     *
     * @param base The object to serialize
     * @return Serialized object in byte[] format
     */
    public byte[] serialize(T base) {
        // The type is taken from base's runtime class, so a collection such as ArrayList is not
        // parameterized and maps to STRUCT. mBaos is reset first, so each call returns only the
        // bytes of this object.
        mBaos.reset();
        MarshalHelper.writeElement(mProtocol, base.getClass(), base);
        return mBaos.toByteArray();
    }  
    
}
