// Stand-in for the app store's billing service, which is not rebuilt here. It holds the purchases
// of this install, and nothing can be bought through it: it answers unpaid. Only a test may add a
// purchase, through the package-private set below, from code among the tests.
package unnamed;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {
    static final Set<String> purchases = new HashSet<>();

    public static boolean isPurchased(Context context, String sku) {
        return purchases.contains(sku);
    }
}
