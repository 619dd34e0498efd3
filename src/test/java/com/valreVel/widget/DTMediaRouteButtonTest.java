/*
 * Tests the route picker button and MediaRouteManager together. A helper publishes one
 * remote-playback route. Each test then picks it from the button's AlertDialog, using its index in
 * router.getRoutes(), or selects and removes it directly. The selection is checked on the router
 * itself and through MediaRouter.RouteInfo, which wraps the router's routes for the player. One
 * test reaches the button through SongsActivity's toolbar menu, and another removes the selected
 * route and expects the local route to take over.
 */
package com.valreVel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.valreVel.cloudPlayer.R;
import com.valreVel.cloudPlayer.SongsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import unnamed.LocalRouteProviderService;
import unnamed.MediaRouteManager;
import unnamed.MediaRouter;

@RunWith(RobolectricTestRunner.class)
public class DTMediaRouteButtonTest {

    /**
     * Builds a route with id "renderer" and name "Living room" whose single filter is the PLAY
     * action with the REMOTE_PLAYBACK category, owned by a provider named by component, publishes
     * it and returns it so tests can find its list index and compare selections.
     */
    private MediaRouteManager.Route publishRemoteRoute(Context context, MediaRouteManager router) {
        IntentFilter filter = new IntentFilter("android.media.intent.action.PLAY");
        filter.addCategory("android.media.intent.category.REMOTE_PLAYBACK");
        MediaRouteManager.Provider provider = new MediaRouteManager.Provider(new ComponentName(context, "unnamed.DlnaRouteProviderService"));
        MediaRouteManager.Route route = new MediaRouteManager.Route(provider, "renderer", "Living room", Collections.singletonList(filter), new Bundle(), null);
        router.publishRoute(route);
        return route;
    }

    /** The button lists the local route and a published one; picking one selects it. */
    @Test
    public void listsRoutesAndSelectsTheChosenOne() {
        Context context = RuntimeEnvironment.getApplication();
        MediaRouteManager router = MediaRouteManager.getInstance(context);
        MediaRouteManager.Route remote = publishRemoteRoute(context, router);
        // The default route is selected before any click, so the later assertion shows that the
        // dialog pick changed the selection.
        assertTrue(router.getSelectedRoute().isDefault());

        DTMediaRouteButton button = new DTMediaRouteButton(context);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // A count of 2 means the dialog holds exactly the local route and the published one.
        assertEquals(2, list.getAdapter().getCount());
        // The clicked position is taken from router.getRoutes(), so this test relies on the dialog
        // listing routes in the router's own order.
        list.performItemClick(null, router.getRoutes().indexOf(remote), 0);

        assertEquals(remote, router.getSelectedRoute());
        // the player's view of the router sees the same selection
        assertFalse(MediaRouter.RouteInfo.of(router.getSelectedRoute()).isDefault());
        // The provider's component name survives the conversion into RouteInfo, so both views
        // agree on who owns the route.
        assertEquals(new ComponentName(context, "unnamed.DlnaRouteProviderService"), MediaRouter.RouteInfo.of(remote).getProvider().getComponentName());
    }

    /** A list screen's action bar shows the button, which picks among the screen's routes. */
    @Test
    public void aListScreensActionBarShowsTheButtonForItsRoutes() {
        SongsActivity screen = Robolectric.buildActivity(SongsActivity.class).setup().get();
        MediaRouteManager router = MediaRouteManager.getInstance(screen);
        // The route is published only after the screen is set up, yet the dialog still lists it,
        // so the button's choices reflect the router's routes when it is clicked.
        MediaRouteManager.Route remote = publishRemoteRoute(screen, router);
        // setup() takes the activity through create, start and resume, so the toolbar's menu and
        // the action view of its action_route item exist by now.
        DTMediaRouteButton button = (DTMediaRouteButton) ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.action_route).getActionView();
        // isShown is true only if the button and all its ancestors are visible and attached to a
        // window.
        assertTrue("on the bar", button.isShown());

        button.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, router.getRoutes().indexOf(remote), 0);
        assertEquals(remote, router.getSelectedRoute());
    }

    /** A selected route that disappears hands over to the local route. */
    @Test
    public void removedRouteFallsBackToLocal() {
        Context context = RuntimeEnvironment.getApplication();
        MediaRouteManager router = MediaRouteManager.getInstance(context);
        MediaRouteManager.Route remote = publishRemoteRoute(context, router);
        router.selectRoute(remote);
        // Removal goes by provider component and route id, not by the route object.
        router.removeRoute(remote.getProvider().getComponentName(), remote.getId());

        // After removal the selection is a route of LocalRouteProviderService that supports
        // LIVE_AUDIO, and it is the only route left.
        assertEquals(new ComponentName(context, LocalRouteProviderService.class), router.getSelectedRoute().getProvider().getComponentName());
        assertTrue(router.getSelectedRoute().supportsControlCategory("android.media.intent.category.LIVE_AUDIO"));
        assertEquals(1, router.getRoutes().size());
    }
}
