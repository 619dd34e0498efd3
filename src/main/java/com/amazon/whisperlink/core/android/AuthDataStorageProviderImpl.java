/*
 * Keeps device authentication records in a SQLite table keyed by a uuid string. Each record is
 * stored as a blob written by the static SERIALIZER and read back by the matching DESERIALIZER.
 * The database handle and the started flag are static, so every instance shares one open database.
 * start must run before the record methods: it opens the database that addRecord, replaceRecord
 * and removeRecord use directly, and getAllEntries refuses to read until started is true. stop
 * closes the database and clears both fields.
 */
package com.amazon.whisperlink.core.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.ThriftDeserializer;
import unnamed.RegistrarTransportException;
import unnamed.ThriftSerializer;
import unnamed.BinaryProtocolFactory;

public class AuthDataStorageProviderImpl extends SQLiteOpenHelper implements AuthDataStorageProvider {

    private static final String TAG = "AuthDataStorageProviderImpl";
    private static final String AUTH_DATA_DB_NAME = "knownDeviceData.db";
    private static final String AUTH_DATA_TABLE_NAME = "deviceAuthRecords";
    private static final String COLUMN_NAME_UUID = "uuid";
    private static final String COLUMN_NAME_AUTH_DATA = "authdata";
    /**
     * uuid is the primary key, so each identifier has at most one row; addRecord relies on this to
     * refuse duplicates, and replaceRecord relies on it to overwrite.
     */
    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE "
            + AUTH_DATA_TABLE_NAME
            + "( "
            + COLUMN_NAME_UUID
            + " TEXT PRIMARY KEY,"
            + COLUMN_NAME_AUTH_DATA
            + " BLOB )";
    private static final String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS " + AUTH_DATA_TABLE_NAME;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
     * stored records.
     */
    private static final int AUTH_DATA_DB_VERSION = 1;
    private static final ThriftSerializer SERIALIZER = new ThriftSerializer(new BinaryProtocolFactory());
    private static final ThriftDeserializer DESERIALIZER = new ThriftDeserializer(new BinaryProtocolFactory());
    private static final String COUNT_ALL_COMMAND = "SELECT COUNT(*) FROM "
            + AUTH_DATA_TABLE_NAME;
    private static final String GET_ALL_COMMAND = "SELECT * FROM " + AUTH_DATA_TABLE_NAME;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; a write that would grow the file past this throws
     * SQLiteFullException, which add and replace handle by purging the table.
     */
    private static final int MAXIMUM_SIZE_IN_BYTES = 10 * 1024 * 1024;

    private static SQLiteDatabase database;
    private static boolean started;

    public AuthDataStorageProviderImpl(Context context) {
        super(context, AUTH_DATA_DB_NAME, null, AUTH_DATA_DB_VERSION);
        // This writes the shared static flag, so creating any instance marks the store not started
        // until start is called again.
        started = false;
    }

