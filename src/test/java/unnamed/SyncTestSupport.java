package unnamed;

/** What the Wi-Fi sync tests set up on this host. */
public final class SyncTestSupport {
    /** AirSync is a paid feature: the sync tests buy it (and give it back after). */
    public static void setAirSyncPurchased(boolean purchased) {
        if (purchased)
            BillingService.purchases.add("airsync");
        else
            BillingService.purchases.remove("airsync");
    }
}
