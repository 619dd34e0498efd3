/*
 * Checks settings sync with cloud storage for a signed-in user. A setting leaves the device only
 * while the monthly pass is bought, and a sign-in uploads the stored settings and broadcasts them
 * locally. A change made in the remote document comes back into prefs until sign-out, and
 * unlinking one Dropbox account removes only its own entry. Each cloud read comes straight after
 * the call it depends on, so the tests rely on those calls having completed by then; the main
 * looper is idled wherever the app posts its sync work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsSyncTest {
    @After
    public void tearDown() {
        // Clears the bought pass and the signed-in user so neither carries into the next test.
        BillingService.purchases.clear();
        FirebaseAuth.getInstance().signOut();
    }

    private static String signIn(String sub) {
        // The token's middle part is JSON with sub and email, in URL-safe Base64 with no line
        // wraps or padding; the sub differs per test, so each test gets its own user id.
        String payload = Base64.encodeToString(("{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@example.com\"}").getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("e30." + payload + ".sig", null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Settings live at users/<uid>/settings/<package name>, one document per app.
     */
    private static DocumentReference settingsRef(Context context, String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("settings").document(context.getPackageName());
    }

    private static Map<String, Object> settingsDocument(Context context, String uid) {
        DocumentSnapshot snapshot = settingsRef(context, uid).get().getResult();
        // Null when the document has never been written, which is what the unpaid check expects.
        return snapshot.exists() ? snapshot.getData() : null;
    }

    @Test
    public void aSettingOfAPaidSignedInUserIsWrittenToTheirSettingsDocument() {
        Context context = RuntimeEnvironment.getApplication();
        String uid = signIn("sync-user-1");

        // without the monthly pass nothing leaves the device
        AppSettings.setAppTheme(context, "dark");
        // Runs the work the setter posted to the main looper before the document is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, settingsDocument(context, uid));
        assertEquals("dark", AppSettings.getAppTheme(context));

        BillingService.purchases.add("twist_pass_monthly");
        AppSettings.setAppTheme(context, "black");
        AppSettings.setFlatGrid(context, true);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> settings = settingsDocument(context, uid);
        assertEquals("black", settings.get("AppTheme"));
        assertEquals(true, settings.get("FlatGrid"));
    }

    @Test
    public void aPaidUsersSignInUploadsEverySettingOnceAndAChangeThereComesBackIntoPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("SyncSettings"));
        Prefs.putString(context, "AppTheme", "red");
        BillingService.purchases.add("twist_pass_monthly");

        // the app syncs on the sign-in
        String uid = signIn("sync-user-2");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the theme was stored, so keys never set, such as GaplessPlayback and
        // EnabledScreens, must be absent, while SyncTime is added by the upload itself.
        Map<String, Object> settings = settingsDocument(context, uid);
        assertEquals("red", settings.get("AppTheme"));
        assertFalse(settings.containsKey("GaplessPlayback"));
        assertNotNull(settings.get("SyncTime"));
        // Exactly one SyncSettings broadcast for the sign-in, carrying the uploaded values as a
        // map in its settings extra.
        assertEquals(1, received.size());
        assertEquals("red", ((Map<?, ?>) received.get(0).getSerializableExtra("settings")).get("AppTheme"));
        assertFalse(((Map<?, ?>) received.get(0).getSerializableExtra("settings")).containsKey("RememberShuffle"));
        assertFalse(settings.containsKey("EnabledScreens"));

        // another device changes the document: the change comes into prefs
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("AppTheme", "blue");
        change.put("EnabledScreens", Arrays.asList("songs", "radio"));
        // A merge, as another device would write it, touching only the keys in the map.
        settingsRef(context, uid).set(change, SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("blue", AppSettings.getAppTheme(context));
        // The list in the document arrives in prefs as a set of screens.
        assertEquals(new HashSet<String>(Arrays.asList("songs", "radio")), AppSettings.getEnabledScreens(context));

        // signed out: changes there stay there
        FirebaseAuth.getInstance().signOut();
        change.put("AppTheme", "black");
        settingsRef(context, uid).set(change, SetOptions.merge());
        assertEquals("blue", AppSettings.getAppTheme(context));
    }

    @Test
    public void unlinkingOneOfTwoDropboxAccountsRemovesOnlyItsOwnEntry() {
        Context context = RuntimeEnvironment.getApplication();
        String uid = signIn("sync-user-3");
        AppSettings.storeDropboxToken(context, "dbid:1", "token-1");
        AppSettings.storeDropboxToken(context, "dbid:2", "token-2");
        // Marks dbid:2 as the Dropbox account in use, the one unlinkDropbox is expected to remove.
        Prefs.putString(context, "DropboxUserId", "dbid:2");

        AppSettings.unlinkDropbox(context);
        final List<String> left = new ArrayList<String>();
        // Reads the remaining account entries once; the list is compared right after, so the
        // listener must have run by then.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("accounts")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot account : snapshot.getChildren())
                            left.add(account.getValue(CloudAccount.class).userid);
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
        assertEquals(Arrays.asList("dbid:1"), left);
    }
}
