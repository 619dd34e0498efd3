package unnamed;

/** Tests only: makes this install paid (the billing stand-in answers unpaid otherwise), and unpaid again. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void pay() {
        BillingService.purchases.add(PremiumUtils.mainSku);
    }

    public static void pay(String sku) {
        BillingService.purchases.add(sku);
    }

    public static void clear() {
        BillingService.purchases.clear();
    }
}
