/*
 * Checks that podcast subscriptions are mirrored to the user's Firestore collection only while a
 * premium pass is held. setUp starts a local feed server and signs in a fixed user by setting
 * FirebaseAuth's currentUser field through reflection. tearDown clears purchases and signs out.
 * cloudFeeds reads users/listener/podcasts after running pending main-looper work, so writes
 * posted there are counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.podcast.server.PodcastServer;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.podcast.PodcastUpdateServiceTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Podcast cloud sync through the Firestore stand-in, behind the premium pass. */
@RunWith(RobolectricTestRunner.class)
public class PodcastCloudSyncTest {
    private Context context;
    private PodcastServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
        // Purchases are static, so they are cleared both before and after each test.
        BillingService.purchases.clear();
        server = new PodcastServer(0);
        // Sets the signed-in user directly by reflection, so no sign-in flow runs; the uid
        // listener matches the document path cloudFeeds reads.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), new FirebaseUser("listener"));
    }

    @After
    public void tearDown() {
        server.stop();
        BillingService.purchases.clear();
        FirebaseAuth.getInstance().signOut();
    }

    private List<String> cloudFeeds() throws Exception {
        // Tasks queued on the main thread run first, so pending writes land before the read;
        // getResult is then taken without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        QuerySnapshot snapshot = FirebaseFirestore.getInstance().collection("users").document("listener").collection("podcasts").get().getResult();
        List<String> feeds = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot.getDocuments()) feeds.add(doc.getString("feed_url"));
        return feeds;
    }

    @Test
    public void subscriptionsReachTheCloudOnlyWithThePremiumPass() throws Exception {
        String free = server.putFeed("free", PodcastUpdateServiceTest.feed("Free", "Host", "http://127.0.0.1:1/a.png", "a"));
        PodcastUpdateService.subscribe(context, free);
        // Without the pass, subscribing writes nothing to the cloud.
        assertEquals(new ArrayList<String>(), cloudFeeds());

        BillingService.purchases.add("premium_pass");
        String paid = server.putFeed("paid", PodcastUpdateServiceTest.feed("Paid", "Host", "http://127.0.0.1:1/a.png", "b"));
        // With premium_pass held, only the new feed is written; the free feed subscribed earlier
        // does not appear.
        PodcastUpdateService.subscribe(context, paid);
        List<String> expected = new ArrayList<>();
        expected.add(paid);
        assertEquals(expected, cloudFeeds());

        // Unsubscribing removes the feed's document from the collection.
        PodcastUpdateService.unsubscribe(context, paid);
        assertEquals(new ArrayList<String>(), cloudFeeds());
    }
}
