/*
 * Checks the preference helper against the .cloudPlayer shared preferences file: writes reach the
 * file, reads go through Prefs.cache, removal falls back to the default, and a stored value of the
 * wrong type is dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private Context context;
    private SharedPreferences file;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cache is static, so each test starts from an empty one.
        Prefs.cache.clear();
        file = context.getSharedPreferences(".cloudPlayer", 0);
    }

    @Test
    public void settingsAreWrittenToTheAppsFileAndReadBackThroughTheCache() {
        Prefs.putString(context, "DefaultScreen", "songs");
        assertEquals("songs", file.getString("DefaultScreen", null));
        // Clearing the cache forces the next read to come from the file.
        Prefs.cache.clear();
        assertEquals("songs", Prefs.getCachedString(context, "DefaultScreen", "albums"));

        Prefs.removeKeys(context, new String[] {"DefaultScreen"});
        assertFalse(file.contains("DefaultScreen"));
        assertEquals("albums", Prefs.getCachedString(context, "DefaultScreen", "albums"));
    }

    @Test
    public void aValueOfAnotherTypeIsDroppedAndTheDefaultReturned() {
        // A string stored under a key that is read as an int: the default 100 is returned, and the
        // string is removed from the file.
        Prefs.putString(context, "StreamingCache", "big");
        assertEquals(100, Prefs.getInt(context, "StreamingCache", 100));
        assertNull(file.getString("StreamingCache", null));
    }
}
