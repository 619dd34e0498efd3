// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served), under the name the
// screens use. One router per process: route provider services publish their routes into it, the
// route button lists them and selects one, and listeners (the player) hear of the selection. The
// local route, published by LocalRouteProviderService, is the default and is selected when nothing
// else is. As the system's router finds Play services' Cast provider, this one starts its stand-in,
// and has it probe its devices again on each discovery request (the route button's list asks for
// one, as the support library's route chooser scans). A route left for another hears onUnselect,
// then onRelease on its controller, as the support library's router tells the provider.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouteManager {
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    /** The service that publishes a group of routes. */
    public static final class Provider {
        private final ComponentName componentName;

        public Provider(ComponentName componentName) {
            this.componentName = componentName;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public String getPackageName() {
            return componentName.getPackageName();
        }
    }

    /** A published route: its control filters tell which categories and actions it takes. */
    public static final class Route {
        private final Provider provider;
        private final String id;
        private final String name;
        private final List<IntentFilter> controlFilters;
        private final Bundle extras;
        private final RouteController controller;

        public Route(Provider provider, String id, String name, List<IntentFilter> controlFilters, Bundle extras, RouteController controller) {
            this.provider = provider;
            this.id = id;
            this.name = name;
            this.controlFilters = controlFilters;
            this.extras = extras;
            this.controller = controller;
        }

        /** The provider's end of the route, which carries remote playback requests to the device. */
        public RouteController getController() {
            return controller;
        }

        public Provider getProvider() {
            return provider;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public List<IntentFilter> getControlFilters() {
            return controlFilters;
        }

        public boolean isDefault() {
            return provider.getComponentName().getClassName().equals(LocalRouteProviderService.class.getName());
        }

        public boolean supportsControlCategory(String category) {
            for (IntentFilter filter : controlFilters) {
                if (filter.hasCategory(category)) return true;
            }
            return false;
        }

        public boolean supportsControlRequest(String category, String action) {
            for (IntentFilter filter : controlFilters) {
                if (filter.hasCategory(category) && filter.hasAction(action)) return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * What a provider does with the remote playback requests (the media control intents) sent to its
     * route. Each call talks to the device and throws when it can't be reached or refuses.
     */
    public interface RouteController {
        /** Opens a session on the device (START_SESSION with its extras); most devices need none. */
        default void startSession(Bundle extras) throws java.io.IOException {
        }

        /** Starts the item at the position; the device fetches it from the URI. */
        void play(android.net.Uri uri, String mimeType, long positionMs) throws java.io.IOException;

        void seek(long positionMs) throws java.io.IOException;

        void pause() throws java.io.IOException;

        void resume() throws java.io.IOException;

        void stop() throws java.io.IOException;

        /** Sets the device's volume, 0 to 100. */
        void setVolume(int volume) throws java.io.IOException;

        /** The item's state (the MediaItemStatus values: 1 playing, 2 paused, 4 finished ...) and position. */
        long[] getStatus() throws java.io.IOException;

        /** The route is no longer selected (an UNSELECT_REASON_ value). */
        default void onUnselect(int reason) throws java.io.IOException {
        }

        /** The controller is no longer used. */
        default void onRelease() {
        }
    }

    /** Hears of the route selection and of routes coming and going. */
    public interface Listener {
        void onRouteSelected(Route route);

        void onRouteUnselected(Route route, int reason);

        void onRoutesChanged();
    }

    private static MediaRouteManager instance;
    private static Context application;

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Route selectedRoute;

    public static synchronized MediaRouteManager getInstance(Context context) {
        if (instance == null || application != context.getApplicationContext()) {
            instance = new MediaRouteManager();
            application = context.getApplicationContext();
            LocalRouteProviderService.register(application);
            instance.requestDiscovery();
        }
        return instance;
    }

    /** A discovery request: the providers that search on request (the Cast provider) look again. */
    public void requestDiscovery() {
        com.google.android.gms.cast.media.CastMediaRouteProviderService.register(this);
    }

    public List<Route> getRoutes() {
        return new ArrayList<>(routes);
    }

    public synchronized Route getDefaultRoute() {
        for (Route route : routes) {
            if (route.isDefault()) return route;
        }
        return null;
    }

    public synchronized Route getSelectedRoute() {
        return selectedRoute != null ? selectedRoute : getDefaultRoute();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Publishes a route, replacing one of the same provider and id. */
    public void publishRoute(Route route) {
        synchronized (this) {
            Route old = findRoute(route.getProvider().getComponentName(), route.getId());
            if (old != null) routes.remove(old);
            routes.add(route);
            if (old != null && old == selectedRoute) selectedRoute = route;
        }
        for (Listener listener : listeners) listener.onRoutesChanged();
    }

    /** Withdraws a route; when it was the selected one, the router falls back to the default. */
    public void removeRoute(ComponentName provider, String id) {
        Route removed;
        boolean wasSelected;
        synchronized (this) {
            removed = findRoute(provider, id);
            if (removed == null) return;
            routes.remove(removed);
            wasSelected = removed == selectedRoute;
        }
        if (wasSelected) unselectRoute(UNSELECT_REASON_DISCONNECTED);
        for (Listener listener : listeners) listener.onRoutesChanged();
    }

    public void selectRoute(Route route) {
        Route old;
        synchronized (this) {
            old = getSelectedRoute();
            if (old == route) return;
            selectedRoute = route;
        }
        if (old != null) for (Listener listener : listeners) listener.onRouteUnselected(old, UNSELECT_REASON_ROUTE_CHANGED);
        for (Listener listener : listeners) listener.onRouteSelected(route);
        if (old != null) release(old, UNSELECT_REASON_ROUTE_CHANGED);
    }

    /** Leaves the selected route for the default (local) route. */
    public void unselectRoute(int reason) {
        Route old;
        Route local;
        synchronized (this) {
            old = getSelectedRoute();
            local = getDefaultRoute();
            if (old == null || old == local) return;
            selectedRoute = null;
        }
        for (Listener listener : listeners) listener.onRouteUnselected(old, reason);
        if (local != null) for (Listener listener : listeners) listener.onRouteSelected(local);
        release(old, reason);
    }

    /**
     * Tells the controller of the route left that it is unselected, then released, on a thread of its
     * own as the provider's end runs apart from the app; after the listeners, which drop the route's
     * item first, so the device's stop isn't taken for the item's end.
     */
    private static void release(Route old, final int reason) {
        final RouteController controller = old.getController();
        if (controller == null) return;
        new Thread(() -> {
            try {
                controller.onUnselect(reason);
            } catch (java.io.IOException e) {
                android.util.Log.w("MediaRouter", "route not stopped", e);
            }
            controller.onRelease();
        }, "MediaRouter").start();
    }

    private Route findRoute(ComponentName provider, String id) {
        for (Route route : routes) {
            if (route.getProvider().getComponentName().equals(provider) && route.getId().equals(id)) return route;
        }
        return null;
    }
}
