package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;

import java.io.ByteArrayOutputStream;

import unnamed.Protocol;
import unnamed.ProtocolFactory;
import unnamed.Transport;

/**
 * Protocol used to deserialize the header of an HTTP request. It does not allow reading or
 * writing of other types. This protocol only allows reading and writing of strings.
 */
public class TWhisperLinkHTTPRequestHeaderProtocol extends TWhisperLinkHTTPHeaderBaseProtocol {

    /**
     * ASCII 'P' and 'G', for POST and GET. Only this first byte of the method is checked.
     */
    protected static final int UPPER_P_UTF8 = 0x50;

    protected static final int UPPER_G_UTF8 = 0x47;

    public TWhisperLinkHTTPRequestHeaderProtocol(Transport transport) {
        super(transport);
    }

    @Override
    protected int readHeaderStart(ByteArrayOutputStream buf) {
        // Bytes allowed after the first one, up to and including the second space: the rest of the
        // method, a space, the URI and a space.
        int fixedPartLength = ("POST".length() - 1) + 1 + MAX_URI_SIZE + 1;

        trans_.readAll(internalBuffer, 0, 1);
        if (internalBuffer[0] != UPPER_P_UTF8 && internalBuffer[0] != UPPER_G_UTF8) {

            throw new TWPProtocolException(
                    internalBuffer[0], 1,
                    "HTTP request must start with POST or GET");
        }
        buf.write(internalBuffer, 0, 1);

        // This counts spaces, not a header-scan state. A count of 2 means the URI has ended.
        int state = 0;
        int length = 0;

        // Read the method and the URI, up to the second space.
        while (state != 2) {
            trans_.readAll(internalBuffer, 0, 1);

            if (internalBuffer[0] == SPACE_UTF8) {
                state++;
            }
            buf.write(internalBuffer, 0, 1);

            length++;
            // fixedPartLength bytes are allowed. Reading one more before the second space throws
            // WPTException 414.
            if (length > fixedPartLength) {
                throw new WPTException(414,
                        "URI too long when reading HTTP header");
            }
        }

        // The next 8 bytes are taken as the version without checking them. For "GET /a
        // HTTP/1.1\r\n\r\n", this method reads "GET /a HTTP/1.1", and readStringBody reads the
        // final 4 bytes.
        trans_.readAll(internalBuffer, 0, httpcmdSize);
        buf.write(internalBuffer, 0, httpcmdSize);

        return NORMAL_STATE;
    }

    /**
     * The factory to create {@code TWhisperLinkHTTPRequestHeaderProtocol}.
     */
    public static class Factory implements ProtocolFactory {
        public Protocol getProtocol(Transport trans) {
            return new TWhisperLinkHTTPRequestHeaderProtocol(trans);
        }
    }

}
