package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/**
 * Opens a {@link DataReader} on the data stored under a key (a path).
 */
public interface DataReaderFactory {
    DataReader getInstance(String key) throws IOException;
}
