/*
 * Reads and writes HTTP header text as one string through the transport. Every numeric, boolean,
 * byte and binary read or write throws ProtocolException type 5, while container begin and end
 * markers do nothing. readString first lets the subclass read and check the start of the header
 * through readHeaderStart. It then reads on, byte by byte, from the state that call returns until
 * a CR LF CR LF sequence. The result is every byte read, terminator included, decoded as UTF-8.
 * writeString sends a string's UTF-8 bytes unchanged.
 */
package com.amazon.whisperlink.transport;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.MapDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.RegistrarTransportException;
import unnamed.SetDesc;
import unnamed.StructDesc;
import unnamed.Transport;

/**
 * Base protocol used to deserialize a header in an HTTP packet. It does not allow reading or
 * writing of other types. This protocol only allows reading and writing of strings.
 */
public abstract class TWhisperLinkHTTPHeaderBaseProtocol extends Protocol {
    /**
     * States of the CR LF CR LF matcher. NORMAL_STATE means nothing has matched, 1 means after CR,
     * 2 after CR LF, and 3 after CR LF CR.
     */
    protected static final int FIRST_R_STATE = 1;

    protected static final int FIRST_N_STATE = 2;

    protected static final int SECOND_R_STATE = 3;

    /**
     * ASCII values for a space, a carriage return and a line feed.
     */
    protected static final int SPACE_UTF8 = 32;

    protected static final int SLASH_R_UTF8 = 0x0D;

    protected static final int SLASH_N_UTF8 = 0x0A;

    /**
     * Bounds the bytes readStringBody reads after the header start, and the character count
     * writeString accepts.
     */
    protected static final int MAX_STRING_LENGTH = 8192;

    /**
     * Only the initial capacity of the read buffer, which grows as needed.
     */
    protected static final int NORMAL_HEADER_SIZE = 200;

    /**
     * The length of "HTTP/1.0", which is 8. It sizes internalBuffer and the fixed-length version
     * read done by the subclasses.
     */
    protected static final int httpcmdSize = ("HTTP/1.0").length();

    /**
     * Used by the request subclass to bound how many bytes the method and URI may take before the
     * second space.
     */
    protected static final int MAX_URI_SIZE = 264;
    protected static final int NORMAL_STATE = 0;

    /**
     * An 8-byte scratch buffer shared by every read on this instance, filled either one byte at a
     * time or with a whole httpcmdSize read.
     */
    protected final byte[] internalBuffer = new byte[httpcmdSize];

    /**
     * Constructor
     *
     * @param transport transport to use
     */
    public TWhisperLinkHTTPHeaderBaseProtocol(Transport transport) {
        super(transport);
    }

    /**
     * Begin methods for fields, lists, maps, messages and sets return null, and every end method
     * does nothing; only readStructBegin returns an object.
     */
    @Override
    public FieldDesc readFieldBegin() {
        return null;
    }

    @Override
    public void readFieldEnd() {
        return;
    }

    @Override
    public short readI16() {
        throw new ProtocolException(5, "Cannot read i16 from headers");
    }

    @Override
    public int readI32() {
        throw new ProtocolException(5, "Cannot read i32 from headers");
    }

    @Override
    public long readI64() {
        throw new ProtocolException(5, "Cannot read i64 from headers");
    }

    @Override
    public ListDesc readListBegin() {
        return null;
    }

    @Override
    public void readListEnd() {
        return;
    }

    @Override
    public MapDesc readMapBegin() {
        return null;
    }

    @Override
    public void readMapEnd() {
        return;
    }

    @Override
    public MessageDesc readMessageBegin() {
        return null;
    }

    @Override
    public void readMessageEnd() {
        return;
    }

    @Override
    public SetDesc readSetBegin() {
        return null;
    }

    @Override
    public void readSetEnd() {
        return;
    }

    @Override
    public boolean readBool() {
        throw new ProtocolException(5, "Cannot read boolean from headers");
    }

    @Override
    public byte readByte() {
        throw new ProtocolException(5, "Cannot read byte from headers");
    }

