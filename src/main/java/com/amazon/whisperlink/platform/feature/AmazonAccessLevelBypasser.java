package com.amazon.whisperlink.platform.feature;

/**
 * The access level of a platform without such a policy: every application passes.
 */
public class AmazonAccessLevelBypasser implements AmazonAccessLevel {
    @Override
    public boolean isAmazonApplication(String packageName) {
        return true;
    }
}
