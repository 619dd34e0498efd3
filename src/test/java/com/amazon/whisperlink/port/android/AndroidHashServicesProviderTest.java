/*
 * Checks the Android cache that maps a hash string to a list of service descriptions. Adding
 * requires a started provider, and a lookup returns the stored list or null. The test expects
 * countAndPurge(1) to keep h2, the hash added last, and to drop h1.
 */
package com.amazon.whisperlink.port.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Description;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The persistent cache of service lists by hash, and its purge of the oldest hashes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidHashServicesProviderTest {

    @Test
    public void keepsServicesByHashAndPurgesTheOldest() throws Exception {
        AndroidHashServicesProvider provider = new AndroidHashServicesProvider(RuntimeEnvironment.getApplication());
        // Not started: nothing is kept.
        assertEquals(-1, provider.addHashServices("h0", Collections.<Description>emptyList()));
        provider.start();
        try {
            List<Description> services = Arrays.asList(new Description("amzn.a", "A", 0, 0, 0, (short) 1),
                    new Description("amzn.b", "B", 0, 0, 0, (short) 2));
            assertTrue(provider.addHashServices("h1", services) > 0);
            // The pause separates the two additions in time, so h1 is strictly the older entry
            // when the purge ranks them.
            Thread.sleep(5);
            // h2 stores only the first description, as a second, smaller entry.
            provider.addHashServices("h2", services.subList(0, 1));
            assertEquals(services, provider.getServicesByHash("h1"));
            assertNull(provider.getServicesByHash("unknown"));

            // Purging down to one entry leaves only the newer hash.
            provider.countAndPurge(1);
            assertFalse(provider.hasHash("h1"));
            assertTrue(provider.hasHash("h2"));
        } finally {
            provider.stop();
        }
    }
}
