package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/**
 * Writes the data of one artifact received by the data requester service.
 */
public interface DataWriter {
    void write(byte[] data) throws IOException;

    void close() throws IOException;
}
