package unnamed;

import java.lang.reflect.Field;

/** What the Wi-Fi sync tests set up on this host. */
public final class SyncTestSupport {
    /**
     * Robolectric loads javax.* (jmDNS) outside its sandbox, where jmDNS's slf4j would bind to
     * slf4j-android and call android.util.Log without its natives: that copy of slf4j is set to its
     * no-op state. Logging inside the sandbox is untouched.
     */
    public static void keepJmdnsLoggingOffHost() throws Exception {
        Field state = ClassLoader.getSystemClassLoader().loadClass("org.slf4j.LoggerFactory").getDeclaredField("INITIALIZATION_STATE");
        state.setAccessible(true);
        state.setInt(null, 4); // NOP_FALLBACK_INITIALIZATION
    }

    /** AirSync is a paid feature: the sync tests buy it (and give it back after). */
    public static void setAirSyncPurchased(boolean purchased) {
        if (purchased)
            BillingService.purchases.add("airsync");
        else
            BillingService.purchases.remove("airsync");
    }
}
