/*
 * Tests RadioTimeHelper against a local RadioDirectoryServer whose URL is stored in prefs under
 * the helper's directory setting key, so browsing and tuning reach that server. setUp adds four
 * stations in three categories. The tests browse categories and tune stations through chains of
 * playlists to a stream URL. They also set favourites through heart ratings, which live in prefs,
 * are announced by a local broadcast and, for a signed-in user with a purchase, are also written
 * to Firestore. tearDown stops the server and clears the static purchase set and the signed-in
 * user, which outlive a single test.
 */
package com.valreVel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import radio.directory.RadioDirectoryServer;
import unnamed.BillingService;
import unnamed.MediaEntity;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class RadioTimeHelperTest {
    /** The setting key of the directory: "Url:" and the helper's hidden base URL, as it stands in the code. */
    private static final String DIRECTORY_SETTING = "Url:aHR0cDovL29wbWwucmFkaW90aW1lLmNvbQ==";

    private Context context;
    private RadioDirectoryServer directory;
    private RadioDirectoryServer.Station jazz;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The process-wide prefs cache is cleared first, so this test's directory URL is read
        // instead of an earlier test's cached value.
        Prefs.cache.clear();
        directory = new RadioDirectoryServer();
        Prefs.putString(context, DIRECTORY_SETTING, directory.url());
        // Jazz FM gets a slogan, genre and frequency, and later tests check these in browse rows
        // and tuned metadata.
        jazz = directory.addStation("music", "s100", "Jazz FM");
        jazz.slogan = "All jazz, all day";
        jazz.genre = "Jazz";
        jazz.frequency = "101.1";
        directory.addStation("music", "s200", "Rock Radio").genre = "Rock";
        directory.addStation("local", "s300", "City Talk");
        // A podcast-category station exists so that leaving podcast categories out of the top
        // level can be checked.
        directory.addStation("podcast", "p1", "A Show");
    }

    @After
    public void tearDown() throws Exception {
        directory.stop();
        purchases().clear();
        setSignedInUser(null);
    }

    /** The billing stand-in's purchases of this install; only tests add one. */
    @SuppressWarnings("unchecked")
    private static Set<String> purchases() throws Exception {
        // The field is static, so it is read with a null instance, and the returned set is the
        // live one that tests add to and clear.
        Field field = BillingService.class.getDeclaredField("purchases");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    public static void setSignedInUser(FirebaseUser user) throws Exception {
        // Writes FirebaseAuth's current user directly, with no sign-in flow; null signs the user
        // out.
        Field field = FirebaseAuth.class.getDeclaredField("currentUser");
        field.setAccessible(true);
        field.set(FirebaseAuth.getInstance(), user);
    }

    private static List<String> texts(List<RadioTimeHelper.BrowseItem> items) {
        List<String> texts = new ArrayList<>();
        for (RadioTimeHelper.BrowseItem item : items)
            texts.add(item.text);
        return texts;
    }

    @Test
    public void browsesTheDirectoryByCategory() throws Exception {
        // A null URL asks for the top level.
        List<RadioTimeHelper.BrowseItem> top = RadioTimeHelper.browseStations(context, null);
        // Podcast categories are left out at the top level.
        assertEquals(List.of("Music", "Local"), texts(top));
        // Category rows are not audio; only station rows are.
        assertFalse(top.get(0).isAudio());

        // Each item's URL is what is passed in to browse the next level down.
        List<RadioTimeHelper.BrowseItem> music = RadioTimeHelper.browseStations(context, top.get(0).URL);
        // A group comes as its header row, then its stations.
        assertEquals(List.of("Stations", "Jazz FM", "Rock Radio"), texts(music));
        assertTrue(music.get(0).isHeader);
        assertTrue(music.get(1).isAudio());
        assertEquals("s100", music.get(1).guide_id);
        assertEquals("All jazz, all day", music.get(1).getSubtext());
        // No format is set on Jazz FM in setUp, so this text is what the directory server gives
        // for that station.
        assertEquals("128 mp3", music.get(1).getFormat());
    }

    private MediaEntity tune(String stationId) {
        // The context is set on the queue before it is asked for its current item.
        RadioTimeHelper.RadioPlayQueue queue = new RadioTimeHelper.RadioPlayQueue(stationId);
        queue.setContext(context);
        return queue.getCurrentItem();
    }

    @Test
    public void tunesAStationThroughItsPlaylistsToTheStream() throws Exception {
        // Two playlist hops lie between the station and its stream.
        jazz.playlistHops = 2;

        MediaEntity item = tune("s100");
        MediaMetadataCompat metadata = item.getMetadata();
        assertEquals("RadioTime:s100", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        // The title joins the frequency and the station name with " | ".
        assertEquals("101.1 | Jazz FM", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The player asks the item for its address: the stream at the end of the two playlists.
        Uri stream = item.getUri().first;
        assertEquals(directory.url() + "/stream/s100", stream.toString());
        // Fetching the stream proves the resolved URL is really served as audio/mpeg.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(stream.toString()).build()).execute()) {
            assertEquals("audio/mpeg", response.header("Content-Type"));
        }
    }

    @Test
    public void tuneFollowsAtMostThreePlaylistsOfEitherKind() throws Exception {
        RadioDirectoryServer.Station m3u = directory.addStation("music", "s400", "Three Lists");
        m3u.playlistHops = 3;
        m3u.playlistKind = "m3u";
        // Three m3u hops still end at the stream.
        assertEquals(directory.url() + "/stream/s400", tune("s400").getUri().first.toString());

        directory.addStation("music", "s500", "Four Lists").playlistHops = 4;
        // The fourth playlist is handed on as it stands.
        assertEquals(directory.url() + "/playlist/s500/4.pls", tune("s500").getUri().first.toString());
    }

    @Test
    public void aStationWithoutStreamOrDescriptionGivesNothingToPlay() throws Exception {
        // The station is listed but not playable.
        directory.addStation("music", "s600", "Gone FM").playable = false;
        MediaEntity gone = tune("s600");
        assertEquals("Gone FM", gone.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The item keeps its metadata but has no address.
        assertNull(gone.getUri());
        // An id the directory does not know gives no item.
        assertNull(tune("s999"));
    }

    @Test
    public void favouritesAreAddedListedAndRemovedInPrefs() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // Counts each favourites-changed broadcast sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.valreVel.action.RADIO_FAVORITES_CHANGED"));
        RadioTimeHelper.RadioMediaDomain domain = new RadioTimeHelper.RadioMediaDomain(context);
        assertFalse(RadioTimeHelper.hasFavorites(context));
        // Before any rating is set, Rock Radio's user rating carries no heart.
        assertFalse(domain.getItem("s200").getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());

        assertTrue(domain.setRating("s200", RatingCompat.newHeartRating(true)));
        assertTrue(domain.setRating("s100", RatingCompat.newHeartRating(true)));
        // Only hearts are favourites.
        assertFalse(domain.setRating("s300", RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, 5)));
        // Local broadcasts are delivered on the main looper, so it is idled before counting: two
        // hearts give two broadcasts, and the refused star gives none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts.size());
        assertTrue(domain.getItem("s200").getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());

        // The top level starts with the favourites, which list the stations by name.
        List<RadioTimeHelper.BrowseItem> top = RadioTimeHelper.browseStations(context, null);
        assertEquals("Favorites", top.get(0).text);
        List<RadioTimeHelper.BrowseItem> favourites = RadioTimeHelper.browseStations(context, top.get(0).URL);
        // Favourites are listed by station name, Jazz FM first, although Rock Radio was hearted
        // first.
        assertEquals(List.of("Jazz FM", "Rock Radio"), texts(favourites));
        assertTrue(favourites.get(0).isAudio());

        domain.setRating("s100", RatingCompat.newHeartRating(false));
        domain.setRating("s200", RatingCompat.newHeartRating(false));
        assertEquals(Collections.emptySet(), RadioTimeHelper.getFavorites(context));
        // Once no favourites are left, browsing the favourites URL gives an empty list and the top
        // level starts with Music again.
        assertTrue(RadioTimeHelper.browseStations(context, "RadioFavorites").isEmpty());
        assertEquals("Music", RadioTimeHelper.browseStations(context, null).get(0).text);
    }

    @Test
    public void favouritesOfAPaidUserAreAlsoKeptInTheCloud() throws Exception {
        // The user id listener1 decides the Firestore path users/listener1/stations/s100 checked
        // below.
        setSignedInUser(new FirebaseUser("listener1"));
        DocumentReference cloudJazz = FirebaseFirestore.getInstance().collection("users").document("listener1")
                .collection("stations").document("s100");
        RadioTimeHelper.RadioMediaDomain domain = new RadioTimeHelper.RadioMediaDomain(context);

        // Unpaid: the favourite stays on this device.
        domain.setRating("s100", RatingCompat.newHeartRating(true));
        // Without a purchase, the heart is stored only on the device and no cloud document exists.
        assertFalse(cloudJazz.get().getResult().exists());

        // Adding a purchase id to the static set makes the user paying. The same heart is set
        // again so the cloud write happens.
        purchases().add("twist_pass_monthly");
        domain.setRating("s100", RatingCompat.newHeartRating(true));
        assertEquals(Boolean.TRUE, cloudJazz.get().getResult().getData().get("favorite"));
        domain.setRating("s100", RatingCompat.newHeartRating(false));
        // Taking the heart away deletes the cloud document and drops the local favourite.
        assertFalse(cloudJazz.get().getResult().exists());
        assertFalse(RadioTimeHelper.getFavorites(context).contains("s100"));
    }
}
