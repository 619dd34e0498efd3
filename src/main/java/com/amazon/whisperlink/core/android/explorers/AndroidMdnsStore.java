/*
 * Holds discovered AndroidMdnsRecord objects in a map keyed by each record's service name as read
 * when it is added, with every access locked on the store. Lookups go either straight by name or
 * by a linear scan for a matching sid and uuid. That scan lets a record found under a new name
 * replace the old entry.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The class stores the discovered devices by the key of service name. It's thread-safe.
 */
public class AndroidMdnsStore {
    /**
     * Keyed by the name at insertion time; changing a record's name afterwards through its setter
     * does not re-key the entry.
     */
    private Map<String, AndroidMdnsRecord> mServiceDeviceMap = new HashMap<String,
            AndroidMdnsRecord>();

    public void addRecord(AndroidMdnsRecord record) {
        synchronized (this) {
            mServiceDeviceMap.put(record.getAvahiServiceName(), record);
        }
    }

    public void clear() {
        synchronized (this) {
            mServiceDeviceMap.clear();
        }
    }

    public boolean containsService(String avahiServiceName) {
        synchronized (this) {
            return mServiceDeviceMap.containsKey(avahiServiceName);
        }
    }

    public AndroidMdnsRecord getMatchingRecord(AndroidMdnsRecord target) {
        synchronized (this) {
            if (target == null) {
                return null;
            }
            return getRecordByUuid(target.getSid(), target.getUuid());
        }
    }

    public AndroidMdnsRecord getRecord(String avahiServiceName) {
        synchronized (this) {
            return mServiceDeviceMap.get(avahiServiceName);
        }
    }

    /**
     * Scans all entries and returns the first whose sid and uuid both equal the targets; with
     * several matches, the one returned depends on HashMap iteration order. Empty or null targets
     * return null at once.
     */
    public AndroidMdnsRecord getRecordByUuid(String targetSid, String targetUuid) {
        synchronized (this) {
            if (StringUtil.isEmpty(targetUuid) || StringUtil.isEmpty(targetSid)) {
                return null;
            }
            for (AndroidMdnsRecord record : mServiceDeviceMap.values()) {
                if (targetUuid.equals(record.getUuid()) && targetSid.equals(record.getSid())) {
                    return record;
                }
            }
        }

        return null;
    }

    public AndroidMdnsRecord removeRecord(String avahiServiceName) {
        synchronized (this) {
            return mServiceDeviceMap.remove(avahiServiceName);
        }
    }

    /**
     * Removes the entry under the old record's name before adding the new one, so when both names
     * are the same the new record ends up stored.
     */
    public void updateMatchingRecord(AndroidMdnsRecord mdnsRecord, AndroidMdnsRecord targetRecord) {
        synchronized (this) {
            mServiceDeviceMap.remove(mdnsRecord.getAvahiServiceName());
            mServiceDeviceMap.put(targetRecord.getAvahiServiceName(), targetRecord);
        }
    }
}
