// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served), with its
// ProviderInfo and RouteInfo. It is a view of MediaRouteManager,
// the router that the route providers publish into and the route button selects from.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final class ProviderInfo {
        private final MediaRouteManager.Provider provider;

        ProviderInfo(MediaRouteManager.Provider provider) {
            this.provider = provider;
        }

        /** The provider itself. */
        public Object getProviderInstance() {
            return provider;
        }

        public String getPackageName() {
            return provider.getPackageName();
        }

        public ComponentName getComponentName() {
            return provider.getComponentName();
        }
    }

    public static final class RouteInfo {
        final MediaRouteManager.Route route;

        private RouteInfo(MediaRouteManager.Route route) {
            this.route = route;
        }

        public static RouteInfo of(MediaRouteManager.Route route) {
            return route == null ? null : new RouteInfo(route);
        }

        public ProviderInfo getProvider() {
            return new ProviderInfo(route.getProvider());
        }

        public Bundle getExtras() {
            return route.getExtras();
        }

        public boolean isDefault() {
            return route.isDefault();
        }

        public boolean supportsControlAction(String category, String action) {
            return route.supportsControlRequest(category, action);
        }

        public List<IntentFilter> getControlFilters() {
            return route.getControlFilters();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RouteInfo && ((RouteInfo) o).route == route;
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
    private android.support.v4.media.session.MediaSessionCompat mediaSession;

    private MediaRouter(MediaRouteManager router) {
        this.router = router;
    }

    /**
     * Each call builds a new wrapper, whereas the support library hands back its shared router for
     * the context.
     */
    public static MediaRouter getInstance(Context context) {
        return new MediaRouter(MediaRouteManager.getInstance(context));
    }

    /**
     * Lists only providers that own at least one route, once per component name; the support
     * library also lists registered providers that have no routes.
     */
    public List<ProviderInfo> getProviders() {
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
        List<ComponentName> seen = new ArrayList<ComponentName>();
        for (MediaRouteManager.Route route : router.getRoutes()) {
            if (seen.contains(route.getProvider().getComponentName())) continue;
            seen.add(route.getProvider().getComponentName());
            providers.add(new ProviderInfo(route.getProvider()));
        }
        return providers;
    }

    /** Removes a provider and its routes. */
    public void removeProvider(Object provider) {
        ComponentName component = ((MediaRouteManager.Provider) provider).getComponentName();
        for (MediaRouteManager.Route route : router.getRoutes()) {
            if (route.getProvider().getComponentName().equals(component)) router.removeRoute(component, route.getId());
        }
    }

    /**
     * The session whose volume the selected route follows: while a remote route with a controller is
     * selected, the session's volume (keys, lock screen) goes to the device; null gives it back to the
     * device's own stream.
     */
    public void setMediaSessionCompat(Object session) {
        if (mediaSession != null && mediaSession != session) mediaSession.setPlaybackToLocal(android.media.AudioManager.STREAM_MUSIC);
        mediaSession = (android.support.v4.media.session.MediaSessionCompat) session;
        // Unlike the support library, which follows later route changes and the route's own volume
        // range, this binds only the route selected now, on a fixed 0 to 100 scale starting at 50:
        // adjusting up by 1 from 60 sets 65.
        MediaRouteManager.Route route = router.getSelectedRoute();
        if (mediaSession == null || route == null || route.getController() == null) return;
        final MediaRouteManager.RouteController controller = route.getController();
        mediaSession.setPlaybackToRemote(new android.support.v4.media.VolumeProviderCompat(android.support.v4.media.VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, 100, 50) {
            @Override
            public void onSetVolumeTo(final int volume) {
                setCurrentVolume(volume);
                new Thread(() -> {
                    try {
                        controller.setVolume(volume);
                    } catch (java.io.IOException e) {
                        android.util.Log.w("MediaRouter", "volume not set", e);
                    }
                }).start();
            }

            @Override
            public void onAdjustVolume(int direction) {
                onSetVolumeTo(Math.max(0, Math.min(100, getCurrentVolume() + direction * 5)));
            }
        });
    }
}
