package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/**
 * Opens a {@link DataWriter} on the place named by a key (a path).
 */
public interface DataWriterFactory {
    DataWriter getInstance(String key) throws IOException;
}
