// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served), under the name the
// player imports; lg.e is its ProviderInfo and lg.g its RouteInfo. It is a view of MediaRouteManager,
// the router that the route providers publish into and the route button selects from.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class lg {
    public static final class e {
        private final MediaRouteManager.Provider provider;

        e(MediaRouteManager.Provider provider) {
            this.provider = provider;
        }

        /** The provider itself. */
        public Object a() {
            return provider;
        }

        public String b() {
            return provider.getPackageName();
        }

        public ComponentName c() {
            return provider.getComponentName();
        }
    }

    public static final class g {
        final MediaRouteManager.Route route;

        private g(MediaRouteManager.Route route) {
            this.route = route;
        }

        public static g of(MediaRouteManager.Route route) {
            return route == null ? null : new g(route);
        }

        public e b() {
            return new e(route.getProvider());
        }

        public Bundle w() {
            return route.getExtras();
        }

        public boolean p() {
            return route.isDefault();
        }

        public boolean a(String category, String action) {
            return route.supportsControlRequest(category, action);
        }

        public List<IntentFilter> l() {
            return route.getControlFilters();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof g && ((g) o).route == route;
        }

        @Override
        public int hashCode() {
            return route.hashCode();
        }

        @Override
        public String toString() {
            return route.getName();
        }
    }

    private final MediaRouteManager router;
    private Object mediaSession;

    private lg(MediaRouteManager router) {
        this.router = router;
    }

    public static lg a(Context context) {
        return new lg(MediaRouteManager.getInstance(context));
    }

    public List<e> b() {
        List<e> providers = new ArrayList<e>();
        List<ComponentName> seen = new ArrayList<ComponentName>();
        for (MediaRouteManager.Route route : router.getRoutes()) {
            if (seen.contains(route.getProvider().getComponentName())) continue;
            seen.add(route.getProvider().getComponentName());
            providers.add(new e(route.getProvider()));
        }
        return providers;
    }

    /** Removes a provider and its routes. */
    public void b(Object provider) {
        ComponentName component = ((MediaRouteManager.Provider) provider).getComponentName();
        for (MediaRouteManager.Route route : router.getRoutes()) {
            if (route.getProvider().getComponentName().equals(component)) router.removeRoute(component, route.getId());
        }
    }

    /** The session whose volume and transport the selected route follows. */
    public void a(Object mediaSession) {
        this.mediaSession = mediaSession;
    }
}
