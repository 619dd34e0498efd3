// Stand-in for the app's AllPlay manager: the Qualcomm AllPlay controller SDK and its speakers are
// not rebuilt, so there is nothing to discover or play to. It only keeps whether AllPlay support
// was started, the one thing AppSettings asks of it.
package unnamed;

import android.content.Context;

public final class AllPlayManager {
    private static boolean started;

    public static void start(Context context) {
        started = true;
    }

    public static void stop(Context context) {
        started = false;
    }
}
