/*
 * Checks and reads the start of an HTTP response header for the base protocol's readString. The
 * code requires a leading 'H', takes the next httpcmdSize bytes as the version, and then reads the
 * status line up to its CR LF. It returns FIRST_N_STATE, so the base reader ends at the next empty
 * line.
 */
package com.amazon.whisperlink.transport;

import java.io.ByteArrayOutputStream;

import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolFactory;
import unnamed.RegistrarTransportException;
import unnamed.Transport;

/**
 * Protocol used to deserialize the header of an HTTP response. It does not allow reading or
 * writing of other types. This protocol only allows reading and writing of strings.
 */
public class TWhisperLinkHTTPResponseHeaderProtocol extends TWhisperLinkHTTPHeaderBaseProtocol {

    protected static final int UPPER_H_UTF8 = 0x48;

    public TWhisperLinkHTTPResponseHeaderProtocol(Transport transport) {
        super(transport);
    }

    @Override
    protected int readHeaderStart(ByteArrayOutputStream buf) {
        trans_.readAll(internalBuffer, 0, 1);
        // On a mismatch, nothing has been added to buf; the exception carries the offending byte
        // with type 1.
        if (internalBuffer[0] != UPPER_H_UTF8) {
            throw new TWPProtocolException(
                    internalBuffer[0], 1,
                    "Response header must start with HTTP");
        }
        buf.write(internalBuffer, 0, 1);

        // With 'H' already read, these 8 bytes of "HTTP/1.1 200 OK" are "TTP/1.1 ", which ends
        // with the space.
        trans_.readAll(internalBuffer, 0, httpcmdSize);
        buf.write(internalBuffer, 0, httpcmdSize);

        int state = 0;
        int loopCount = 0;
        do {
            loopCount++;
            // The counter is incremented before the check, so at most 8191 bytes of the status
            // line are read before type 1 is thrown.
            if (loopCount >= MAX_STRING_LENGTH) {
                throw new ProtocolException(1, "Response header text too long");
            }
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
                        // Returned right after the LF. For "HTTP/1.1 200 OK\r\n\r\n", the base
                        // reader then reads only the final "\r\n" and stops.
                        return FIRST_N_STATE;
                    } else {
                        state = NORMAL_STATE;
                    }
                    break;
                default:
                    // state only ever holds NORMAL_STATE or FIRST_R_STATE here, so this branch is
                    // not reached.
                    throw new RegistrarTransportException("Unknown state reading header.");
            }
        } while (true);
    }

    /**
     * The factory to create {@code TWhisperLinkHTTPResponseHeaderProtocol}.
     */
    public static class Factory implements ProtocolFactory {
        /**
         * A new protocol, with its own scratch buffer, is created for each transport.
         */
        public Protocol getProtocol(Transport trans) {
            return new TWhisperLinkHTTPResponseHeaderProtocol(trans);
        }
    }
}
