/*
 * Caches lists of service descriptions in a SQLite table keyed by hash, with each list stored as a
 * blob in the binary protocol and given an update time. start opens the one database handle that
 * all synchronized methods share, and stop closes it. While the handle is null (before start,
 * after stop or after a failed open) each method returns a neutral value: -1, null, false, or does
 * nothing.
 */
package com.amazon.whisperlink.port.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionList;
import com.amazon.whisperlink.util.Log;

import java.util.List;

import unnamed.BinaryProtocolFactory;
import unnamed.ThriftDeserializer;
import unnamed.ThriftSerializer;

/**
 * Keeps the service lists of remote devices by their hash in SQLite, so that a device seen again
 * with the same hash needs no new service query.
 */
public class AndroidHashServicesProvider extends SQLiteOpenHelper implements HashServicesProvider {
    private static final String TAG = "AndroidHashServicesProvider";
    private static final String DB_NAME = "whisperlink_hash_services.db";
    private static final String TABLE = "hash_services";
    private static final int DB_VERSION = 1;

    private SQLiteDatabase database;

    public AndroidHashServicesProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The hash is the primary key, so each hash has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (hash TEXT PRIMARY KEY, services BLOB, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops and recreates the table, discarding all cached lists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void start() {
        try {
            // A failure is only logged; the handle stays null and the provider keeps answering
            // with neutral values.
            database = getWritableDatabase();
        } catch (Exception e) {
            Log.error(TAG, "Could not open the hash services database", e);
        }
    }

    public synchronized void stop() {
        close();
        // Nulling the handle sends later calls down the neutral path instead of to a closed
        // database.
        database = null;
    }

    @Override
    public synchronized long addHashServices(String hash, List<Description> services) {
        if (database == null) {
            return -1;
        }
        DescriptionList list = new DescriptionList();
        list.setServices(services);
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("services", new ThriftSerializer(new BinaryProtocolFactory()).serialize(list));
        values.put("updated", System.currentTimeMillis());
        // Replacing on conflict overwrites an existing hash and refreshes its time, which makes it
        // the newest for countAndPurge.
        return database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized List<Description> getServicesByHash(String hash) {
        if (database == null) {
            return null;
        }
        try (Cursor cursor = database.query(TABLE, new String[]{"services"}, "hash = ?", new String[]{hash}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DescriptionList list = new DescriptionList();
            new ThriftDeserializer(new BinaryProtocolFactory()).deserialize(list, cursor.getBlob(0));
            return list.getServices();
        } catch (RuntimeException e) {
            Log.warning(TAG, "Could not read the services of hash " + hash, e);
            return null;
        }
    }

    @Override
    public synchronized boolean hasHash(String hash) {
        if (database == null) {
            return false;
        }
        try (Cursor cursor = database.query(TABLE, new String[]{"hash"}, "hash = ?", new String[]{hash}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public synchronized void countAndPurge(int max) {
        if (database == null) {
            return;
        }
        // Keeps the max most recently updated rows: with 5 rows and max 3, the 2 oldest go. A max
        // of 0 empties the table, and in SQLite a negative limit means no limit, so nothing is
        // deleted.
        database.execSQL("DELETE FROM " + TABLE + " WHERE hash NOT IN (SELECT hash FROM " + TABLE
                + " ORDER BY updated DESC LIMIT ?)", new Object[]{max});
    }
}
