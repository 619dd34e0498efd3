/*
 * Shares one DefaultDeviceDataSource per list of service ids and counts how many callers hold it.
 * getDataSource treats an empty list like null, creates an entry on first request and increments
 * its count. removeDataSource finds the entry by the source's own ids and decrements the count; at
 * zero it removes the entry and tears the source down on a worker thread. Both take the map's
 * lock, so each lookup and its count change happen together.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDeviceDataSourceCache {
    private static final String TAG = "DefaultDeviceDataSourceCache";
    @Concurrency.GuardedBy("dataSourceMap")
    private static Map<List<String>, DataSourceEntry> dataSourceMap = new HashMap();

    static class DataSourceEntry {
        private DefaultDeviceDataSource defaultDeviceDataSource = null;
        /**
         * Number of getDataSource calls not yet matched by removeDataSource; the entry is dropped
         * when it reaches zero.
         */
        private int refCount = 0;

        private DataSourceEntry(List<String> serviceIds) {
            this.defaultDeviceDataSource = new DefaultDeviceDataSource(serviceIds);
        }

        private void incrementRefCount() {
            synchronized (this) {
                this.refCount++;
                Log.debug(DefaultDeviceDataSourceCache.TAG, "incrementRefCount: sid " + this.defaultDeviceDataSource.getServiceIds() + " new refCount " + this.refCount);
            }
        }

        private boolean isInUse() {
            boolean z = false;
            synchronized (this) {
                if (this.refCount > 0) {
                    z = true;
                }
            }
            return z;
        }

        private void decrementRefCount() {
            synchronized (this) {
                this.refCount--;
                Log.debug(DefaultDeviceDataSourceCache.TAG, "decrementRefCount: sid " + this.defaultDeviceDataSource.getServiceIds() + " new refCount " + this.refCount);
            }
        }

        private void tearDownDataSource() {
            // Runs on a worker, and the source's tearDown posts again to the WP thread, so the
            // tear-down finishes after removeDataSource has returned.
            ThreadUtils.runInWorker("DefaultDeviceDataSourceCache_tearDn", new Runnable() {
                public void run() {
                    DataSourceEntry.this.defaultDeviceDataSource.tearDown();
                }
            });
        }
    }

    /**
     * Each call must be matched by one removeDataSource call, or the source is never torn down;
     * setUp is left to the caller.
     */
    public static DefaultDeviceDataSource getDataSource(List<String> serviceIds) {
        Log.debug(TAG, "getDataSource: dataSourceMap instance:" + dataSourceMap);
        if (serviceIds != null && serviceIds.isEmpty()) {
            serviceIds = null;
        }
        DefaultDeviceDataSource defaultDeviceDataSource;
        synchronized (dataSourceMap) {
            DataSourceEntry dataSourceEntry = (DataSourceEntry) dataSourceMap.get(serviceIds);
            if (dataSourceEntry == null) {
                Log.debug(TAG, "getDataSource: creating new data source:" + serviceIds);
                dataSourceEntry = new DataSourceEntry(serviceIds);
                dataSourceMap.put(serviceIds, dataSourceEntry);
            }
            dataSourceEntry.incrementRefCount();
            defaultDeviceDataSource = dataSourceEntry.defaultDeviceDataSource;
        }
        return defaultDeviceDataSource;
    }

    /**
     * A null source, or one whose entry is already gone, is ignored. For a source created with an
     * empty list, getServiceIds returns null, which finds the null key.
     */
    public static void removeDataSource(DefaultDeviceDataSource dataSource) {
        if (dataSource != null) {
            List<String> serviceIds = dataSource.getServiceIds();
            synchronized (dataSourceMap) {
                DataSourceEntry dataSourceEntry = (DataSourceEntry) dataSourceMap.get(serviceIds);
                if (dataSourceEntry != null) {
                    dataSourceEntry.decrementRefCount();
                    if (!dataSourceEntry.isInUse()) {
                        dataSourceMap.remove(serviceIds);
                        // The entry leaves the map first, so a later getDataSource for the same
                        // ids builds a fresh source rather than reusing the one being torn down.
                        dataSourceEntry.tearDownDataSource();
                    }
                    Log.debug(TAG, "removeDataSource: after remove dataSourceMap instance:" + dataSourceMap);
                }
            }
        }
    }
}
