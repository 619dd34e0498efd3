/*
 * Checks which premium gates open for which purchase. No purchases open none of them, the main
 * upgrade opens all tested gates except the monthly pass, a single feature opens only its own
 * gate, and a timed trial gives premium access. Purchases live in the static
 * BillingService.purchases, which is cleared after each test.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
    }

    @After
    public void tearDown() {
        BillingService.purchases.clear();
    }

    @Test
    public void gatesAnswerUnpaidUntilATestBuysTheUpgrade() {
        // With no purchases, every gate is closed and the app counts as restricted.
        assertFalse(PremiumUtils.isPremium(context));
        assertFalse(PremiumUtils.hasPremiumAccess(context));
        assertFalse(PremiumUtils.hasEqualizer(context));
        assertFalse(PremiumUtils.hasTwistPassMonthly(context));
        assertTrue(PremiumUtils.isRestricted(context));

        BillingService.purchases.add(PremiumUtils.mainSku);
        assertTrue(PremiumUtils.isPremium(context));
        assertTrue(PremiumUtils.hasEqualizer(context));
        assertTrue(PremiumUtils.hasAirSync(context));
        assertFalse(PremiumUtils.isRestricted(context));
        // the upgrade is not the monthly pass: cloud settings sync stays closed
        assertFalse(PremiumUtils.hasTwistPassMonthly(context));
    }

    @Test
    public void aSingleFeatureOpensOnlyItsGate() {
        // equalizer is a single feature id and does not grant premium access.
        BillingService.purchases.add("equalizer");
        assertTrue(PremiumUtils.hasEqualizer(context));
        assertFalse(PremiumUtils.hasLoudnessNormalization(context));
        assertFalse(PremiumUtils.hasPremiumAccess(context));
    }

    @Test
    public void theTrialGivesAccessOnlyWhileTimeRemains() {
        // An ad-fill state with 60_000 remaining grants premium access without making the app
        // premium; with 0 remaining, access is gone.
        PremiumUtils.setAdFillState(context, true, 60_000);
        assertTrue(PremiumUtils.hasPremiumAccess(context));
        assertFalse(PremiumUtils.isPremium(context));

        PremiumUtils.setAdFillState(context, true, 0);
        assertFalse(PremiumUtils.hasPremiumAccess(context));
    }
}
