// STAND-IN for the mobile ads SDK's full-screen (interstitial) ad, which is not served; ad services are
// not rebuilt. It never fetches or shows paid content: loading gives an empty ad at once (reported as
// loaded on the main thread), and showing it reports it opened and closed without putting anything on
// the screen. As with the SDK, the ad unit id must be set before loadAd, and an ad is shown only once.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdManager {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAdManager(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
