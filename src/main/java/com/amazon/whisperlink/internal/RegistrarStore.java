/*
 * Links data providers, by name, to the data exporter Description serving them, keeping a forward
 * map and a reverse lookup in step. One lazily created shared instance is returned by
 * getRegistrarStore.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrarStore {
    private static final String TAG = "RegistrarStore";
    private static RegistrarStore singletonStore = null;
    /**
     * Reverse index from provider to its current exporter; a provider maps to at most one
     * exporter.
     */
    private Map<String, Description> associatedDataExporters = new HashMap();
    /**
     * Exporter to the provider list it was associated with.
     */
    private Map<Description, List<String>> dataExporterLinks = new HashMap();

    public void associateDataExporter(Description dataExporter, List<String> dataProviders) {
        Log.info(TAG, "Associate data exporter :" + dataExporter);
        if (dataProviders == null || dataExporter == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        // A provider already linked elsewhere moves to this exporter, since put overwrites its
        // reverse entry.
        this.dataExporterLinks.put(dataExporter, dataProviders);
        for (String dataProvider : dataProviders) {
            Log.info(TAG, "Adding data provider :" + dataProvider);
            this.associatedDataExporters.put(dataProvider, dataExporter);
        }
    }

    public void removeDataExporter(Description dataExporter) {
        Log.info(TAG, "removeDataExporter :" + dataExporter);
        for (String dataProvider : this.dataExporterLinks.get(dataExporter)) {
            // Only reverse entries still pointing to this exporter are removed. Example: exporter
            // X with [p], then Y with [p]; removing X leaves p linked to Y.
            if (dataExporter.equals(this.associatedDataExporters.get(dataProvider))) {
                this.associatedDataExporters.remove(dataProvider);
            }
        }
        this.dataExporterLinks.remove(dataExporter);
    }

    public Description getDataExporterFor(String dataProvider) {
        Log.info(TAG, "getDataExporterFor :" + dataProvider + ": exporter :" + ((Description) this.associatedDataExporters.get(dataProvider)));
        // Returns null for a provider with no exporter.
        return (Description) this.associatedDataExporters.get(dataProvider);
    }

    public static RegistrarStore getRegistrarStore() {
        if (singletonStore == null) {
            singletonStore = new RegistrarStore();
        }
        return singletonStore;
    }
}
