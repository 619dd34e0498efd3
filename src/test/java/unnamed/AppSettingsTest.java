/*
 * Checks the app's settings on a fresh Robolectric app. It covers the values before anything is
 * written, premium options that are stored but read as off until the main SKU is bought, and cloud
 * accounts that count as linked only with their tokens. The Prefs cache is emptied before each
 * test, and again after writing, so reads come back through storage. Bought SKUs and linked
 * accounts are cleared afterwards so no test sees another's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.valreVel.cloudPlayer.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
    }

    @After
    public void tearDown() {
        BillingService.purchases.clear();
        AppSettings.unlinkAllAccounts(context);
    }

    @Test
    public void settingsStartAtTheUnpaidDefaultsAndReadBackWhatIsWritten() {
        assertEquals("albums", AppSettings.getDefaultScreen(context));
        assertEquals("light", AppSettings.getAppTheme(context));
        assertEquals(Integer.valueOf(R.style.MusicTheme_Light), AppSettings.getAppThemeResId(context));
        // every screen but videos; podcasts belong to the full version only
        assertEquals(new HashSet<>(Arrays.asList("albums", "artists", "playlists", "folders", "songs", "genres",
                "composers", "radio")), AppSettings.getEnabledScreens(context));
        assertFalse(AppSettings.isVideosEnabled(context));
        assertEquals(100, AppSettings.getStreamingCache(context));
        assertEquals(12, AppSettings.getPodcastRefreshInterval(context));
        assertTrue(AppSettings.isRespectAudioFocus(context));

        AppSettings.setDefaultScreen(context, "songs");
        AppSettings.setAppTheme(context, "black");
        // A set holding videos makes isVideosEnabled return true below.
        AppSettings.setEnabledScreens(context, new HashSet<>(Arrays.asList("songs", "videos")));
        AppSettings.setStreamingCache(context, 250);
        // Emptying the cache here makes the reads below come from what was stored.
        Prefs.cache.clear();

        assertEquals("songs", AppSettings.getDefaultScreen(context));
        assertTrue(AppSettings.isDarkTheme(context));
        assertEquals(Integer.valueOf(R.style.MusicTheme_Black), AppSettings.getAppThemeResId(context));
        assertTrue(AppSettings.isVideosEnabled(context));
        assertEquals(250, AppSettings.getStreamingCache(context));
    }

    @Test
    public void premiumSettingsAreKeptButStayOffUntilPaid() {
        AppSettings.setGaplessPlayback(context, true);
        AppSettings.setFlatGrid(context, true);
        AppSettings.setLockPlayer(context, true);
        // The setters above stored true, yet each getter reads false without the purchase.
        assertFalse(AppSettings.isGaplessPlayback(context));
        assertFalse(AppSettings.isFlatGridEnabled(context));
        assertFalse(AppSettings.isLockPlayerEnabled(context));
        // without the equalizer the stored config is not used: a fresh default, equalizer off
        assertFalse(AppSettings.setEqEnabled(context, false));
        assertFalse(AppSettings.isEqEnabled(context));

        BillingService.purchases.add(PremiumUtils.mainSku);
        // No setter runs again: the values kept earlier take effect once the SKU is in purchases.
        assertTrue(AppSettings.isGaplessPlayback(context));
        assertTrue(AppSettings.isFlatGridEnabled(context));
        assertTrue(AppSettings.isLockPlayerEnabled(context));
    }

    @Test
    public void aCloudAccountIsStoredOnlyWithItsTokenAndGoesWhenUnlinked() {
        CloudAccount noToken = new CloudAccount(CloudAccount.TYPE_DROPBOX, "dbid:1");
        AppSettings.storeAccount(context, noToken);
        // An account stored without a token does not count as linked.
        assertFalse(AppSettings.isDropboxLinked(context));

        AppSettings.storeDropboxToken(context, "dbid:1", "token-1");
        assertTrue(AppSettings.isDropboxLinked(context));
        assertNotNull(AppSettings.getDropboxAccount(context));

        // A refresh token alone is refused and links nothing; once an access token and expiry are
        // added, the intent is accepted.
        assertFalse(AppSettings.handleOneDriveAuthIntent(context, new Intent().putExtra("refresh_token", "r")));
        assertFalse(AppSettings.isOneDriveLinked(context));
        assertTrue(AppSettings.handleOneDriveAuthIntent(context, new Intent()
                .putExtra("refresh_token", "r").putExtra("access_token", "a").putExtra("expires", 5L)));
        assertTrue(AppSettings.isOneDriveLinked(context));
        assertNotNull(AppSettings.getOneDriveAccount(context));

        AppSettings.unlinkDropbox(context);
        assertFalse(AppSettings.isDropboxLinked(context));
        assertNull(AppSettings.getDropboxAccount(context));
        // OneDrive is still linked, so a cloud link remains until it too is removed.
        assertTrue(AppSettings.isCloudLinked(context));
        AppSettings.unlinkOneDrive(context);
        assertFalse(AppSettings.isCloudLinked(context));
    }
}
