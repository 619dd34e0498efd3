package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

/**
 * Publishes the AllPlay speakers as routes. They are found by the AllPlay SDK, which runs on its native
 * library: when that can't be loaded the provider publishes nothing.
 */
public class AllPlayRouteProviderService extends Service {
    private static final String TAG = "AllPlayRouteProvider";

    public static void register(Context context) {
        if (!PlayerManager.getInstance().startManager()) Log.w(TAG, "AllPlay SDK not available: no AllPlay routes");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
