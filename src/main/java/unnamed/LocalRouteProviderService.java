/*
 * Publishes the device itself as a media route: register builds one route under the fixed id
 * ROUTE_ID, named after the device model. The route's only filter carries the live-audio category,
 * and it hands the route to MediaRouteManager with this service's component as its provider. The
 * service is only the provider's identity and serves no binding.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes the device's own speaker as the default route. It takes live audio, so radio streams
 * play on it directly.
 */
public class LocalRouteProviderService extends Service {

    public static final String ROUTE_ID = "local";

    public static void register(Context context) {
        List<IntentFilter> filters = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addCategory("android.media.intent.category.LIVE_AUDIO");
        filters.add(filter);
        MediaRouteManager.Provider provider = new MediaRouteManager.Provider(new ComponentName(context, LocalRouteProviderService.class));
        MediaRouteManager.getInstance(context).publishRoute(new MediaRouteManager.Route(provider, ROUTE_ID, android.os.Build.MODEL, filters, new Bundle(), null));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so a client that binds to this service gets no interface; the route exists
        // only through register.
        return null;
    }
}
