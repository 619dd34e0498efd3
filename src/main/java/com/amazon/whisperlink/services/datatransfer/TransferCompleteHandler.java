package com.amazon.whisperlink.services.datatransfer;

/**
 * Told when a requested file has arrived whole, with the local path it was written to.
 */
public interface TransferCompleteHandler {
    void transferComplete(String localPath);
}