    @Override
    public double readDouble() {
        // readI64 always throws, so this throws the same type 5 exception.
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public byte[] readBinary() {
        throw new ProtocolException(5, "Cannot read binary data from headers");
    }

    @Override
    public String readString() {
        try {
            final ByteArrayOutputStream buf = new ByteArrayOutputStream(NORMAL_HEADER_SIZE);
            // The subclass writes the start of the header into buf and returns the state to resume
            // from. The request subclass returns NORMAL_STATE; the response subclass returns
            // FIRST_N_STATE because it has already consumed the status line's CR LF.
            final int state = readHeaderStart(buf);
            readStringBody(buf, state);

            return buf.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform is required to support UTF-8, so this branch is not reached on a
            // conforming JVM.
            throw new RegistrarTransportException("JVM does not support UTF-8");
        }
    }

    /**
     * Example: the bytes "\r\n\r\n" move the state 0 to 1 to 2 to 3 and then return on the final
     * LF. A byte that does not continue the sequence puts the state back to NORMAL_STATE.
     */
    private void readStringBody(ByteArrayOutputStream buf, int state) {
        int loopCount = 0;
        while (loopCount < MAX_STRING_LENGTH) {
            // readAll blocks until one byte arrives. The byte is appended before the state check,
            // so the terminator ends up in the returned string.
            trans_.readAll(internalBuffer, 0, 1);
            buf.write(internalBuffer, 0, 1);
            switch (state) {
                case NORMAL_STATE:
                    if (internalBuffer[0] == SLASH_R_UTF8) {
                        state = FIRST_R_STATE;
                    }
                    break;
                case FIRST_R_STATE:
                    if (internalBuffer[0] == SLASH_N_UTF8) {
                        state = FIRST_N_STATE;
                    } else {
                        state = NORMAL_STATE;
                    }
                    break;
                case FIRST_N_STATE:
                    if (internalBuffer[0] == SLASH_R_UTF8) {
                        state = SECOND_R_STATE;
                    } else {
                        state = NORMAL_STATE;
                    }
                    break;
                case SECOND_R_STATE:
                    if (internalBuffer[0] == SLASH_N_UTF8) {
                        return;
                    } else {
                        state = NORMAL_STATE;
                    }
                    break;
                default:
                    throw new RegistrarTransportException("Unknown state reading header");
            }
            loopCount++;
        }
        // Reached after MAX_STRING_LENGTH bytes, 8192, without the terminator.
        throw new ProtocolException(1, "Header data too long.");
    }

    @Override
    public StructDesc readStructBegin() {
        return new StructDesc();
    }

    @Override
    public void readStructEnd() {
        return;
    }

    @Override
    public void writeFieldBegin(FieldDesc field) {
        return;
    }

    @Override
    public void writeFieldEnd() {
        return;
    }

    @Override
    public void writeFieldStop() {
        return;
    }

    @Override
    public void writeListBegin(ListDesc list) {
        return;
    }

    @Override
    public void writeListEnd() {
        return;
    }

    @Override
    public void writeMapBegin(MapDesc map) {
        return;
    }

    @Override
    public void writeMapEnd() {
        return;
    }

    @Override
    public void writeMessageBegin(MessageDesc message) {
        return;
    }

    @Override
    public void writeMessageEnd() {
        return;
    }

    @Override
    public void writeSetBegin(SetDesc set) {
        return;
    }

    @Override
    public void writeSetEnd() {
        return;
    }

    @Override
    public void writeStructBegin(StructDesc struct) {
        return;
    }

    @Override
    public void writeStructEnd() {
        return;
    }

    @Override
    public void writeBool(boolean b) {
        throw new ProtocolException(5, "Cannot write boolean to headers");
    }

    public void writeByte(byte b) {
        throw new ProtocolException(5, "Cannot write byte to headers");
    }

    @Override
    public void writeI16(short i16) {
        throw new ProtocolException(5, "Cannot write i16 to headers");
    }

    @Override
    public void writeI32(int i32) {
        throw new ProtocolException(5, "Cannot write i32 to headers");
    }

    @Override
    public void writeI64(long i64) {
        throw new ProtocolException(5, "Cannot write i64 to headers");
    }

    @Override
    public void writeDouble(double dub) {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeBinary(byte[] bin) {
        throw new ProtocolException(5, "Cannot write binary data to headers");
    }

    @Override
    public void writeString(String str) {
        try {
            // The limit counts UTF-16 chars, not encoded bytes. For example, 8192 chars that each
            // encode to two bytes pass the check and write 16384 bytes.
            if (str.length() > MAX_STRING_LENGTH) {
                throw new RegistrarTransportException("String write contains more than max chars. Size:"
                        + str.length() + ". Max:" + MAX_STRING_LENGTH);
            }
            byte[] dat = str.getBytes("UTF-8");
            // No line ending or length prefix is added, so the string must already contain any CR
            // LF it needs.
            trans_.write(dat, 0, dat.length);
        } catch (UnsupportedEncodingException uex) {
            throw new RegistrarTransportException("JVM does not support UTF-8");
        }
    }

    /**
     * Reads the fixed start of the HTTP header: "GET" or "POST" with the URI for a request,
     * "HTTP" with the version for a response.
     *
     * @param buf the buffer used to maintain the header contents for later use.
     * @return next parsing state
     */
    protected abstract int readHeaderStart(ByteArrayOutputStream buf);
}
