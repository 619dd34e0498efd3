package unnamed;

import android.content.Context;

/**
 * Premium gates, answered from the purchases that the billing service holds for this install and
 * from the sign-in trial. mainSku is the upgrade that unlocks every premium feature; the passes
 * add cloud sync; the single features can also be bought on their own.
 */
public final class PremiumUtils {
    public static final String mainSku = "premium";
    private static final String premiumPassSku = "premium_pass";
    private static final String twistPassMonthlySku = "twist_pass_monthly";

    /** The upgrade or a pass has been bought. */
    public static boolean isPremium(Context context) {
        return BillingService.isPurchased(context, mainSku) || hasPremiumPass(context);
    }

    /** Paid, or within the trial that the sign-in started. */
    public static boolean hasPremiumAccess(Context context) {
        return isPremium(context) || System.currentTimeMillis() < Prefs.getCachedLong(context, "TrialExpires", 0);
    }

    /** Podcast sync across devices. */
    public static boolean hasPremiumPass(Context context) {
        return BillingService.isPurchased(context, premiumPassSku) || hasTwistPassMonthly(context);
    }

    /** Settings, radio favourites and metadata backup in the cloud. */
    public static boolean hasTwistPassMonthly(Context context) {
        return BillingService.isPurchased(context, twistPassMonthlySku);
    }

    /** Online artwork and artist images. */
    public static boolean hasMusicLover(Context context) {
        return hasFeature(context, "music_lover");
    }

    public static boolean hasAirSync(Context context) {
        return hasFeature(context, "airsync");
    }

    public static boolean hasEqualizer(Context context) {
        return hasFeature(context, "equalizer");
    }

    public static boolean hasLoudnessNormalization(Context context) {
        return hasFeature(context, "loudness_normalization");
    }

    /** Without premium access, the library is kept to what the free version offers. */
    public static boolean isRestricted(Context context) {
        return !hasPremiumAccess(context);
    }

    /**
     * Records the trial that the sign-in found: with trial set, premium access lasts for the
     * remaining milliseconds from now; without it, or with nothing remaining, there is none.
     */
    public static void setAdFillState(Context context, boolean trial, long remainingMillis) {
        if (trial && remainingMillis > 0)
            Prefs.putLong(context, "TrialExpires", System.currentTimeMillis() + remainingMillis);
        else
            Prefs.removePref(context, "TrialExpires");
    }

    private static boolean hasFeature(Context context, String sku) {
        return BillingService.isPurchased(context, sku) || hasPremiumAccess(context);
    }
}
