/*
 * Checks the round trip from a device and a service description to TXT pairs and a service name,
 * and back again from a resolved record. It also checks the rules for the sequence number in
 * service names. The helper builds a jmDNS record whose address list is overridden, so each test
 * chooses whether the device has an address. A record with no address yields no device, and a
 * negative sequence is invalid and yields no service name.
 */
package com.amazon.whisperlink.core.android.explorers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

/** The mDNS record of a service read back into the device and the description it was made from. */
@RunWith(RobolectricTestRunner.class)
public class AndroidMdnsUtilTest {

    /** A record as jmDNS hands it over once resolved, with the given address (or none). */
    private static ServiceInfo resolved(String name, int port, Map<String, String> txt, final String address) {
        // ServiceInfoImpl is subclassed only to override getInetAddresses; the type, name, port
        // and TXT pairs are the ones passed in.
        return new ServiceInfoImpl("_amzn-wplay._tcp.local.", name, "", port, 0, 0, false, txt) {
            @Override
            public InetAddress[] getInetAddresses() {
                try {
                    // A null address gives an empty array, which the last check relies on. A bad
                    // address surfaces as an unchecked exception, because the override cannot
                    // throw UnknownHostException.
                    return address == null ? new InetAddress[0] : new InetAddress[]{InetAddress.getByName(address)};
                } catch (java.net.UnknownHostException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    public void txtPairsCarryTheDeviceAndTheService() throws Exception {
        Route route = new Route();
        route.setIpv4("10.0.0.9");
        route.setUnsecurePort(4000);
        route.setSecurePort(4001);
        Device device = new Device("Kitchen", "uuid1", 7);
        device.setAccountHint("hint");
        device.setRoutes(Collections.singletonMap("inet", route));
        Description description = new Description("amzn.test", "Test service", 1, 2, 4, (short) 3);
        description.setAppData("data");
        Map<String, String> txt = AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, device, description);
        String name = AndroidMdnsUtil.compileAvahiServiceName("amzn.test", "uuid1", "hash", 5);

        // The record is resolved at the route's own IPv4 address and unsecure port. The whole
        // route read back, secure port included, is then expected to equal the one put in.
        AndroidMdnsUtil util = new AndroidMdnsUtil(resolved(name, 4000, txt, "10.0.0.9"), null);
        Device back = util.populateDevice();
        assertEquals("uuid1", back.getUuid());
        assertEquals("Kitchen", back.getFriendlyName());
        assertEquals(7, back.getDeviceType());
        assertEquals("hint", back.getAccountHint());
        assertEquals(route, back.getRoutes().get("inet"));
        Description service = util.populateService();
        // The description, with its app data and numeric fields, must come back from the TXT
        // encoding unchanged.
        assertEquals(description, service);

        // Without an address there is no route to the device.
        assertNull(new AndroidMdnsUtil(resolved(name, 4000, txt, null), null).populateDevice());
    }

    @Test
    public void sequencesStayInRangeAndWrap() {
        int sequence = AndroidMdnsUtil.createRandomSequence();
        assertTrue(AndroidMdnsUtil.hasValidSequence(sequence));
        // The sequence that follows 999 wraps round to 0.
        assertEquals(0, AndroidMdnsUtil.getNextSequence(999));
        assertFalse(AndroidMdnsUtil.hasValidSequence(-1));
        // An invalid sequence such as -1 makes the name builder return null instead of a name.
        assertNull(AndroidMdnsUtil.compileAvahiServiceName("amzn.test", "uuid1", "hash", -1));
    }
}
