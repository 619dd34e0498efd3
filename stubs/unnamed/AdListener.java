// STAND-IN for the mobile ads SDK's listener (the SDK is not served, and ad services are not rebuilt):
// the events an ad reports to the screen that loads it. Each does nothing unless overridden.
package unnamed;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
