// STAND-IN for the mobile ads SDK's ad request (not served; ad services are not rebuilt). It carries
// nothing: the stand-in ads are never fetched.
package unnamed;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
