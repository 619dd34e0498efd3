package com.amazon.whisperlink.services;

/**
 * A processor that can hand out data (files) by artifact id through the data exporter service.
 */
public interface DataProvider {
    /** The local path of the data with the given id, or null. */
    String getDataPath(String artifactID);

    boolean isDataProvider();
}
