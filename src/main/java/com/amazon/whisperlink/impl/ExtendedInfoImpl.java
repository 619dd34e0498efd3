/*
 * Backs ServiceEndpoint.ExtendedInfo with a string map that putAll fills and getValue reads by
 * key. A missing key gives null, and a later putAll overwrites equal keys.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.HashMap;
import java.util.Map;

public class ExtendedInfoImpl implements ServiceEndpoint.ExtendedInfo {

    public static final String DISCOVERED_CHANNEL_IDS = "DISCOVERED_CHANNEL_IDS";
    public static final String ACCOUNT_INFO = "ACCOUNT_INFO";

    /**
     * Account category strings; SAME_ACCOUNT and OTHER_ACCOUNT hold "ACCOUNT" and "OTHER", not
     * their constant names.
     */
    public static class Account {
        public static final String GUEST = "GUEST";
        public static final String HOUSEHOLD = "HOUSEHOLD";
        public static final String SAME_ACCOUNT = "ACCOUNT";
        public static final String OTHER_ACCOUNT = "OTHER";
    }

    private Map<String, String> extendedInfo = new HashMap<String, String>();

    @Override
    public String getValue(String key) {
        return extendedInfo.get(key);
    }

    public void putAll(Map<String, String> values) {
        extendedInfo.putAll(values);
    }

    @Override
    public String toString() {
        // Lists only the keys, not their values.
        return "ExtendedInfoImpl(Keys Supported: " + extendedInfo.keySet() + ")";
    }
}
