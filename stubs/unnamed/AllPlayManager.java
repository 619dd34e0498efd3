// Stand-in for the app's AllPlay manager, which the settings' "AllPlay support" switches on and off
// (AppSettings.setAllPlaySupport): on, the AllPlay route provider starts publishing the speakers the
// AllPlay SDK finds; off, it stops and withdraws them.
package unnamed;

import android.content.Context;

public final class AllPlayManager {

    public static void start(Context context) {
        AllPlayRouteProviderService.register(context);
    }

    public static void stop(Context context) {
        AllPlayRouteProviderService.unregister();
    }
}
