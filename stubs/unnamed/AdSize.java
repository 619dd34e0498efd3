// STAND-IN for the mobile ads SDK's banner size (the SDK is not served, and ad services are not
// rebuilt): the one size the app asks for.
package unnamed;

public final class AdSize {
    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
