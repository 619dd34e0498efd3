/*
 * Checks that an account's access token goes into its map encrypted and decrypts only for the user
 * id it was stored under, and that an unset refresh token reads as null. It also checks that
 * hashString gives the same lowercase hex for the same input and a different value for another
 * input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    @Test
    public void tokensAreStoredEncryptedAndReadBackOnlyForTheSameUser() {
        CloudAccount account = new CloudAccount(CloudAccount.TYPE_DROPBOX, "user-1");
        account.accessToken = "secret-token";
        Map<String, Object> stored = account.toMap();
        // The map holds the encrypted form; putting it back into accessToken and calling
        // getAccessToken decrypts it.
        String encrypted = (String) stored.get("accessToken");
        assertNotEquals("secret-token", encrypted);

        CloudAccount restored = new CloudAccount(CloudAccount.TYPE_DROPBOX, "user-1");
        restored.accessToken = encrypted;
        assertEquals("secret-token", restored.getAccessToken());

        // the key comes from the user id: another user's account can't read the token
        CloudAccount other = new CloudAccount(CloudAccount.TYPE_DROPBOX, "user-2");
        other.accessToken = encrypted;
        assertNotEquals("secret-token", other.getAccessToken());
        assertNull(new CloudAccount(CloudAccount.TYPE_DROPBOX, "user-1").getRefreshToken());
    }

    @Test
    public void hashesAreHexAndFollowTheInput() {
        String hash = CryptoUtils.hashString("feed-url");
        assertTrue(hash.matches("[0-9a-f]+"));
        assertEquals(hash, CryptoUtils.hashString("feed-url"));
        assertNotEquals(hash, CryptoUtils.hashString("other-url"));
    }
}
