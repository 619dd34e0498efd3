package unnamed;

import android.os.Bundle;

/** Session extras that tell browse clients (cars) that the library can be searched and shown as lists. */
public final class SessionBrowseExtras {
    private SessionBrowseExtras() {
    }

    public static void apply(Bundle extras, boolean searchSupported, boolean contentStyleSupported) {
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", searchSupported);
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", contentStyleSupported);
    }
}
