package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/**
 * Reads the data of one artifact handed out by the data exporter service.
 */
public interface DataReader {
    long getSize();

    int read(byte[] buffer) throws IOException;

    void close() throws IOException;
}
