// Stand-in for the app's AllPlay media route provider (missing from the first commit; it needs the
// mediarouter library, which is not served): it offers no routes. Casting is issue 19's.
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AllPlayRouteProviderService extends Service {
    public static void register(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
