/*
 * Checks how the account handler links the app's account to the local device and to its store of
 * peer authentication records. The handler's store must be started before records are added and
 * stopped afterwards. Resetting the auth data clears the store only when the account differs from
 * the one last seen. The tests drive this with one handler, and with two handlers in turn over the
 * same application context.
 */
package com.amazon.whisperlink.platform.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.service.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account given by the app names the device and, once it changes, drops the old auth records. */
@RunWith(RobolectricTestRunner.class)
public class AccountHandlerTest {

    @Test
    public void accountChangeResetsAuthenticationData() {
        // The handler writes the friendly name and the account hint into this Device, so the test
        // keeps a reference to read them back.
        Device local = new Device("", "local", 0);
        AccountHandler handler = new AccountHandler(RuntimeEnvironment.getApplication(), local);
        AuthDataStorageProvider store = handler.getAuthDataStorageProvider();
        store.start();
        try {
            store.addRecord("peer", new DeviceAuthenticationRecord("secret", 1, true));
            // No account has been set yet, so this reset leaves the record in place.
            handler.resetAuthenticationData();
            assertEquals(1, store.getAllEntries().size());

            AccountSpecifier.AccountFields fields = new AccountSpecifier.AccountFields();
            fields.account = "user@example.org";
            fields.deviceName = "Phone";
            // Setting the fields renames the local device, gives it an account hint and makes
            // encrypted account info available.
            handler.setAccountFields(fields);
            assertEquals("Phone", local.getFriendlyName());
            assertNotNull(local.getAccountHint());
            assertNotNull(handler.getAccountInfoProvider().generateEncryptedAccountInfo("realm", "GET", 60));

            // The account now differs from the earlier state, so this reset empties the store.
            handler.resetAuthenticationData();
            assertTrue(store.getAllEntries().isEmpty());
        } finally {
            store.stop();
        }
    }

    @Test
    public void removingAnUnknownRecordReportsFailure() {
        AccountHandler handler = new AccountHandler(RuntimeEnvironment.getApplication(), new Device("", "local", 0));
        AuthDataStorageProvider store = handler.getAuthDataStorageProvider();
        store.start();
        try {
            store.addRecord("peer", new DeviceAuthenticationRecord("secret", 1, true));
            // removeRecord returns false for a key never added and true for one it held.
            assertFalse(store.removeRecord("stranger"));
            assertTrue(store.removeRecord("peer"));
        } finally {
            store.stop();
        }
    }

    @Test
    public void sameAccountInALaterRunKeepsAuthenticationData() {
        AccountSpecifier.AccountFields fields = new AccountSpecifier.AccountFields();
        fields.account = "user@example.org";
        AccountHandler first = new AccountHandler(RuntimeEnvironment.getApplication(), new Device("", "local", 0));
        first.getAuthDataStorageProvider().start();
        first.setAccountFields(fields);
        // This reset records the account as the current one, and the second handler below sees it.
        first.resetAuthenticationData();
        first.getAuthDataStorageProvider().stop();

        AccountHandler next = new AccountHandler(RuntimeEnvironment.getApplication(), new Device("", "local", 0));
        AuthDataStorageProvider store = next.getAuthDataStorageProvider();
        store.start();
        try {
            store.addRecord("peer", new DeviceAuthenticationRecord("secret", 1, true));
            next.setAccountFields(fields);
            // The account matches the one the earlier handler left, so the record added here
            // survives the reset.
            next.resetAuthenticationData();
            assertEquals(1, store.getAllEntries().size());
        } finally {
            store.stop();
        }
    }
}