    @Override
    public boolean addRecord(String authIdentifier, DeviceAuthenticationRecord record) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_UUID, authIdentifier);
        try {
            cv.put(COLUMN_NAME_AUTH_DATA, SERIALIZER.serialize(record));
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }
        try {
            // With CONFLICT_FAIL an existing uuid is never overwritten; the call then yields
            // false, either through a -1 result or through the general exception handler.
            return database.insertWithOnConflict(
                    AUTH_DATA_TABLE_NAME,
                    null,
                    cv,
                    SQLiteDatabase.CONFLICT_FAIL)
                    != -1;
        } catch (SQLiteFullException e) {
            Log.error(TAG,
                    "Device Authentication table grew too large! Purging table");
            // Dropping and recreating the table frees space but discards every stored record; the
            // record being added is not retried.
            onUpgrade(database, 1, 1);
            return false;
        } catch (Exception e) {
            Log.error(TAG,
                    "Exception adding record in table.",
                    e);
            return false;
        }
    }

    @Override
    public Map<String, DeviceAuthenticationRecord> getAllEntries() {
        if (!started) {
            Log.error(TAG, "Database not started! Unable to getAllEntries");
            return new HashMap<String, DeviceAuthenticationRecord>(0);
        }

        // 16 is only a capacity fallback, used when the count query fails or returns no row.
        int size = 16;
        // Size the map from the row count when it can be read
        Cursor countCursor = null;
        try {
            countCursor = database.rawQuery(COUNT_ALL_COMMAND, null);

            if (countCursor.moveToFirst()) {
                // For example, 3 stored rows give an initial map capacity of 3.
                size = countCursor.getInt(0);
            }
        } catch (Exception e) {
            Log.error(TAG, "Error attempting to count rows in database.", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }

        Map<String, DeviceAuthenticationRecord> allRecords = new HashMap<String, DeviceAuthenticationRecord>(size);

        try {
            // The count cursor was closed in its finally block, so the variable can be reused.
            // SELECT * returns columns in table order: index 0 is uuid and index 1 is the blob.
            countCursor = database.rawQuery(GET_ALL_COMMAND, null);

            if (countCursor.moveToFirst()) {
                do {
                    final DeviceAuthenticationRecord recordRead = new DeviceAuthenticationRecord();
                    try {
                        DESERIALIZER.deserialize(recordRead, countCursor.getBlob(1));
                        allRecords.put(countCursor.getString(0), recordRead);
                    } catch (RegistrarTransportException e) {
                        // A record that fails to deserialize is skipped, so the map can hold fewer
                        // entries than the table.
                        Log.error(TAG, "Failed to deserialize record for " + countCursor.getString(0));
                    }
                } while (countCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any other failure returns whatever entries were read before it.
            Log.error(TAG, "Error attempting to get all entries in table.", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return allRecords;
    }

    @Override
    public boolean isStarted() {
        synchronized (this) {
            return started;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COMMAND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_COMMAND);
        // SQLiteOpenHelper calls this on a version change, and the add and replace methods also
        // call it directly to purge the table when the size cap is hit.
        onCreate(db);
    }

    @Override
    public boolean removeRecord(String authIdentifier) {
        try {
            // The identifier is bound through the ? placeholder; the result is true only when at
            // least one row was deleted.
            return database.delete(
                    AUTH_DATA_TABLE_NAME,
                    COLUMN_NAME_UUID
                            + "=?",
                    new String[]{authIdentifier})
                    > 0;
        } catch (Exception e) {
            Log.error(TAG,
                    "Exception deleting record in table.",
                    e);
            return false;
        }
    }

    @Override
    public boolean replaceRecord(String authIdentifier, DeviceAuthenticationRecord record) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_UUID, authIdentifier);
        try {
            cv.put(COLUMN_NAME_AUTH_DATA, SERIALIZER.serialize(record));
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }
        try {
            // Unlike addRecord, replace inserts a new row or overwrites the row with the same
            // uuid.
            return database.replace(AUTH_DATA_TABLE_NAME, null, cv) != -1;
        } catch (SQLiteFullException e) {
            Log.error(TAG,
                    "Device Authentication table grew too large! Purging table");
            onUpgrade(database, 1, 1);
            return false;
        } catch (Exception e) {
            Log.error(TAG, "Exception replacing record in table.", e);
            return false;
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            try {
                if (database != null) {
                    // Closing the helper first means a repeated start reopens the database.
                    close();
                }

                // getWritableDatabase creates the file and calls onCreate on first use; started
                // becomes true only if opening the database and setting the size cap both succeed.
                database = getWritableDatabase();
                database.setMaximumSize(MAXIMUM_SIZE_IN_BYTES);
                started = true;
            } catch (Exception e) {
                Log.error(TAG, "Error occured attempting to open databse", e);
            }
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            try {
                 close();
            } catch (Exception e) {
                Log.error(TAG, "Unable to close database!", e);;
            }
            // Both fields are cleared even when close fails, so later calls do not reach the old
            // handle.
            database = null;
            started = false;
        }
    }
}
