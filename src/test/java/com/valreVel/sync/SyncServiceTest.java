/*
 * Runs the AirSync server of SyncService under Robolectric and talks to it as a desktop would,
 * with HTTP requests to SERVICE_PORT on loopback and JmDNS lookups on loopback. startService fakes
 * Wi-Fi, free space and a device id, buys AirSync, and takes a file lock on the fixed port. It
 * then starts the service and waits until the port answers with this device's serial. stopService
 * destroys the service, waits for the port to close and releases the lock. Tests cover the mDNS
 * records, ping, login and tokens, the passcode lockout, device properties, the /fs file commands,
 * and whole syncs whose scans are then run through MediaLibraryService.
 */
package com.valreVel.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.media.DTMediaMetadataRetrieverTest;
import com.valreVel.providers.NGMediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.AppSettings;
import unnamed.CryptoUtils;
import unnamed.StorageUtils;
import unnamed.SyncTestSupport;
import unnamed.SystemUtils;

/**
 * The sync server as a desktop reaches it: HTTP on the loopback address to the port the service
 * listens on, mDNS on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private Application app;
    private ServiceController<SyncService> controller;
    private File syncDir;
    /**
     * Set when a test destroys the service itself, so stopService does not destroy it twice.
     */
    private boolean destroyed;

    /**
     * One HTTP answer: the status, the body (left empty when there is no stream to read), and the
     * connection for reading headers.
     */
    static class Reply {
        int code;
        byte[] body = new byte[0];
        HttpURLConnection connection;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        // The Wi-Fi connection reports the loopback address, so the service serves and advertises
        // where the test can reach it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        syncDir = StorageUtils.getValreVelDir(app);
        // a device has an id and free space, Robolectric's has neither
        ShadowStatFs.registerStats(syncDir, 100000, 50000, 50000);
        // a fresh id per run, so the mDNS name differs from another run's on this machine
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));

        // AirSync is a paid feature: the test buys it, then starts the service as the settings do
        SyncTestSupport.setAirSyncPurchased(true);
        // The purchase alone must leave AirSync enabled before the service is started.
        assertTrue(AppSettings.isAirSyncEnabled(app));
        // the port is fixed: test runs of other work trees on this machine take turns on it
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "sync-port-" + SyncService.SERVICE_PORT + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        // Waits until nothing listens on the port, so the server that waitForOurServer later
        // reaches is not one left over from before.
        waitForPort(false);
        SyncService.startSyncService(app);
        // Under Robolectric, startSyncService only records the intent, so it is taken back and run
        // through create and startCommand with start id 1; later commands use ids 2 and 3.
        controller = Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitForOurServer();
    }

    @After
    public void stopService() throws Exception {
        try {
            if (!destroyed) {
                // Destroying the service closes the server, and waiting for the closed port lets
                // the next test bind it again.
                controller.destroy();
                waitForPort(false);
            }
            SyncTestSupport.setAirSyncPurchased(false);
        } finally {
            // Closing the channel releases the port lock even when a step above fails.
            if (portLock != null)
                portLock.channel().close();
        }
    }

    private FileLock portLock;

    /**
     * Polls every 100 ms for up to 20 seconds: a connection that opens means listening, a
     * ConnectException means closed, and any other SocketException is retried. The wait ends on
     * the wanted state or fails with an AssertionError.
     */
    private static void waitForPort(boolean open) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            try (Socket socket = new Socket(HOST, SyncService.SERVICE_PORT)) {
                if (open)
                    return;
            } catch (ConnectException e) {
                if (!open)
                    return;
            } catch (SocketException e) {
                // a probe caught in the backlog while the listener closes is reset: poll again
            }
            Thread.sleep(100);
        }
        throw new AssertionError("port " + SyncService.SERVICE_PORT + " did not " + (open ? "open" : "close"));
    }

    /** Until the port answers with this device's serial number: an open port alone may be another run's server. */
    private void waitForOurServer() throws Exception {
        String serial = "<Property name=\"SerialNumber\">" + SystemUtils.getDeviceSerial(app) + "</Property>";
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            try {
                // Each attempt reads the properties without a token, and connecting fails with an
                // IOException until the server listens.
                if (http("GET", "/device/properties", null).text().contains(serial))
                    return;
            } catch (IOException e) {
                // not listening yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the sync server did not answer on port " + SyncService.SERVICE_PORT);
    }

    /** This run's records: other runs on the machine advertise under other names. */
    private static ServiceInfo[] ours(ServiceInfo[] found, String name) {
        return java.util.Arrays.stream(found).filter(s -> s.getName().equals(name)).toArray(ServiceInfo[]::new);
    }

    /**
     * Sends one request to the server, with headers given as name, value pairs, so "Range",
     * "bytes=4-6" sets one header. A body is sent with a fixed length, so the server sees a
     * Content-Length instead of chunks.
     */
    private static Reply http(String method, String pathAndQuery, byte[] body, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + SyncService.SERVICE_PORT + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2)
            c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        Reply reply = new Reply();
        reply.connection = c;
        reply.code = c.getResponseCode();
        // Statuses of 400 and above are read from the error stream, which can be null, and the
        // body then stays empty.
        InputStream in = reply.code < 400 ? c.getInputStream() : c.getErrorStream();
        if (in != null) {
            try (InputStream is = in) {
                reply.body = readAll(is);
            }
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            bos.write(buffer, 0, n);
        return bos.toByteArray();
    }

    private static String q(String value) throws IOException {
        // Encodes a query value, so "/Music/a.mp3" is sent as %2FMusic%2Fa.mp3 and Base64
        // characters such as + and = survive.
        return URLEncoder.encode(value, "UTF-8");
    }

    private String login() throws IOException {
        // The password is the encoded passcode from AuthUtils, and the body of a 200 answer is the
        // token.
        Reply reply = http("GET", "/auth/login?password=" + q(AuthUtils.getEncodedPasscode(app)), null);
        assertEquals(200, reply.code);
        return reply.text();
    }

    /** The actions of the services started since the last call (the library scans the sync asks for). */
    private List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        // Each call drains the queue of started services, so a later call sees only newer ones.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            intents.add(intent);
        return intents;
    }

    /**
     * Each entry is the action, plus a space and the data path when there is one, such as SCAN_URI
     * followed by the stored file's path.
     */
    private List<String> startedActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : startedServices())
            actions.add(intent.getAction() + (intent.getData() != null ? " " + intent.getData().getPath() : ""));
        return actions;
    }

    @Test
    public void serverIsAdvertisedOverMdnsWhileItRuns() throws Exception {
        // The JmDNS instance on loopback plays the desktop that browses for the service.
        JmDNS desktop = JmDNS.create(InetAddress.getLoopbackAddress(), "desktop");
        try {
            String serial = SystemUtils.getDeviceSerial(app);
            // The records are filtered by an instance name derived from the serial's digest, made
            // by CryptoUtils.digestBase64 with 3 as its second argument.
            String name = CryptoUtils.digestBase64(serial.getBytes(), 3);
            ServiceInfo[] found = ours(desktop.list(SyncService.SERVICE_NAME, 1000), name);
            // Each list call waits up to a second, and the search repeats until this run's record
            // appears or 15 seconds pass.
            for (long deadline = System.currentTimeMillis() + 15000; found.length == 0 && System.currentTimeMillis() < deadline; )
                found = ours(desktop.list(SyncService.SERVICE_NAME, 1000), name);
            assertEquals(1, found.length);
            assertEquals(SyncService.SERVICE_PORT, found[0].getPort());
            assertEquals("1", found[0].getPropertyString("DNTPVersion"));
            assertEquals("Android", found[0].getPropertyString("OSName"));
            assertEquals(Build.MODEL, found[0].getPropertyString("Model"));
            assertEquals(Build.MODEL, found[0].getPropertyString("DeviceName"));
            assertEquals(serial, found[0].getPropertyString("SerialNumber"));
            assertEquals("1", found[0].getPropertyString("Flags"));

            controller.destroy();
            // Marked so that stopService skips the destroy, and the port closing is awaited before
            // the records are checked.
            destroyed = true;
            waitForPort(false);
            long deadline = System.currentTimeMillis() + 15000;
            // The records go away some time after the service stops, so their absence is polled
            // every 200 ms for up to 15 seconds.
            while (ours(desktop.list(SyncService.SERVICE_NAME, 500), name).length != 0 && System.currentTimeMillis() < deadline)
                Thread.sleep(200);
            assertEquals(0, ours(desktop.list(SyncService.SERVICE_NAME, 500), name).length);
        } finally {
            desktop.close();
        }
    }

    @Test
    public void pingAnswersItsXml() throws Exception {
        Reply reply = http("GET", "/ping", null, "X-valreVel-Token", login());
        assertEquals(200, reply.code);
        assertTrue(reply.text(), reply.text().contains("<PingResponse><DatabaseUpdateTime>"));
        // With no sync running, the ping reply has no SyncInProgress element.
        assertFalse(reply.text().contains("SyncInProgress"));

        // without a token nothing is reported, and only GET is served
        reply = http("GET", "/ping", null);
        assertEquals(200, reply.code);
        assertEquals(0, reply.body.length);
        assertEquals(400, http("POST", "/ping", new byte[0]).code);
    }

    @Test
    public void loginWithThePasscodeHashGivesATokenThatValidates() throws Exception {
        String token = login();
        assertEquals(AuthUtils.getToken(app), token);
        // A successful login broadcasts SYNC_PAIRED.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.valreVel.intent.action.SYNC_PAIRED".equals(i.getAction())));

        // The token is accepted in the query or in the X-valreVel-Token header; without it, or
        // with a wrong one, the answer is 403.
        assertEquals(200, http("GET", "/auth/validate?token=" + q(token), null).code);
        assertEquals(200, http("GET", "/auth/validate", null, "X-valreVel-Token", token).code);
        assertEquals(403, http("GET", "/auth/validate", null).code);
        assertEquals(403, http("GET", "/auth/validate?token=wrong", null).code);

        String wrongHash = Base64.encodeToString("not the hash".getBytes(), Base64.NO_WRAP);
        assertEquals(403, http("GET", "/auth/login?password=" + q(wrongHash), null).code);
        // A missing password, a method other than GET and an unknown command under /auth all give
        // 400.
        assertEquals(400, http("GET", "/auth/login", null).code);
        assertEquals(400, http("PUT", "/auth/login", new byte[0]).code);
        assertEquals(400, http("GET", "/auth/nosuchcommand", null).code);
    }

    @Test
    public void resetCredentialsRetireTheOldTokenAndArePingedAsChanged() throws Exception {
        String oldToken = login();
        AuthUtils.clearCredentials(app);
        // clearCredentials starts an intent for the service, which is handed to the running
        // service by hand with start id 2 so the server sees the reset.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        assertEquals(403, http("GET", "/auth/validate?token=" + q(oldToken), null).code);
        String newToken = login();
        assertFalse(newToken.equals(oldToken));
        // Once the credentials were reset, the ping shows PasscodeUpdateTime even without a token.
        assertTrue(http("GET", "/ping", null).text().contains("<PasscodeUpdateTime>"));
    }

    @Test
    public void tenWrongPasscodesLockLoginUntilThePasscodeIsReset() throws Exception {
        String wrongHash = Base64.encodeToString("not the hash".getBytes(), Base64.NO_WRAP);
        for (int i = 0; i < 10; i++)
            assertEquals(403, http("GET", "/auth/login?password=" + q(wrongHash), null).code);
        // After ten failures even the right passcode gets 403.
        assertEquals(403, http("GET", "/auth/login?password=" + q(AuthUtils.getEncodedPasscode(app)), null).code);

        AuthUtils.clearCredentials(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The reset lifts the lock, so login succeeds again; login asserts the 200 itself.
        login();
    }

    @Test
    public void devicePropertiesAndGetprop() throws Exception {
        Reply reply = http("GET", "/device/properties", null);
        assertEquals(200, reply.code);
        assertTrue(reply.text(), reply.text().contains("<Property name=\"Model\">" + Build.MODEL + "</Property>"));
        assertTrue(reply.text().contains("<Property name=\"DNTPVersion\">1</Property>"));

        assertEquals(Build.MODEL, http("GET", "/device/getprop?name=DeviceName", null).text());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100);
        app.sendBroadcast(battery);
        // Idling the main looper lets the battery receiver handle the broadcast, so level 45 of
        // scale 100 reads back as 0.45.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0.45", http("GET", "/device/getprop?name=batterylevel", null).text());
        // An unknown property name and a missing name both give 400.
        assertEquals(400, http("GET", "/device/getprop?name=nosuchproperty", null).code);
        assertEquals(400, http("GET", "/device/getprop", null).code);
    }

    @Test
    public void fileSystemCommands() throws Exception {
        String token = login();
        String auth = "token=" + q(token);
        byte[] song = "ID3 not really a song".getBytes(StandardCharsets.UTF_8);

        // PUT streams the body into the file (in a folder made first) and describes it
        assertEquals(200, http("GET", "/fs/mkdir?path=Music&" + auth, null).code);
        // A leading slash is accepted, so /Music/a.mp3 lands at Music/a.mp3 under syncDir.
        Reply reply = http("PUT", "/fs/put?path=" + q("/Music/a.mp3") + "&" + auth, song, "Content-Type", "audio/mpeg");
        assertEquals(200, reply.code);
        assertTrue(reply.text(), reply.text().contains("<File Name=\"a.mp3\""));
        File stored = new File(syncDir, "Music/a.mp3");
        assertArrayEquals(song, StorageUtils.readBytes(stored));
        // Storing a file asks the library to scan it, so the first started service carries
        // SCAN_URI and the stored path.
        assertEquals("com.valreVel.action.SCAN_URI " + stored.getPath(), startedActions().get(0));
        // An existing file gives 409, a path climbing out of syncDir gives 403, and a put with no
        // token gives 403.
        assertEquals(409, http("PUT", "/fs/put?path=Music/a.mp3&" + auth, song).code);
        assertEquals(403, http("PUT", "/fs/put?path=../escape.mp3&" + auth, song).code);
        assertEquals(403, http("PUT", "/fs/put?path=Music/b.mp3", song).code);

        // LIST, plain and gzipped
        reply = http("GET", "/fs/list?" + auth, null);
        assertEquals(200, reply.code);
        assertTrue(reply.text(), reply.text().contains("<Directory Name=\"Music\""));
        assertTrue(reply.text().contains("Size=\"" + song.length + "\""));
        reply = http("GET", "/fs/list?" + auth, null, "Accept-Encoding", "gzip");
        assertEquals("gzip", reply.connection.getContentEncoding());
        // With gzip accepted, the body arrives compressed and must be inflated before the listing
        // can be read.
        String unzipped = new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(reply.body))), StandardCharsets.UTF_8);
        assertTrue(unzipped.contains("<File Name=\"a.mp3\""));
        assertEquals(403, http("GET", "/fs/list", null).code);

        // GET, whole and by range
        assertArrayEquals(song, http("GET", "/fs/get?path=Music/a.mp3&" + auth, null).body);
        // Range ends are inclusive: bytes 4 to 6 of "ID3 not really a song" are "not", sent with
        // status 206.
        reply = http("GET", "/fs/get?path=Music/a.mp3&" + auth, null, "Range", "bytes=4-6");
        assertEquals(206, reply.code);
        assertEquals("not", reply.text());
        assertEquals(404, http("GET", "/fs/get?path=Music/none.mp3&" + auth, null).code);

        // GETPROP: capacities need the token, the volume id does not
        long free = Long.parseLong(http("GET", "/fs/getprop?name=freecapacity&" + auth, null).text());
        // Free capacity comes from the stats that startService registered for syncDir, so it is
        // above 0.
        assertTrue(free > 0);
        assertEquals(403, http("GET", "/fs/getprop?name=freecapacity", null).code);
        assertEquals(400, http("GET", "/fs/getprop?name=nosuchproperty&" + auth, null).code);

        // MKDIR, RMDIR
        assertEquals(200, http("GET", "/fs/mkdir?path=Music/New/Sub&" + auth, null).code);
        assertTrue(new File(syncDir, "Music/New/Sub").isDirectory());
        assertEquals(409, http("GET", "/fs/mkdir?path=Music/New&" + auth, null).code);
        // Music/New still holds Sub, so removing it fails with 500 until Sub is gone.
        assertEquals(500, http("GET", "/fs/rmdir?path=Music/New&" + auth, null).code);
        assertEquals(200, http("GET", "/fs/rmdir?path=Music/New/Sub&" + auth, null).code);
        assertFalse(new File(syncDir, "Music/New/Sub").exists());
        // Removing a file with rmdir gives 403, and removing a missing folder gives 404.
        assertEquals(403, http("GET", "/fs/rmdir?path=Music/a.mp3&" + auth, null).code);
        assertEquals(404, http("GET", "/fs/rmdir?path=Music/None&" + auth, null).code);

        // RM deletes the file and its library row
        ContentValues values = new ContentValues();
        values.put("Title", "a");
        values.put("Signature", "sig:a");
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        // The row points at the stored file through LocalPath, and it is this row that the remove
        // below must drop.
        values.put("LocalPath", stored.getPath());
        Uri row = app.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
        assertNotNull(row);
        assertEquals(403, http("GET", "/fs/rm?path=Music/a.mp3", null).code);
        assertEquals(200, http("GET", "/fs/rm?path=Music/a.mp3&" + auth, null).code);
        assertFalse(stored.exists());
        try (Cursor c = app.getContentResolver().query(row, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // A second remove of the deleted file gives 404.
        assertEquals(404, http("GET", "/fs/rm?path=Music/a.mp3&" + auth, null).code);

        // A folder has no thumbnail, so the request gives 404.
        assertEquals(404, http("GET", "/fs/thumbnail?path=Music&" + auth, null).code);
    }

    @Test
    public void getByARangeEndingPastTheFileSendsItsRest() throws Exception {
        String auth = "token=" + q(login());
        File file = new File(syncDir, "Music/c.mp3");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + SyncService.SERVICE_PORT
                + "/fs/get?path=Music/c.mp3&" + auth).openConnection();
        // A ten-byte file asked for bytes 4 to 99 answers 206 with the six bytes that remain,
        // 456789.
        c.setRequestProperty("Range", "bytes=4-99");
        // The read timeout makes a server that waits for bytes past the end fail the test after 5
        // seconds rather than hang it.
        c.setReadTimeout(5000);
        assertEquals(206, c.getResponseCode());
        assertEquals(6, c.getContentLength());
        try (InputStream in = c.getInputStream()) {
            assertEquals("456789", new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void wholeSyncScansTheFilesThenImportsTheDatabase() throws Exception {
        String auth = "token=" + q(login());
        // Drains the services started so far, so later lists hold only what the sync starts.
        startedServices();
        assertEquals(400, http("GET", "/sync/nosuchcommand?" + auth, null).code);
        assertEquals(403, http("GET", "/sync/start", null).code);
        assertEquals(200, http("GET", "/sync/start?" + auth, null).code);
        // While a sync runs, the ping reports SyncInProgress as true.
        assertTrue(http("GET", "/ping?" + auth, null).text().contains("<SyncInProgress>true</SyncInProgress>"));

        // the desktop sends a song and its database, which lists the song, then stops
        File work = new File(app.getCacheDir(), "desktop");
        work.mkdirs();
        // makeMp3 writes a small MP3 whose title, Synced, is what the library row must show after
        // the scan.
        byte[] song = StorageUtils.readBytes(DTMediaMetadataRetrieverTest.makeMp3(new File(work, "synced.mp3"), "Synced", "Artist", "Album", "1"));
        File dbFile = new File(work, "MediaDatabase.sqlite3");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // The desktop database needs only these Media columns here, and its one row names the song
        // by its path under syncDir.
        db.execSQL("CREATE TABLE Media (_id INTEGER PRIMARY KEY, Type INTEGER, Location TEXT, Rating INTEGER, PlayCount INTEGER, ModificationDate TEXT)");
        db.execSQL("INSERT INTO Media (Type, Location) VALUES (2, 'Music/synced.mp3')");
        db.close();
        assertEquals(200, http("GET", "/fs/mkdir?path=Music&" + auth, null).code);
        assertEquals(200, http("PUT", "/fs/put?path=Music/synced.mp3&" + auth, song).code);
        // The database is uploaded under .new, then an empty .valid file is put after it; after
        // the scan the .valid file is gone.
        assertEquals(200, http("PUT", "/fs/put?path=valreVel/MediaDatabase.sqlite3.new&" + auth, StorageUtils.readBytes(dbFile)).code);
        assertEquals(200, http("PUT", "/fs/put?path=valreVel/MediaDatabase.sqlite3.valid&" + auth, new byte[0]).code);
        assertEquals(200, http("GET", "/sync/stop?" + auth, null).code);
        assertFalse(http("GET", "/ping?" + auth, null).text().contains("SyncInProgress"));
        List<String> broadcasts = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            broadcasts.add(i.getAction());
        // SYNC_STARTED must have been broadcast before SYNC_STOPPED.
        assertTrue(broadcasts.indexOf("com.valreVel.intent.action.SYNC_STARTED") < broadcasts.indexOf("com.valreVel.intent.action.SYNC_STOPPED"));

        // the library scan gets the song first, the AirSync database last, and runs them
        File stored = new File(syncDir, "Music/synced.mp3");
        // Only intents for MediaLibraryService are kept, and other started services are left out.
        List<Intent> scans = new ArrayList<Intent>();
        for (Intent intent : startedServices())
            if (intent.getComponent().getClassName().equals(MediaLibraryService.class.getName()))
                scans.add(intent);
        assertEquals("com.valreVel.action.SCAN_URI", scans.get(0).getAction());
        assertEquals(stored.getPath(), scans.get(0).getData().getPath());
        assertEquals("com.valreVel.action.SCAN_AIRSYNC", scans.get(scans.size() - 1).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ServiceController<MediaLibraryService> scan = Robolectric.buildService(MediaLibraryService.class).create();
        // The scan intents are delivered in their order, with start ids 1, 2 and on.
        for (int i = 0; i < scans.size(); i++)
            scan.withIntent(scans.get(i)).startCommand(0, i + 1);
        // Three passes idle every live looper, so work that one looper posts to another is run as
        // well.
        for (int pass = 0; pass < 3; pass++)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread().isAlive()) shadowOf(looper).idle();
        scan.destroy();

        try (Cursor c = app.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "Title", "LocalPath" }, null, null, null)) {
            // The library holds exactly one item, the synced song, with its title and its path in
            // syncDir.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Synced", c.getString(0));
            assertEquals(stored.getPath(), c.getString(1));
        }
        // the uploaded database replaced the AirSync database and was read
        assertTrue(new File(syncDir, "valreVel/MediaDatabase.sqlite3").exists());
        assertFalse(new File(syncDir, "valreVel/MediaDatabase.sqlite3.valid").exists());
    }

    @Test
    public void stopDuringTheDatabaseUploadWaitsForItsEnd() throws Exception {
        String auth = "token=" + q(login());
        assertEquals(200, http("GET", "/sync/start?" + auth, null).code);
        startedActions();

        // A 64 KB body is sent in two halves so the stop can arrive while the upload is still
        // open.
        byte[] db = new byte[64 * 1024];
        HttpURLConnection upload = (HttpURLConnection) new URL("http://" + HOST + ":" + SyncService.SERVICE_PORT
                + "/fs/put?path=valreVel/MediaDatabase.sqlite3.new&" + auth).openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        upload.setFixedLengthStreamingMode(db.length);
        OutputStream os = upload.getOutputStream();
        os.write(db, 0, db.length / 2);
        os.flush();
        File dbFile = new File(syncDir, "valreVel/MediaDatabase.sqlite3.new");
        long deadline = System.currentTimeMillis() + 20000;
        // bytes in the file: the server has begun writing the database
        while (dbFile.length() == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);

        assertEquals(200, http("GET", "/sync/stop?" + auth, null).code);
        // The stop is answered with 200, but the sync stays in progress while the database upload
        // is open.
        assertTrue(http("GET", "/ping?" + auth, null).text().contains("<SyncInProgress>true</SyncInProgress>"));
        os.write(db, db.length / 2, db.length / 2);
        os.close();
        // Once the second half is sent, the upload completes, the sync ends and the AirSync scan
        // is started.
        assertEquals(200, upload.getResponseCode());
        assertFalse(http("GET", "/ping?" + auth, null).text().contains("SyncInProgress"));
        assertTrue(startedActions().contains("com.valreVel.action.SCAN_AIRSYNC"));
    }

    @Test
    public void cancelOnTheDeviceIsPingedThenStopsTheSync() throws Exception {
        String auth = "token=" + q(login());
        assertEquals(200, http("GET", "/sync/start?" + auth, null).code);
        startedActions();
        // Before a cancel, the ping has no CancelSyncTime.
        assertFalse(http("GET", "/ping?" + auth, null).text().contains("CancelSyncTime"));

        // The cancel_sync extra is the device's cancel, delivered with start id 3; it shows in the
        // ping at once and is broadcast as SYNC_CANCELED.
        controller.withIntent(new Intent(app, SyncService.class).putExtra("cancel_sync", true)).startCommand(0, 3);
        assertTrue(http("GET", "/ping?" + auth, null).text().contains("<CancelSyncTime>"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.valreVel.intent.action.SYNC_CANCELED".equals(i.getAction())));

        // the sync stops 10 seconds after the cancel
        long deadline = System.currentTimeMillis() + 30000;
        // Polled every 500 ms for up to 30 seconds, well past the 10 seconds the stop takes.
        while (http("GET", "/ping?" + auth, null).text().contains("SyncInProgress") && System.currentTimeMillis() < deadline)
            Thread.sleep(500);
        assertFalse(http("GET", "/ping?" + auth, null).text().contains("SyncInProgress"));
        // A cancelled sync still ends by asking for the AirSync scan.
        assertTrue(startedActions().contains("com.valreVel.action.SCAN_AIRSYNC"));
    }
}
