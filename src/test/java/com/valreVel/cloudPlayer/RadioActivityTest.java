/*
 * Drives the radio screen against a local directory server whose address is written into the
 * setting the screen reads, seeded with two music stations and one talk station. start() keeps the
 * activity's controller so tearDown can close it, and rows() polls the background-loaded list
 * until it holds the expected count. The tests cover browsing a category, the location request
 * before local stations, search, interstitial timing, playback and favourites through the player
 * service, and cloud favourites for a signed-in paid user. Purchases sit in a static set reached
 * by reflection; tearDown empties it and clears the signed-in user so neither leaks into the next
 * test.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valreVel.helpers.RadioTimeHelperTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import radio.directory.RadioDirectoryServer;
import unnamed.BillingService;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {
    /** The setting key of the directory: "Url:" and the helper's hidden base URL, as it stands in the code. */
    private static final String DIRECTORY_SETTING = "Url:aHR0cDovL29wbWwucmFkaW90aW1lLmNvbQ==";
    /**
     * One day in milliseconds: 24 × 60 × 60 = 86,400, times 1000L gives 86,400,000 as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context context;
    private RadioDirectoryServer directory;
    private ActivityController<RadioActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The prefs cache is static, so it is cleared before the directory setting below is
        // written into it.
        Prefs.cache.clear();
        // storage granted before: the screen's start asks for no permission of its own (one request at a time)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        directory = new RadioDirectoryServer();
        // Points the screen's directory lookups at the local server.
        Prefs.putString(context, DIRECTORY_SETTING, directory.url());
        directory.addStation("music", "s100", "Jazz FM").slogan = "All jazz, all day";
        directory.addStation("music", "s200", "Rock Radio");
        directory.addStation("talk", "s300", "City Talk");
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test fails before building any screen; otherwise the last screen built is
        // taken through pause, stop and destroy.
        if (controller != null)
            controller.pause().stop().destroy();
        directory.stop();
        // Static state: the purchases and the signed-in user would otherwise carry over into the
        // next test.
        purchases().clear();
        RadioTimeHelperTest.setSignedInUser(null);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> purchases() throws Exception {
        Field field = BillingService.class.getDeclaredField("purchases");
        field.setAccessible(true);
        // get(null) works only because the field is static; a renamed field makes getDeclaredField
        // throw.
        return (Set<String>) field.get(null);
    }

    private RadioActivity start() {
        // Kept in the field so tearDown can destroy this activity and a test can restart the
        // screen.
        controller = Robolectric.buildActivity(RadioActivity.class).setup();
        return controller.get();
    }

    /** The rows of the list on show, once it has loaded as many as expected. */
    private static List<TextView> rows(RadioActivity activity, int expected) throws Exception {
        // the list loads on a background thread: a deadline, not a count of polls, on a busy machine
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; ) {
            // Idling first lets results posted from the loading thread reach the adapter before
            // the count is read.
            shadowOf(Looper.getMainLooper()).idle();
            View view = activity.currentFragment().getView();
            RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.list);
            // The count must match exactly, so a list still partly loaded is not taken; the
            // fragment's view is null before it is created.
            if (list != null && list.getAdapter().getItemCount() == expected) {
                // Children exist only after measure and layout; only rows laid out within this
                // 1080 by 4000 area are collected.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                List<TextView> rows = new ArrayList<>();
                for (int row = 0; row < list.getChildCount(); row++)
                    rows.add((TextView) list.getChildAt(row).findViewById(R.id.line1));
                return rows;
            }
            Thread.sleep(20);
        }
        // Reached after 20 seconds without the expected count.
        throw new AssertionError("the list did not load " + expected + " rows");
    }

    private static List<String> texts(List<TextView> rows) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows)
            texts.add(row.getText().toString());
        return texts;
    }

    @Test
    public void theScreenListsTheDirectoryAndOpensACategory() throws Exception {
        RadioActivity activity = start();
        List<TextView> top = rows(activity, 2);
        // The two categories seeded in setUp, in order.
        assertEquals(List.of("Music", "Talk"), texts(top));

        ((View) top.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A category's list begins with a "Stations" row, so two stations make three rows; opening
        // it pushes one back-stack entry and sets the title.
        assertEquals(List.of("Stations", "Jazz FM", "Rock Radio"), texts(rows(activity, 3)));
        assertEquals("Music", activity.getTitle().toString());
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theLocalStationsAskForTheLocationFirstAndOpenWhateverTheAnswer() throws Exception {
        // A third category whose row comes last of the three at the top.
        directory.addStation("local", "s400", "Town FM");
        RadioActivity activity = start();
        List<TextView> top = rows(activity, 3);
        ((View) top.get(2).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x10fd, request.requestCode);
        // Nothing is opened while the permission request is pending.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        // Two results, one per requested permission, both denied; the category must open anyway.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Stations", "Town FM"), texts(rows(activity, 2)));
    }

    @Test
    public void aSearchFromTheScreenListsTheStationsFound() throws Exception {
        RadioActivity activity = start();
        rows(activity, 2);
        // True tells the search view the query was handled.
        assertTrue(activity.onQueryTextSubmit("talk"));
        assertEquals(List.of("City Talk"), texts(rows(activity, 1)));
    }

    @Test
    public void anUnpaidUserGetsTheInterstitialOnceADayAfterPlaying() throws Exception {
        // The first start only notes the time: no ad on the first day.
        RadioActivity activity = start();
        long firstStart = Prefs.getCachedLong(context, "RadioLastInterstialAd", 0);
        // The first start writes the current time under this key, so any positive value shows it
        // ran.
        assertTrue(firstStart > 0);
        controller.pause().stop().destroy();

        // A day later the ad is loaded, and shown after a station plays.
        Prefs.putLong(context, "RadioLastInterstialAd", firstStart - DAY - 1);
        activity = start();
        List<TextView> top = rows(activity, 2);
        ((View) top.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> stations = rows(activity, 3);
        ((View) stations.get(1).getParent()).performClick();
        // Playing a station renews the stamp, so it climbs back to at least the first start's
        // value, which the back-dated one was below.
        assertTrue(Prefs.getCachedLong(context, "RadioLastInterstialAd", 0) >= firstStart);
    }

    @Test
    public void aTappedStationPlaysOnThePlayerServiceItsHeartKeepsItAndOneWithoutStreamIsAnError() throws Exception {
        // With playable false, the directory gives this station no stream.
        directory.addStation("music", "s400", "Gone FM").playable = false;
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class).create();
        // Hands this service's binder to any bindService call for it, so the activity talks to
        // this very instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AudioPlayerService.class), player.get().onBind(new Intent()));
        try {
            RadioActivity activity = start();
            ((View) rows(activity, 2).get(0).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A client on the service's session reads the playback state as any controller would.
            MediaControllerCompat session = new MediaControllerCompat(context, player.get().getSessionToken());
            for (String station : List.of("Jazz FM", "Gone FM")) {
                // Four rows: the header plus the three music stations.
                for (TextView row : rows(activity, 4))
                    if (row.getText().toString().equals(station))
                        ((View) row.getParent()).performClick();
                AudioPlayerServiceTest.settle();
                assertEquals(station, player.get().getPlayQueue().getCurrentItem().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                // the player got the station's stream from the directory, or reports that it has none
                assertEquals(station.equals("Jazz FM") ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_ERROR,
                        session.getPlaybackState().getState());
                if (station.equals("Jazz FM")) {
                    // the player's heart button keeps the station as a favourite
                    player.get().onStartCommand(new Intent(context, AudioPlayerService.class).setAction("com.valreVel.player.toggle_favorite"), 0, 1);
                    AudioPlayerServiceTest.settle();
                    assertEquals(java.util.Set.of("s100"), com.valreVel.helpers.RadioTimeHelper.getFavorites(context));
                    // pressed again, it takes the station out of the favourites
                    player.get().onStartCommand(new Intent(context, AudioPlayerService.class).setAction("com.valreVel.player.toggle_favorite"), 0, 2);
                    AudioPlayerServiceTest.settle();
                    assertEquals(java.util.Set.of(), com.valreVel.helpers.RadioTimeHelper.getFavorites(context));
                }
            }
        } finally {
            // In finally so the player and its route searches stop even when an assertion fails.
            player.destroy();
            AudioPlayerServiceTest.stopRouteSearches();
        }
    }

    @Test
    public void aPaidUserGetsNoInterstitial() throws Exception {
        // With this purchase the screen records no interstitial time, so the cached value stays at
        // its default 0.
        purchases().add("premium");
        start();
        assertEquals(0, Prefs.getCachedLong(context, "RadioLastInterstialAd", 0));
    }

    @Test
    public void aPaidSignedInUsersFavouritesComeBackFromTheCloudToTheScreenOpenedFromTheDrawer() throws Exception {
        // A subscription product rather than "premium", which this test also expects to count as
        // paid.
        purchases().add("twist_pass_monthly");
        RadioTimeHelperTest.setSignedInUser(new FirebaseUser("listener2"));
        // The document is written before any screen opens, so the favourites must be read when the
        // radio screen loads.
        DocumentReference rock = FirebaseFirestore.getInstance().collection("users").document("listener2")
                .collection("stations").document("s200");
        rock.set(java.util.Map.<String, Object>of("favorite", true));
        try {
            SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
            ((NavigationView) songs.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
            Intent next = shadowOf(songs).getNextStartedActivity();
            assertNotNull("in the manifest", songs.getPackageManager().resolveActivity(next, 0));
            controller = Robolectric.buildActivity(RadioActivity.class, next).setup();
            List<TextView> top = rows(controller.get(), 3);
            // The Favorites row comes first only because this user has a stored favourite.
            assertEquals(List.of("Favorites", "Music", "Talk"), texts(top));
            ((View) top.get(0).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("Rock Radio"), texts(rows(controller.get(), 1)));
        } finally {
            // Deleted in finally so the document does not leak into other tests.
            rock.delete();
        }
    }
}
