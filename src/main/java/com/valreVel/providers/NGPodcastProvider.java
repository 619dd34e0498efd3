/*
 * Exposes a local SQLite podcast catalogue through content URIs and mirrors subscriptions and
 * episode play state to a per-user Firestore collection. Each call maps its URI to a match code,
 * writes to a summary table or reads from a detail table, adds an id filter taken from the path,
 * and touches the database only while holding one lock. Change notifications, orphan cleanup,
 * cloud uploads and batch inserts run on one background handler thread, and artwork downloads run
 * as queued jobs. Two nested Firestore listeners write remote changes back through the content
 * resolver, tagged so that update() does not send them up again.
 */
package com.valreVel.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.DefaultDatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valreVel.cloudPlayer.MetadataService;
import com.valreVel.podcast.PodcastUpdateService;
import com.google.firebase.auth.FirebaseAuth;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndImage;
import com.rometools.rome.io.SyndFeedInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.xml.sax.InputSource;

import unnamed.ContentUtils;
import unnamed.CryptoUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.Prefs;
import unnamed.SqliteUtils;
import unnamed.StringUtils2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import org.jdom2.Element;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import unnamed.PremiumUtils;
import unnamed.HttpRequest2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NGPodcastProvider extends ContentProvider {

    private static final Logger logger = LoggerFactory.getLogger("NGPodcastProvider");

    /**
     * Message codes handled by handlerCallback on the background thread. Senders of change
     * notifications, cleanup and collection sync first remove any queued message of the same code,
     * so a burst of requests runs the work once.
     */
    private static final int MSG_CHANGE_NOTIFICATIONS = 1;
    private static final int MSG_CLEANUP = 2;
    private static final int MSG_SUBSCRIPTION_SYNC = 3;
    private static final int MSG_COLLECTION_SYNC = 4;
    private static final int MSG_INSERT_BATCH = 6;
    private static final int MSG_SYNC_EPISODE_UPDATE_TO_CLOUD = 7;

    private static final UriMatcher uriMatcher;

    static {
        // Each code registered here equals one of the MATCH_ constants below, which the rest of
        // the class switches on, so the two lists have to change together. # matches only a run of
        // digits, so podcasts/subscribed and podcasts/downloaded never reach podcasts/#. Both
        // propertyforkey and propertyforkey/<key> give code 19, and callers read the key with
        // getLastPathSegment, which for the bare form returns propertyforkey itself.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts/subscribed", 3);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts/downloaded", 4);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts/#/episodes", 12);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts/#/subscriptions", 5);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts/#", 2);
        uriMatcher.addURI(NGPodcastStore.authority, "podcasts", 1);
        uriMatcher.addURI(NGPodcastStore.authority, "episodes/search/*", 11);
        uriMatcher.addURI(NGPodcastStore.authority, "episodes/#", 7);
        uriMatcher.addURI(NGPodcastStore.authority, "episodes", 6);
        uriMatcher.addURI(NGPodcastStore.authority, "subscriptions/#", 9);
        uriMatcher.addURI(NGPodcastStore.authority, "subscriptions", 8);
        uriMatcher.addURI(NGPodcastStore.authority, "directory/categories", 15);
        uriMatcher.addURI(NGPodcastStore.authority, "directory", 16);
        uriMatcher.addURI(NGPodcastStore.authority, "searchhistory/#", 18);
        uriMatcher.addURI(NGPodcastStore.authority, "searchhistory", 17);
        uriMatcher.addURI(NGPodcastStore.authority, "propertyforkey", 19);
        uriMatcher.addURI(NGPodcastStore.authority, "propertyforkey/*", 19);
        uriMatcher.addURI(NGPodcastStore.authority, "relatedpodcasts", 13);
        uriMatcher.addURI(NGPodcastStore.authority, "relatedpodcasts/#", 14);
    }

    /**
     * Bound to handlerThread's looper in onCreate; every message it carries is processed one at a
     * time by handlerCallback.
     */
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * URI strings waiting for the next notifyChange flush. It is filled from caller threads and
     * drained on the handler thread, so both sides synchronize on the set itself; being a set, a
     * URI queued many times before one flush is notified once.
     */
    private HashSet<String> pendingUris = new HashSet<>();
    /**
     * Job manager that runs ArtworkFetchTask downloads off the calling thread; insertRow, update
     * and the subscription-sync message add jobs to it.
     */
    private JobManager imageCache = null;

    /**
     * Runs on handlerThread, so the cases never overlap one another. Returning false for an
     * unknown code lets the Handler fall back to its own handleMessage.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Context context = getContext();

            switch (msg.what) {
                case MSG_CHANGE_NOTIFICATIONS: {
                    ContentResolver resolver = context.getContentResolver();
                    // The set stays locked across the whole loop, so a URI added by another thread
                    // cannot slip in and be cleared without being notified; it waits for the next
                    // flush instead.
                    synchronized (pendingUris) {
                        for (String uri : pendingUris) {
                            Log.d("NGPodcastProvider", "notifyChange: " + uri);
                            resolver.notifyChange(Uri.parse(uri), null);
                        }
                        pendingUris.clear();
                    }
                    break;
                }
                case MSG_CLEANUP: {
                    cleanupOrphans();
                    break;
                }
                case MSG_SUBSCRIPTION_SYNC: {
                    // Reads through the content resolver, which reaches this provider's query()
                    // and its lock, rather than using the database directly. Map keys are used as
                    // podcast ids and values as image URIs; entries with no image URI are skipped
                    // and each remaining one becomes one artwork job. onUpgrade sends this message
                    // after the stored schema version changes.
                    HashMap<Long, String> podcasts = ContentUtils.queryIdMap(context,
                            NGPodcastStore.PodcastColumns.podcastsUri(), "ImageUri",
                            "(SubscriptionCount> 0  OR DownloadedCount> 0  OR DownloadingCount> 0)", null, null);
                    if (podcasts != null) {
                        for (Long podcastId : podcasts.keySet()) {
                            String imageUri = podcasts.get(podcastId);
                            if (imageUri == null) continue;
                            ArtworkFetchTask job = new ArtworkFetchTask(podcastId, imageUri);
                            imageCache.addJobInBackground(job);
                        }
                    }
                    break;
                }
                case MSG_COLLECTION_SYNC: {
                    syncSubscriptions(context);
                    break;
                }
                // Applies a prepared operation list through the resolver, which calls applyBatch
                // below and so runs it in one transaction under the lock. Failures are only
                // logged; nothing reports back to the sender.
                case MSG_INSERT_BATCH: {
                    try {
                        ArrayList<ContentProviderOperation> ops =
                                (ArrayList<ContentProviderOperation>) msg.obj;
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(NGPodcastStore.authority, ops);
                    } catch (Exception e) {
                        logger.error("apply error", e);
                    }
                    break;
                }
                case MSG_SYNC_EPISODE_UPDATE_TO_CLOUD: {
                    // update() builds this array as the final selection, the selection arguments
                    // and the written values, in that order.
                    Object[] params = (Object[]) msg.obj;
                    syncEpisodeToCloud((String) params[0],
                            (String[]) params[1],
                            (ContentValues) params[2]);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * SQLiteQueryBuilder concatenates appendWhere fragments exactly as given, with no separator.
     * Recording whether anything was appended lets appendWhereClause choose between a plain group
     * and an " AND (" group, so two filters never run together into invalid SQL.
     */
    static final class WhereTrackingQueryBuilder extends SQLiteQueryBuilder {
        private boolean hasWhere = false;

        private WhereTrackingQueryBuilder() {
        }

        public boolean hasWhereClause() {
            return hasWhere;
        }

        @Override
        public void appendWhere(CharSequence inWhere) {
            super.appendWhere(inWhere);
            hasWhere = true;
        }

        @Override
        public void appendWhereEscapeString(String inWhere) {
            super.appendWhereEscapeString(inWhere);
            hasWhere = true;
        }
    }

    /**
     * Scratch buffer for applyTitlePrefix, used by inserts under the provider lock. Each split
     * overwrites it.
     */
    private final String[] titleParts = new String[2];

    /**
     * Created on first use by getOpenHelper. Every shown caller reaches openDatabase while holding
     * lock, so only one helper is ever built.
     */
    private SQLiteOpenHelper dbHelper = null;
    // Explicitly synchronize all access to the DB.
    private Object lock = new Object();

    /**
     * Non-static so that onUpgrade can post to the provider's handler. The helper opens at version
     * 5; the version stored in the file decides whether onCreate, onUpgrade or onDowngrade runs
     * first, and onOpen follows on every open.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        private Context context = null;

        public DatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
            super(context, "DtPodcastDatabase.sqlite3", null, 5, errorHandler);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("NGPodcastProvider", "onCreate called");
            // A false result from the schema script throws, which fails the open; openDatabase
            // then logs it and returns null, so the calling operation does nothing.
            if (!SqliteUtils.executeSqlAsset(context, db, "sql/podcast_v1.sql")) {
                throw new SQLiteException("could not create db from schema file");
            }
        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws; with this empty override a file whose
         * stored version is above 5 still opens instead of failing.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Changes no schema itself, because onOpen reapplies the schema script on every open. It
         * only queues MSG_SUBSCRIPTION_SYNC so artwork is fetched again for podcasts in the
         * library; the handler already exists because onCreate built it before any database open.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("NGPodcastProvider", "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);

            handler.sendEmptyMessage(MSG_SUBSCRIPTION_SYNC);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Log.d("NGPodcastProvider", "onOpen called");

            // addColumnIfMissing makes these additions repeatable, so databases created without
            // NextUpdate or ArtworkPath gain them on open and others are left as they are.
            SqliteUtils.addColumnIfMissing(db,
                    "Podcast",
                    "NextUpdate",
                    "DATETIME");
            SqliteUtils.addColumnIfMissing(db,
                    "Podcast",
                    "ArtworkPath",
                    "TEXT");

            // The schema script runs on every open, not only on creation, so each statement in it
            // has to succeed against an existing database; any failure throws and the open fails.
            if (!SqliteUtils.executeSqlAsset(context, db, "sql/podcast_v1.sql")) {
                throw new SQLiteException("could not refresh db schema");
            }

            // changed from unique to non-unique constraint
            final String tableName = "Episode";
            final String uniqueConstraint = "UNIQUE";
            // The table's CREATE statement is cut down to the text between its first '(' and last
            // ')', i.e. the column and constraint list, and the SourceUri definition is rewritten
            // before rebuildTable recreates the table. For example, "SourceUri TEXT NOT NULL
            // UNIQUE, Title TEXT" becomes "SourceUri TEXT NOT NULL, Title TEXT". Only that exact
            // spelling and spacing is replaced.
            if (SqliteUtils.columnDefinitionContains(db, tableName,
                    "SourceUri", uniqueConstraint)) {
                String schema = SqliteUtils.getTableSql(db, tableName);
                int open = schema.indexOf('(');
                int close = schema.lastIndexOf(')');
                if (open != -1 && close != -1) {
                    schema = schema.substring(open + 1, close);
                    String newColDef = "SourceUri TEXT NOT NULL";
                    schema = schema.trim().replace(newColDef + " " + uniqueConstraint, newColDef);
                    SqliteUtils.rebuildTable(db, tableName, schema);
                } else {
                    logger.info("failed to remove UNIQUE constraint on SourceUri: " + schema);
                }
            }

            // Each open queues a cleanup 500 ms later on the handler thread; cleanupOrphans then
            // asks for the database again under lock and gets the helper's already open instance.
            scheduleCleanup();
        }
    }

    /**
     * Any failure to get the database, including a schema error thrown from the helper, is logged
     * and turned into null. Every caller checks for null and returns null or 0 rather than
     * throwing.
     */
    private SQLiteDatabase openDatabase(boolean writable) {
        try {
            SQLiteOpenHelper helper = getOpenHelper();
            return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
        } catch (Exception e) {
            Log.e("NGPodcastProvider", "error getting database", e);
        }
        return null;
    }

    /**
     * Shared by insert and bulkInsert, which both hold lock, and bulkInsert also an open
     * transaction. The row goes to the summary table for the match, and an unrecognized URI makes
     * getSummaryTableName throw. Side work follows only a successful insert: a search link, an
     * artwork job for a new podcast, a cloud upload for a new subscription, and queued change
     * notifications.
     */
    private Uri insertRow(SQLiteDatabase db, Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        Long searchId = null;
        if (match == MATCH_PODCASTS && values.containsKey("SearchId")) {
            // SearchId is taken out of the values before the podcast row is written and used
            // afterwards to link the new podcast to a search. The value must have been put as a
            // Long, because the cast rejects other number types.
            searchId = (Long) values.get("SearchId");
            values.remove("SearchId");
        }
        // Uses the shared titleParts buffer; callers hold lock, so two inserts never split titles
        // into it at the same time.
        applyTitlePrefix(match, values, titleParts);
        long rowId = db.insert(getSummaryTableName(match), null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written, for example on a
        // constraint conflict; returning null makes bulkInsert leave it out of its count and
        // insert() report failure.
        if (rowId == -1) return null;
        // Match code 16 is the directory match, whose summary table is SearchResult. For example,
        // a podcast inserted with SearchId 3 that gets row id 42 adds the link row SearchId 3,
        // PodcastId 42.
        if (searchId != null) {
            ContentValues searchResultValues = new ContentValues(2);
            searchResultValues.put("SearchId", searchId);
            searchResultValues.put("PodcastId", rowId);
            db.insert(getSummaryTableName(16), null, searchResultValues);
        }
        // A newly inserted podcast with a non-empty ImageUri gets an artwork download job; the job
        // later writes ArtworkPath back through the resolver.
        if (match == MATCH_PODCASTS) {
            String artworkUri = values.getAsString("ImageUri");
            if (!TextUtils.isEmpty(artworkUri)) {
                ArtworkFetchTask job = new ArtworkFetchTask(rowId, artworkUri);
                imageCache.addJobInBackground(job);
            }
        } else if (match == MATCH_SUBSCRIPTIONS) {
            Long podcastId = values.getAsLong("PodcastId");
            if (podcastId != null) {
                // Uploads the subscribed podcast's feed URL to Firestore, reading it from this
                // same database while the caller still holds the lock.
                uploadPodcast(db, podcastId);
            }
        }
        // insert=true also refreshes the podcast and directory lists for subscription inserts;
        // notifyPodcastChanged then adds the owning podcast's own URI for episode and subscription
        // rows.
        notifyUriChanged(uri, match, true);
        notifyPodcastChanged(match, values);
        // The result is the request URI with the new row id appended, e.g. an insert on episodes
        // that gets row id 17 returns episodes/17.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Returns users/<uid>/podcasts only when the premium check passes and a user is signed in;
     * otherwise null, and every caller returns early on null.
     */
    private CollectionReference getPodcastsCollection(Context context) {
        if (PremiumUtils.hasPremiumPass(getContext())) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                return FirebaseFirestore.getInstance().collection("users").document(firebaseUser.getUid()).collection("podcasts");
            }
        }
        return null;
    }

    /**
     * Detail tables are read by query() and by the lookups in update, syncSubscriptions and
     * cleanupOrphans.
     */
    private static String getDetailTableName(int match) {
        return getTableName(match, false);
    }

    /**
     * The summaryTable flag only changes the result for directory, podcast and episode matches,
     * which have separate summary and detail tables; every other match uses one table for both.
     * For example, MATCH_EPISODES_BY_SEARCH gives EpisodeDetail for reads and Episode for writes.
     * NO_MATCH and any unlisted code reach the throw, so a write to an unrecognized URI raises
     * IllegalStateException.
     */
    private static String getTableName(int match, boolean summaryTable) {
        switch (match) {
            case UriMatcher.NO_MATCH:
                break;
            case MATCH_DIRECTORY:
                return summaryTable
                        ? "SearchResult"
                        : "SearchResultDetail";
            case MATCH_DIRECTORY_CATEGORIES:
                return "Category";
            case MATCH_RELATED_PODCASTS_BY_PODCASTID:
                return "RelatedPodcasts";
            case MATCH_RELATED_PODCASTS:
                return "RelatedPodcasts";
            case MATCH_PODCASTS:
            case MATCH_PODCASTS_DOWNLOADED:
            case MATCH_PODCASTS_SUBSCRIBED:
            case MATCH_PODCASTS_BY_PODCASTID:
                return summaryTable
                        ? "Podcast"
                        : "PodcastDetail";
            case MATCH_EPISODES_BY_PODCASTID:
            case MATCH_EPISODES_BY_SEARCH:
            case MATCH_EPISODES:
            case MATCH_EPISODES_BY_ID:
                return summaryTable
                        ? "Episode"
                        : "EpisodeDetail";
            case MATCH_SUBSCRIPTIONS:
            case MATCH_SUBSCRIPTIONS_BY_PODCASTID:
            case MATCH_SUBSCRIPTIONS_BY_ID:
            case MATCH_PODCASTS_SUBSCRIPTIONS_BY_PODCASTID:
                return "Subscription";
            case MATCH_DIRECTORY_SEARCH_HISTORIES:
            case MATCH_DIRECTORY_SEARCH_HISTORY_BY_ID:
                return "SearchHistory";
            case MATCH_PROPERTY:
                return "PropertyRecord";
        }
        throw new IllegalStateException("no table for match=" + match);
    }

    /**
     * Reads one podcast's FeedUrl straight from the given database, so it works while the caller
     * holds lock without re-entering the provider. Returns null when no row has that id, when the
     * column is null, or when the query fails.
     */
    private static String queryFeedUrl(SQLiteDatabase db, long podcastId) {
        Cursor cursor = null;
        try {
            cursor = db.query("Podcast",
                    new String[]{"FeedUrl"},
                    "_id=?",
                    new String[]{String.valueOf(podcastId)},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("NGPodcastProvider", "error querying feed url", e);
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Builds the filter implied by the URI's id segment, or returns null when the URI has none.
     * For these patterns, segment 1 is always the numeric id, and # matches digits only. For
     * example, episodes/7 gives "_id==7", podcasts/42/episodes gives "PodcastId = 42", and
     * relatedpodcasts/5 gives "(Podcast1Id = 5 OR Podcast2Id = 5)".
     */
    private String getWhereClause(Uri uri, int match) {
        String where = null;
        switch (match) {
            case MATCH_SUBSCRIPTIONS_BY_ID:
            case MATCH_SUBSCRIPTIONS_BY_PODCASTID:
            case MATCH_PODCASTS_BY_PODCASTID:
            case MATCH_EPISODES_BY_ID:
            case MATCH_EPISODES_BY_PODCASTID:
            case MATCH_RELATED_PODCASTS_BY_PODCASTID:
            case MATCH_DIRECTORY_SEARCH_HISTORY_BY_ID:
                // A digit run too long for a long still matches # and makes parseLong throw
                // NumberFormatException, which reaches the caller. SQLite treats = and == alike,
                // so the two forms used below mean the same.
                long podcastId = Long.parseLong(uri.getPathSegments().get(1));

                switch (match) {
                    case MATCH_SUBSCRIPTIONS_BY_PODCASTID:
                        where = "PodcastId = " + podcastId;
                        break;
                    case MATCH_EPISODES_BY_PODCASTID:
                        where = "PodcastId = " + podcastId;
                        break;
                    case MATCH_RELATED_PODCASTS_BY_PODCASTID:
                        where = "(Podcast1Id = " + podcastId
                                + " OR " + "Podcast2Id" + " = " + podcastId + ")";
                        break;
                    default:
                        where = "_id==" + podcastId;
                        break;
                }
                break;
        }
        return where;
    }

    /**
     * Called only after an insert. Episode and subscription rows that carry a PodcastId also queue
     * that podcast's own URI, so observers of the single podcast re-query.
     */
    private void notifyPodcastChanged(int match, ContentValues values) {
        switch (match) {
            case MATCH_EPISODES: {
                if (values.containsKey("PodcastId")) {
                    long podcastId = values.getAsLong("PodcastId");
                    Uri uri = NGPodcastStore.PodcastColumns.podcastUri(podcastId);
                    queueChangeNotification(uri);
                }
                break;
            }
            case MATCH_SUBSCRIPTIONS: {
                if (values.containsKey("PodcastId")) {
                    long podcastId = values.getAsLong("PodcastId");
                    Uri uri = NGPodcastStore.PodcastColumns.podcastUri(podcastId);
                    queueChangeNotification(uri);
                }
                break;
            }
        }
    }

    /**
     * Codes returned by uriMatcher; each must equal the code passed to the matching addURI call in
     * the static block.
     */
    private static final int MATCH_PODCASTS = 1;
    private static final int MATCH_PODCASTS_BY_PODCASTID = 2;
    private static final int MATCH_PODCASTS_SUBSCRIBED = 3;
    private static final int MATCH_PODCASTS_DOWNLOADED = 4;
    private static final int MATCH_SUBSCRIPTIONS_BY_PODCASTID = 5;
    private static final int MATCH_EPISODES = 6;
    private static final int MATCH_EPISODES_BY_ID = 7;
    private static final int MATCH_SUBSCRIPTIONS = 8;
    private static final int MATCH_SUBSCRIPTIONS_BY_ID = 9;
    private static final int MATCH_PODCASTS_SUBSCRIPTIONS_BY_PODCASTID = 10;
    private static final int MATCH_EPISODES_BY_SEARCH = 11;
    private static final int MATCH_EPISODES_BY_PODCASTID = 12;
    private static final int MATCH_RELATED_PODCASTS = 13;
    private static final int MATCH_RELATED_PODCASTS_BY_PODCASTID = 14;
    private static final int MATCH_DIRECTORY_CATEGORIES = 15;
    private static final int MATCH_DIRECTORY = 16;
    private static final int MATCH_DIRECTORY_SEARCH_HISTORIES = 17;
    private static final int MATCH_DIRECTORY_SEARCH_HISTORY_BY_ID = 18;
    private static final int MATCH_PROPERTY = 19;

    /**
     * Acts only on podcast and episode matches whose values hold a Title. When
     * StringUtils2.splitArticle returns true, part 1 replaces Title and part 0 goes into
     * TitlePrefix; when it returns false the values are left as they were. The caller's
     * ContentValues is modified in place, and titleParts is overwritten.
     */
    private static void applyTitlePrefix(int match, ContentValues values, String[] titleParts) {
        String titleField = null;
        String titlePrefixField = null;

        switch (match) {
            case MATCH_EPISODES_BY_ID:
            case MATCH_EPISODES:
                titleField = "Title";
                titlePrefixField = "TitlePrefix";
                break;
            case MATCH_PODCASTS:
            case MATCH_PODCASTS_BY_PODCASTID:
                titleField = "Title";
                titlePrefixField = "TitlePrefix";
                break;
        }
        if (titleField != null && titlePrefixField != null) {
            if (values.containsKey(titleField)) {
                String title = values.getAsString(titleField);
                if (StringUtils2.splitArticle(title, titleParts)) {
                    values.put(titleField, titleParts[1]);
                    values.put(titlePrefixField, titleParts[0]);
                }
            }
        }
    }

    /**
     * Called only from delete. Podcast matches also queue the episodes URI so episode lists
     * re-query; every other match queues nothing here. The selection and its arguments do not
     * affect which URI is queued.
     */
    private void notifyChangedFor(int match, String selection, String[] selectionArgs) {
        switch (match) {
            case MATCH_PODCASTS:
            case MATCH_PODCASTS_BY_PODCASTID:
            case MATCH_PODCASTS_SUBSCRIBED:
                queueChangeNotification(NGPodcastStore.EpisodeColumns.episodesUri());
                break;
        }
    }

    /**
     * Adds a podcast to the user's Firestore collection unless a document with the same feed_url
     * already exists. Both steps are asynchronous: the method returns at once, and the callbacks
     * run later on the main thread, the default for Task listeners given no executor. A failed
     * lookup or write is only logged.
     */
    private void syncPodcastToCloud(final long podcastId, final String feedUrl) {
        final CollectionReference podcasts = getPodcastsCollection(getContext());
        if (podcasts == null) return;
        podcasts.whereEqualTo("feed_url", feedUrl).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot qs = task.getResult();
                            if (qs != null) {
                                if (qs.isEmpty()) {
                                    HashMap<String, String> podcast = new HashMap<>();
                                    podcast.put("feed_url", feedUrl);
                                    // The document id is CryptoUtils.hashString of the feed URL,
                                    // the same key syncEpisodeToCloud and PodcastEventListener use
                                    // to find this podcast's episodes subcollection, so all three
                                    // must hash the same string.
                                    String collectionName = CryptoUtils.hashString(feedUrl);
                                    podcasts.document(collectionName).set(podcast)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        Log.e("NGPodcastProvider", "error saving podcast", task.getException());
                                                    }
                                                }
                                            });
                                }
                            }
                        } else {
                            Log.e("NGPodcastProvider", "error getting podcast", task.getException());
                        }
                    }
                });
    }

    /**
     * The URI joins the pending set, then any queued flush is cancelled and a new one scheduled
     * 250 ms out. A burst of writes therefore produces one notifyChange per distinct URI about 250
     * ms after the last write; for example, 100 episode inserts 1 ms apart lead to a single flush.
     */
    private void queueChangeNotification(Uri uri) {
        synchronized (pendingUris) {
            String uriString = uri.toString();
            if (!pendingUris.contains(uriString)) {
                pendingUris.add(uriString);
            }
        }
        handler.removeMessages(MSG_CHANGE_NOTIFICATIONS);
        handler.sendEmptyMessageDelayed(MSG_CHANGE_NOTIFICATIONS, 250);
    }

    /**
     * Fall-through is intended: an id URI queues itself and then runs its parent case. For
     * example, an update of episodes/7 queues episodes/7, then the episodes, podcasts and
     * directory URIs. The insert flag only matters for subscriptions, where inserts and deletes
     * also refresh the podcast and directory lists and updates do not. Unlisted matches, such as
     * properties or categories, queue nothing.
     */
    private void notifyUriChanged(Uri uri, int match, boolean insert) {
        // also notify the parent types of the changed uri
        switch (match) {
            case MATCH_PODCASTS_BY_PODCASTID:
                queueChangeNotification(uri);
            case MATCH_PODCASTS:
                queueChangeNotification(NGPodcastStore.PodcastColumns.podcastsUri());
                queueChangeNotification(NGPodcastStore.DirectoryColumns.directoryUri());
                break;
            case MATCH_DIRECTORY_SEARCH_HISTORIES:
            case MATCH_DIRECTORY_SEARCH_HISTORY_BY_ID:
                queueChangeNotification(NGPodcastStore.DirectoryColumns.directoryUri());
                break;
            case MATCH_EPISODES_BY_ID:
            case MATCH_EPISODES_BY_PODCASTID:
                queueChangeNotification(uri);
            case MATCH_EPISODES:
                queueChangeNotification(NGPodcastStore.EpisodeColumns.episodesUri());
                queueChangeNotification(NGPodcastStore.PodcastColumns.podcastsUri());
                queueChangeNotification(NGPodcastStore.DirectoryColumns.directoryUri());
                break;
            case MATCH_SUBSCRIPTIONS_BY_ID:
            case MATCH_SUBSCRIPTIONS_BY_PODCASTID:
                queueChangeNotification(uri);
            case MATCH_SUBSCRIPTIONS:
                queueChangeNotification(NGPodcastStore.SubscriptionColumns.subscriptionsUri());
                if (insert) {
                    queueChangeNotification(NGPodcastStore.PodcastColumns.podcastsUri());
                    queueChangeNotification(NGPodcastStore.DirectoryColumns.directoryUri());
                }
                break;
        }
    }

    /**
     * Wraps the filter in parentheses and joins it with AND only when the builder already has a
     * condition. For example, an existing "DownloadedCount> 0" plus "PodcastId = 42" gives
     * "DownloadedCount> 0 AND (PodcastId = 42)". A null filter leaves the builder unchanged.
     */
    private static void appendWhereClause(WhereTrackingQueryBuilder query, String whereClause) {
        if (whereClause == null) return;
        StringBuilder builder = new StringBuilder();
        if (query.hasWhereClause()) {
            builder.append(" AND (");
        } else {
            builder.append("(");
        }
        builder.append(whereClause).append(")");
        query.appendWhere(builder.toString());
    }

    /**
     * Runs on the handler thread after update() changes an episode's rating or play positions. It
     * queries through the resolver, so this provider's query() takes the lock itself, and only the
     * first matching episode is used even if the selection matched several.
     */
    private void syncEpisodeToCloud(String selection, String[] selectionArgs, ContentValues values) {
        Context context = getContext();
        CollectionReference podcasts = getPodcastsCollection(context);
        if (podcasts == null) return;
        HashMap<String, Object> episodeInfo = new HashMap<>();

        if (values.containsKey("Rating")) {
            episodeInfo.put("r", values.getAsInteger("Rating"));
        }
        if (values.containsKey("LastPlayPosition")) {
            episodeInfo.put("l", values.getAsLong("LastPlayPosition"));
        }
        if (values.containsKey("FurthestPlayPosition")) {
            episodeInfo.put("f", values.getAsLong("FurthestPlayPosition"));
        }
        // For example, an update that sets only LastPlayPosition to 90000 produces { l: 90000 }; u
        // is added below once the episode's source URI is known. With none of the three keys,
        // nothing is sent.
        if (episodeInfo.size() == 0) return;

        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(NGPodcastStore.EpisodeColumns.contentUri,
                    new String[]{"SourceUri", "PodcastId"},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long podcastId = cursor.getLong(1);
                // Episodes of podcasts without subscriptions are not sent: a result of 0 from
                // ContentUtils.queryMax on the podcast's subscriptions URI ends the method.
                if (ContentUtils.queryMax(context, NGPodcastStore.SubscriptionColumns.podcastSubscriptionsUri(podcastId)) == 0) {
                    return;
                }

                String sourceUri = cursor.getString(0);

                Cursor podcastCursor = null;
                try {
                    podcastCursor = resolver.query(NGPodcastStore.PodcastColumns.podcastUri(podcastId),
                            new String[]{"FeedUrl"}, null, null, null);
                    if (podcastCursor != null) {
                        if (podcastCursor.moveToFirst()) {
                            episodeInfo.put("u", sourceUri);
                            // The target is <podcasts collection>/<hash of feed
                            // URL>/episodes/<hash of source URI>. SetOptions.merge writes only the
                            // fields in episodeInfo, so a position update keeps a rating written
                            // earlier, and it creates the document when none exists.
                            podcasts.document(CryptoUtils.hashString(podcastCursor.getString(0)))
                                    .collection("episodes")
                                    .document(CryptoUtils.hashString(sourceUri))
                                    .set(episodeInfo, SetOptions.merge())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                logger.error("error saving episode", task.getException());
                                            }
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    logger.error("error querying podcast", e);
                } finally {
                    MiscUtils.closeCursor(podcastCursor);
                }
            }
        } catch (Exception e) {
            logger.error("error querying episode", e);
        } finally {
            MiscUtils.closeCursor(cursor);
        }
    }

    /**
     * insertRow, update() and delete() write to the summary table for the match.
     */
    private static String getSummaryTableName(int match) {
        return getTableName(match, true);
    }

    /**
     * Holds lock for the whole batch and wraps it in one transaction. super.applyBatch calls
     * insert, update and delete on this provider for each operation; they take the same lock
     * again, which Java allows on the same thread, and get the same open database. Any exception
     * rolls everything back, is logged, and makes the method return null instead of results.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        synchronized (lock) {
            SQLiteDatabase db = openWritableDatabase();
            if (db == null) return null;
            ContentProviderResult[] results = null;
            db.beginTransaction();
            try {
                results = super.applyBatch(operations);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("NGPodcastProvider", "applyBatch error", e);
            } finally {
                db.endTransaction();
            }
            return results;
        }
    }

    /**
     * All rows go in one transaction. Rows that insertRow could not write are skipped and not
     * counted while the others commit; for example, five values with one constraint conflict
     * return 4. Any exception, including a null values array, rolls back every row and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (lock) {
            SQLiteDatabase db = openWritableDatabase();
            if (db == null) return 0;
            int inserted = 0;
            db.beginTransaction();
            try {
                for (ContentValues contentValues : values) {
                    if (insertRow(db, uri, contentValues) != null) ++inserted;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("NGPodcastProvider", "bulkInsert error", e);
                inserted = 0;
            } finally {
                db.endTransaction();
            }
            return inserted;
        }
    }

    /**
     * Podcast URIs are refused outright, so podcast rows leave the database only through
     * cleanupOrphans. The id filter from the URI is combined with the caller's selection, so
     * subscriptions/9 with "PodcastId=?" becomes "_id==9 AND (PodcastId=?)".
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (match == MATCH_PODCASTS || match == MATCH_PODCASTS_BY_PODCASTID) {
            throw new UnsupportedOperationException("delete not supported for: " + uri);
        }
        String tableName = getSummaryTableName(match);
        String where = getWhereClause(uri, match);
        if (where != null) {
            if (selection == null) {
                selection = where;
            } else {
                selection = where + " AND (" + selection + ")";
            }
        }
        // For example, deleting propertyforkey/theme with no selection runs "Key=?" with
        // ["theme"]; with selection "X=?" and ["1"] it runs "Key=? AND (X=?)" with ["theme", "1"].
        if (match == MATCH_PROPERTY) {
            // The key is the first argument, ahead of the caller's own.
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = uri.getLastPathSegment();
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selection = selection == null ? "Key=?" : "Key=? AND (" + selection + ")";
            selectionArgs = args;
        }
        int numDeleted;
        ArrayList<String> imagePaths = null;
        synchronized (lock) {
            SQLiteDatabase db = openWritableDatabase();
            if (db == null) return 0;
            if (match == MATCH_PODCASTS || match == MATCH_PODCASTS_BY_PODCASTID) {
                Cursor cursor = null;
                try {
                    cursor = db.query(getDetailTableName(match),
                            new String[]{"ArtworkPath"},
                            selection, selectionArgs, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            imagePaths = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                if (!cursor.isNull(0)) {
                                    imagePaths.add(cursor.getString(0));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("NGPodcastProvider", "error deleting images", e);
                } finally {
                    MiscUtils.closeCursor(cursor);
                }
            } else if (match == MATCH_SUBSCRIPTIONS_BY_PODCASTID) {
                // Deleting subscriptions by podcast id also deletes the matching Firestore podcast
                // documents. The remote delete runs asynchronously and its outcome does not affect
                // the local result.
                deleteCloudPodcast(db, Long.parseLong(uri.getPathSegments().get(1)));
            }
            // The caller's selection text enters the SQL as written; only selectionArgs are bound.
            numDeleted = db.delete(tableName, selection, selectionArgs);
            Log.d("NGPodcastProvider", "deleted " + numDeleted + " rows from " + tableName + ": " + selection);
        }
        // Follow-up work happens only when some row was actually removed. Deleting search history
        // schedules cleanupOrphans, which removes podcasts that are not subscribed, downloaded,
        // downloading or featured and have a SearchResultCount of 0.
        if (numDeleted > 0) {
            if (match == MATCH_DIRECTORY_SEARCH_HISTORIES) {
                scheduleCleanup();
            }

            // delete the artwork files of the deleted items
            if (imagePaths != null) {
                for (String imagePath : imagePaths) {
                    StorageUtils.deleteFile(new File(imagePath));
                }
            }
            // insert is passed as true, so subscription deletes also refresh the podcast and
            // directory lists.
            notifyUriChanged(uri, match, true);
            notifyChangedFor(match, selection, selectionArgs);
        }
        return numDeleted;
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Any exception from insertRow, including the IllegalStateException for an unrecognized URI,
     * is logged and turned into a null result instead of reaching the caller.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (lock) {
            SQLiteDatabase db = openWritableDatabase();
            if (db == null) return null;
            try {
                return insertRow(db, uri, values);
            } catch (Exception e) {
                Log.e("NGPodcastProvider", "insert error", e);
            }
        }
        return null;
    }

    /**
     * Does not open the database; that waits for the first call that needs it. The handler thread
     * and job manager made here are used by the write paths and by DatabaseHelper.onUpgrade. The
     * job manager keeps between one and three consumers with a load factor of three, and idle
     * consumers stay alive for 120 seconds.
     */
    @Override
    public boolean onCreate() {
        handlerThread = new HandlerThread("NGPodcastProvider");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), handlerCallback);

        imageCache = new JobManager(new Configuration.Builder(getContext())
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
        return true;
    }

    /**
     * No files are served; every openFile request returns null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * An unmatched URI throws before any work. An optional limit query parameter caps the rows,
     * e.g. episodes?limit=20 returns at most 20. Match-specific filters go into the builder first,
     * the id filter from the path is appended after them, and the builder combines the caller's
     * selection with both at query time. Categories come from a fixed in-memory cursor and never
     * touch the database.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        if (match == -1) throw new IllegalStateException("failed to match uri=" + uri.toString());
        WhereTrackingQueryBuilder qb = new WhereTrackingQueryBuilder();
        String limit = uri.getQueryParameter("limit");
        switch (match) {
            case MATCH_PROPERTY:
                // sqlEscapeString quotes the key and doubles embedded single quotes, so the key
                // O'Brien becomes 'O''Brien'. For the bare propertyforkey URI the key is the
                // literal segment propertyforkey.
                qb.appendWhere("Key=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case MATCH_PODCASTS_SUBSCRIBED:
                qb.appendWhere("(SubscriptionCount> 0  OR DownloadedCount> 0  OR DownloadingCount> 0)");
                break;
            case MATCH_PODCASTS_DOWNLOADED:
                qb.appendWhere("DownloadedCount> 0");
                break;
            case MATCH_DIRECTORY_CATEGORIES:
                return createCategoryCursor();
        }
        qb.setTables(getDetailTableName(match));
        String where = getWhereClause(uri, match);
        appendWhereClause(qb, where);
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = openReadableDatabase();
            if (db != null) {
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
                if (cursor != null) {
                    // Observers of the returned cursor re-query when this URI, or one below it, is
                    // notified through queueChangeNotification's flush.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        }
        // A subscribed-podcast query by a premium, signed-in user schedules an upload of local
        // subscriptions 1 s later on the handler thread until FirebasePodcastsSync is set;
        // removing any queued message first keeps repeated queries from stacking uploads.
        if (match == MATCH_PODCASTS_SUBSCRIBED) {
            Context context = getContext();
            if (PremiumUtils.hasPremiumPass(context)
                    && FirebaseAuth.getInstance().getCurrentUser() != null
                    && !Prefs.getCachedBoolean(context, "FirebasePodcastsSync", false)) {
                handler.removeMessages(MSG_COLLECTION_SYNC);
                handler.sendEmptyMessageDelayed(MSG_COLLECTION_SYNC, 1000);
            }
        }
        return cursor;
    }

    /**
     * Replaces any queued cleanup with one 500 ms from now, so several triggers close together run
     * cleanupOrphans once.
     */
    private void scheduleCleanup() {
        handler.removeMessages(MSG_CLEANUP);
        handler.sendEmptyMessageDelayed(MSG_CLEANUP, 500);
    }

    /**
     * Copies the ids and feed URLs of podcasts with SubscriptionCount above 0 while holding lock,
     * then starts the uploads after releasing it, since each one ends in asynchronous Firestore
     * calls. Podcasts that are only downloaded are not included. FirebasePodcastsSync is set once
     * the uploads are started, not when they finish; if the query fails the method returns before
     * setting it, so a later subscribed query schedules the sync again.
     */
    private void syncSubscriptions(Context context) {
        SQLiteDatabase db;
        ArrayList<Pair<Long, String>> subscriptionIds = new ArrayList<>();
        synchronized (lock) {
            db = openReadableDatabase();
            if (db == null) return;
            Cursor cursor = null;
            try {
                cursor = db.query(getDetailTableName(MATCH_PODCASTS_SUBSCRIBED),
                        new String[]{"_id", "FeedUrl"},
                        "SubscriptionCount> 0",
                        null, null, null, null);
                if (cursor == null) return;
                while (cursor.moveToNext()) {
                    subscriptionIds.add(new Pair<>(cursor.getLong(0), cursor.getString(1)));
                }
            } catch (Exception e) {
                Log.e("NGPodcastProvider", "firebase sync error", e);
                return;
            } finally {
                MiscUtils.closeCursor(cursor);
            }
        }
        for (Pair<Long, String> subscription : subscriptionIds) {
            syncPodcastToCloud(subscription.first, subscription.second);
        }
        Prefs.putBoolean(context, "FirebasePodcastsSync", true);
    }

    /**
     * Deletes every document in the user's podcasts collection whose feed_url equals this
     * podcast's feed URL. It needs the premium check, a signed-in user and a known feed URL; each
     * delete completes asynchronously and is only logged.
     */
    private void deleteCloudPodcast(SQLiteDatabase db, long podcastId) {
        if (PremiumUtils.hasPremiumPass(getContext())) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                String feedUrl = queryFeedUrl(db, podcastId);
                if (feedUrl != null) {
                    FirebaseFirestore.getInstance().collection("users").document(firebaseUser.getUid()).collection("podcasts")
                            .whereEqualTo("feed_url", feedUrl).get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        QuerySnapshot qs = task.getResult();
                                        if (qs != null) {
                                            if (!qs.isEmpty()) {
                                                for (DocumentSnapshot doc : qs.getDocuments()) {
                                                    doc.getReference().delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        Log.d("NGPodcastProvider", "podcast deleted");
                                                                    } else {
                                                                        Log.e("NGPodcastProvider", "error deleting podcast", task.getException());
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e("NGPodcastProvider", "error getting podcast", task.getException());
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Removes podcasts that are not subscribed, downloaded or downloading, have no search results
     * and are not featured. Runs on the handler thread under lock without a transaction, so each
     * delete commits on its own. For each such podcast it deletes its episodes and queues their
     * URIs, then deletes its subscription rows and logs a warning if any were removed. For
     * example, podcast 42 with three episodes leads to three episode URIs and podcasts/42 being
     * queued.
     */
    private void cleanupOrphans() {
        SQLiteDatabase db = null;
        Cursor podcastCursor = null;
        synchronized (lock) {
            final String podcastTableName = getDetailTableName(MATCH_PODCASTS);
            try {
                db = openWritableDatabase();
                if (db == null) return;
                final String subscriptionColumns =
                        "(NOT (SubscriptionCount> 0  OR DownloadedCount> 0  OR DownloadingCount> 0))";
                podcastCursor = db.query(podcastTableName,
                        new String[]{"_id"},
                        subscriptionColumns + " AND SearchResultCount=0 AND Featured=0",
                        null, null, null, null);
                if (podcastCursor != null && podcastCursor.getCount() != 0) {
                    ArrayList<Long> podcastIds = new ArrayList<>();
                    while (podcastCursor.moveToNext()) {
                        long podcastId = podcastCursor.getLong(0);
                        podcastIds.add(podcastId);
                        String[] selectionArgs = new String[]{String.valueOf(podcastId)};

                        Cursor cursor = null;
                        try {
                            final String episodesTableName = getSummaryTableName(MATCH_EPISODES);
                            cursor = db.query(episodesTableName,
                                    new String[]{"_id"},
                                    "PodcastId=?",
                                    selectionArgs, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                ArrayList<Long> episodeIds = new ArrayList<>();
                                while (cursor.moveToNext()) {
                                    episodeIds.add(cursor.getLong(0));
                                }
                                db.delete(episodesTableName, "PodcastId=?", selectionArgs);
                                for (Long episodeId : episodeIds) {
                                    queueChangeNotification(NGPodcastStore.EpisodeColumns.episodeUri(episodeId));
                                }
                            }
                        } catch (Exception e) {
                            // An episode-deletion failure for one podcast is logged, and the loop
                            // goes on to that podcast's subscriptions and the next podcast.
                            Log.e("NGPodcastProvider", "episodes cleanup error", e);
                        } finally {
                            MiscUtils.closeCursor(cursor);
                        }

                        int numDeleted = db.delete(getSummaryTableName(MATCH_SUBSCRIPTIONS),
                                "PodcastId=?",
                                selectionArgs);
                        if (numDeleted > 0) {
                            Log.w("NGPodcastProvider", "podcast(s) deleted while still having active subscriptions");
                        }
                    }
                    // The podcast rows go last in one delete that re-evaluates the same condition
                    // rather than using the collected ids; those ids serve only for notifications.
                    db.delete(podcastTableName, subscriptionColumns + " AND SearchResultCount=0 AND Featured=0", null);
                    for (long podcastId : podcastIds) {
                        queueChangeNotification(NGPodcastStore.PodcastColumns.podcastUri(podcastId));
                    }
                }
            } catch (Exception e) {
                Log.e("NGPodcastProvider", "podcasts cleanup error", e);
            } finally {
                MiscUtils.closeCursor(podcastCursor);
            }
        }
    }

    /**
     * Called after a subscription insert. Reads the feed URL from the caller's database while lock
     * is held and hands it to syncPodcastToCloud, which checks premium and sign-in again through
     * getPodcastsCollection.
     */
    private void uploadPodcast(SQLiteDatabase db, long podcastId) {
        if (PremiumUtils.hasPremiumPass(getContext())) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                String feedUrl = queryFeedUrl(db, podcastId);
                if (feedUrl != null) {
                    syncPodcastToCloud(podcastId, feedUrl);
                }
            }
        }
    }

    /**
     * The error handler defers to DefaultDatabaseErrorHandler, which deletes the corrupt database
     * file, so the next open builds a fresh database through onCreate.
     */
    private SQLiteOpenHelper getOpenHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext(),
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                            new DefaultDatabaseErrorHandler().onCorruption(sqLiteDatabase);
                            Log.d("NGPodcastProvider", "onCorruption");
                        }
                    });
        }
        return dbHelper;
    }

    private SQLiteDatabase openReadableDatabase() {
        return openDatabase(false);
    }

    private SQLiteDatabase openWritableDatabase() {
        return openDatabase(true);
    }

    /**
     * Runs in this order: title split, id filter, property key, FromCloud removal, image check,
     * the update itself, then follow-up work. An unrecognized URI makes getSummaryTableName throw
     * to the caller. Notifications use insert=false, so subscription updates do not refresh the
     * podcast and directory lists.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        applyTitlePrefix(match, values, new String[2]);
        String tableName = getSummaryTableName(match);
        String where = getWhereClause(uri, match);
        if (where != null) {
            if (selection == null) {
                selection = where;
            } else {
                selection = where + " AND (" + selection + ")";
            }
        }
        if (match == MATCH_PROPERTY) {
            // Unlike delete, the key is embedded as an escaped SQL literal rather than a bound
            // argument, e.g. propertyforkey/theme puts "Key='theme'" ahead of any other filter.
            String propertyClause = "Key=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            if (selection == null) {
                selection = propertyClause;
            } else {
                selection = propertyClause + " AND (" + selection + ")";
            }
        }
        boolean hasImageChanges = false;
        // EpisodeEventListener sets FromCloud to mark values that came from Firestore. It is read
        // and removed before the SQL runs, so it is not written as a column, and later stops those
        // values being sent back up.
        Boolean fromCloud = values.getAsBoolean("FromCloud");
        values.remove("FromCloud");
        int numUpdated;
        synchronized (lock) {
            SQLiteDatabase db = openWritableDatabase();
            if (db == null) return 0;
            // Only for a single-podcast URI whose new values include ImageUri: the stored ImageUri
            // of the first matching row is read before writing. A stored null or a different
            // string counts as a change; an identical string does not, so an unchanged image
            // queues no download.
            if (match == MATCH_PODCASTS_BY_PODCASTID
                    && values.containsKey("ImageUri")) {
                Cursor cursor = null;
                try {
                    cursor = db.query(getDetailTableName(match),
                            new String[]{"ImageUri"},
                            selection, selectionArgs, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String imageUri = cursor.getString(0);
                            if (imageUri == null
                                    || !imageUri.equals(values.getAsString("ImageUri"))) {
                                hasImageChanges = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("NGPodcastProvider", "error getting imageUri", e);
                } finally {
                    MiscUtils.closeCursor(cursor);
                }
            }

            numUpdated = db.update(tableName, values, selection, selectionArgs);
        }
        if (numUpdated > 0) {
            // An artwork job is queued only when the image changed and exactly one row was
            // updated; the podcast id comes from the path, e.g. podcasts/42 gives 42, and the job
            // downloads the new ImageUri.
            if (hasImageChanges && numUpdated == 1) {
                String imagePath = values.getAsString("ImageUri");
                long podcastId = Long.parseLong(uri.getPathSegments().get(1));
                ArtworkFetchTask job = new ArtworkFetchTask(podcastId, imagePath);
                imageCache.addJobInBackground(job);
            }
            // Local edits to an episode's rating or play positions are posted to the handler for
            // upload, with the final selection; for example, setting LastPlayPosition on
            // episodes/7 posts selection "_id==7". Values carrying FromCloud=true skip this, so a
            // value received from the cloud is not written back to it.
            if ((match == MATCH_EPISODES || match == MATCH_EPISODES_BY_ID)
                    && (fromCloud == null || !fromCloud)
                    && (values.containsKey("Rating")
                    || values.containsKey("LastPlayPosition")
                    || values.containsKey("FurthestPlayPosition"))) {
                handler.sendMessage(
                        handler.obtainMessage(MSG_SYNC_EPISODE_UPDATE_TO_CLOUD, new Object[]{selection, selectionArgs, values}));
            }
            notifyUriChanged(uri, match, false);
        }
        return numUpdated;
    }

    /**
     * Builds the directory categories as an in-memory cursor of three integer columns: a row id, a
     * drawable resource id and a string resource id. It does not touch the database and gets no
     * notification URI, and every call returns the same rows.
     */
    private Cursor createCategoryCursor() {
        MatrixCursor categoryCursor = new MatrixCursor(new String[]{
                "_id",
                "Icon",
                "Name"
        });
        categoryCursor.addRow(new Integer[]{1301, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_arts, com.valreVel.cloudPlayer.R.string.arts});
        categoryCursor.addRow(new Integer[]{1321, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_business, com.valreVel.cloudPlayer.R.string.business});
        categoryCursor.addRow(new Integer[]{1303, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_comedy, com.valreVel.cloudPlayer.R.string.comedy});
        categoryCursor.addRow(new Integer[]{1304, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_education, com.valreVel.cloudPlayer.R.string.education});
        categoryCursor.addRow(new Integer[]{1323, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_fiction, com.valreVel.cloudPlayer.R.string.fiction});
        categoryCursor.addRow(new Integer[]{1325, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_government, com.valreVel.cloudPlayer.R.string.government});
        categoryCursor.addRow(new Integer[]{1307, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_health, com.valreVel.cloudPlayer.R.string.health_fitness});
        categoryCursor.addRow(new Integer[]{1305, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_hobbies, com.valreVel.cloudPlayer.R.string.hobbies});
        categoryCursor.addRow(new Integer[]{1310, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_kids, com.valreVel.cloudPlayer.R.string.kids_family});
        categoryCursor.addRow(new Integer[]{1311, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_major_local, com.valreVel.cloudPlayer.R.string.major_local});
        categoryCursor.addRow(new Integer[]{1314, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_music, com.valreVel.cloudPlayer.R.string.music});
        categoryCursor.addRow(new Integer[]{1315, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_news, com.valreVel.cloudPlayer.R.string.news});
        categoryCursor.addRow(new Integer[]{1324, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_nonfiction, com.valreVel.cloudPlayer.R.string.nonfiction});
        categoryCursor.addRow(new Integer[]{1316, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_religion, com.valreVel.cloudPlayer.R.string.religion});
        categoryCursor.addRow(new Integer[]{1318, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_science, com.valreVel.cloudPlayer.R.string.science});
        categoryCursor.addRow(new Integer[]{1309, com.valreVel.cloudPlayer.R.drawable.ic_podcasts_category_tv_and_movies, com.valreVel.cloudPlayer.R.string.tv_and_movies});
        return categoryCursor;
    }

    /**
     * Downloads a podcast's artwork from its image URI and stores the saved file's path in
     * ArtworkPath. Created with Params(0) and requireNetwork, so it waits for connectivity. Any
     * throwable cancels it without retry, and onAdded and onCancel do nothing.
     */
    public static class ArtworkFetchTask extends Job {

        private String mArtworkUri;
        private long mPodcastId;

        public ArtworkFetchTask(long podcastId, String imageUri) {
            super(new Params(0).requireNetwork());

            mPodcastId = podcastId;
            mArtworkUri = imageUri;
        }

        /**
         * The bitmap is saved under a fresh UUID file name, so the file that ArtworkPath currently
         * names is never overwritten; the row is then pointed at the new file through the
         * resolver, and the old file is deleted only when exactly one row was updated. That update
         * reaches this provider's update() with ArtworkPath only, so it queues no further artwork
         * job. OutOfMemoryError is logged and swallowed; other exceptions propagate to onRun.
         */
        private void downloadArtwork(Context context) throws IOException {
            InputStream is = null;
            Bitmap bmp = null;
            try {
                URL url = new URL(mArtworkUri);
                is = url.openStream();
                bmp = BitmapFactory.decodeStream(is);

                // save the image
                File outFile = MetadataService.getArtworkFile(context, UUID.randomUUID().toString());
                MetadataService.MetadataResult meta =
                        MetadataService.saveBitmap(bmp, outFile, MetadataService.getArtworkSizes(context));
                if (meta != null && meta.saved) {
                    Uri contentUri = NGPodcastStore.PodcastColumns.podcastUri(mPodcastId);
                    String oldPath = ContentUtils.queryString(context, contentUri,
                            "ArtworkPath", null, null, null, null);

                    ContentValues values = new ContentValues(1);
                    values.put("ArtworkPath", outFile.getPath());
                    int numUpdated = context.getContentResolver().update(contentUri, values, null, null);
                    if (numUpdated == 1) {
                        Log.d("NGPodcastProvider", "saved artwork for " + mPodcastId + " : " + mArtworkUri);
                        if (!TextUtils.isEmpty(oldPath)) {
                            StorageUtils.deleteFile(new File(oldPath));
                        }
                    }
                } else {
                    Log.e("NGPodcastProvider", "error saving artwork for " + mPodcastId);
                }
            } catch (OutOfMemoryError e) {
                Log.e("NGPodcastProvider", "oom downloading artwork", e);
            } finally {
                // The stream is closed and the bitmap recycled in every case; saveBitmap has
                // finished writing by this point.
                MiscUtils.closeQuietly(is);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }

        @Override
        public void onAdded() {
        }

        @Override
        protected void onCancel(int maxRetries, Throwable e) {
        }

        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable e, int retryCount, int jobResult) {
            return RetryConstraint.CANCEL;
        }

        /**
         * A FileNotFoundException, which URL.openStream raises for a missing HTTP resource such as
         * a 404, triggers a refresh of the image URL from the podcast's feed. The feed is fetched
         * with setRetries(3) and parsed as a syndication feed; the first foreign element named
         * image supplies its href, and the channel image URL is the fallback. A different URL is
         * written to ImageUri through the resolver, where update() sees the change and queues a
         * new ArtworkFetchTask; an unchanged URL ends the chain.
         */
        @Override
        public void onRun() throws Throwable {
            Context context = getApplicationContext();
            try {
                downloadArtwork(context);
            } catch (FileNotFoundException e) {
                Uri contentUri = NGPodcastStore.PodcastColumns.podcastUri(mPodcastId);
                String feedUrl = ContentUtils.queryString(context, contentUri,
                        "FeedUrl", null, null, null, null);
                HttpRequest2 request = new HttpRequest2(context, feedUrl);
                HttpRequest2.HttpResponse2 response = request.setRetries(3).execute();
                if (response != null && response.isSuccessful()) {
                    String content = response.getBody();
                    String imageUrl = null;
                    try {
                        SyndFeedInput input = new SyndFeedInput();
                        InputSource source = new InputSource(feedUrl);
                        SyndFeed feed = input.build(new StringReader(content));
                        List<Element> markup = feed.getForeignMarkup();
                        if (markup != null) {
                            for (Element element : markup) {
                                if (!"image".equals(element.getName())) continue;
                                imageUrl = element.getAttributeValue("href");
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                            SyndImage syndImage = feed.getImage();
                            if (syndImage != null) {
                                imageUrl = syndImage.getUrl();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("NGPodcastProvider", "error parsing " + feedUrl, ex);
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (!imageUrl.equals(mArtworkUri)) {
                            ContentValues values = new ContentValues(1);
                            values.put("ImageUri", imageUrl);
                            context.getContentResolver().update(contentUri, values, null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Firestore snapshot listener for the user's podcasts collection. It keeps one
     * episode-listener registration per podcast, keyed by the hash of the feed URL, and starts
     * PodcastUpdateService to subscribe or unsubscribe local podcasts so they follow the remote
     * list.
     */
    public static class PodcastEventListener implements EventListener<QuerySnapshot> {

        /**
         * Maps the hash of a feed URL to the episode listener registered for it; onEvent and
         * clearSubscriptions both synchronize on this map before touching it.
         */
        private HashMap<String, ListenerRegistration> podcastSubscriptions;
        private Context context;
        private boolean syncEpisodes;
        private EpisodeEventListener episodeListener;

        public PodcastEventListener(Context context, boolean syncEpisodes) {
            this.context = context;
            this.syncEpisodes = syncEpisodes;
            podcastSubscriptions = new HashMap<>();
            episodeListener = new EpisodeEventListener(context);
        }

        /**
         * Detaches every episode listener this object registered and empties the map, so a later
         * ADDED change can register a fresh one.
         */
        public void clearSubscriptions() {
            synchronized (podcastSubscriptions) {
                for (ListenerRegistration registration : podcastSubscriptions.values()) {
                    registration.remove();
                }
                podcastSubscriptions.clear();
            }
        }

        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
            if (error != null) {
                Log.e("NGPodcastProvider", "podcasts onEvent error", error);
                return;
            }
            // skip snapshots served from the local cache
            if (value.getMetadata().hasPendingWrites()) return;
            // Documents without a feed_url string are skipped. ADDED attaches an episode listener
            // when syncEpisodes is false and none is registered for that hash yet; getParent() is
            // the podcasts collection, so the listener lands on <podcasts
            // collection>/<hash>/episodes, the path syncEpisodeToCloud writes. REMOVED detaches
            // that listener and asks PodcastUpdateService to unsubscribe the URL. MODIFIED changes
            // are ignored.
            for (DocumentChange docChange : value.getDocumentChanges()) {
                DocumentSnapshot doc = docChange.getDocument();
                String subscriptionUrl = doc.getString("feed_url");
                if (subscriptionUrl == null) continue;
                switch (docChange.getType()) {
                    case ADDED:
                        if (!syncEpisodes) {
                            synchronized (podcastSubscriptions) {
                                String collectionName = CryptoUtils.hashString(subscriptionUrl);
                                if (!podcastSubscriptions.containsKey(collectionName)) {
                                    ListenerRegistration listener =
                                            doc.getReference().getParent().document(collectionName)
                                                    .collection("episodes")
                                                    .addSnapshotListener(episodeListener);
                                    podcastSubscriptions.put(collectionName, listener);
                                }
                            }
                        }
                        break;
                    case REMOVED: {
                        synchronized (podcastSubscriptions) {
                            ListenerRegistration registration = podcastSubscriptions.remove(
                                    CryptoUtils.hashString(subscriptionUrl));
                            if (registration != null) {
                                registration.remove();
                            }
                        }
                        Intent intent = new Intent(context, PodcastUpdateService.class);
                        intent.setAction("com.valreVel.podcast.unsubscribe");
                        intent.putExtra("podcast_url", subscriptionUrl);
                        context.startService(intent);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Every accepted snapshot, not only its changes, sends the full list of feed URLs to
            // PodcastUpdateService with restoreFromCloud set. For example, a snapshot of three
            // documents where one lacks feed_url sends two URLs.
            ArrayList<String> urls = new ArrayList<>();
            for (DocumentSnapshot doc : value.getDocuments()) {
                String feedUrl = doc.getString("feed_url");
                if (feedUrl != null) {
                    urls.add(feedUrl);
                }
            }
            if (urls.size() > 0) {
                Intent intent = new Intent(context, PodcastUpdateService.class);
                intent.setAction("com.valreVel.podcast.subscribe");
                intent.putExtra("podcast_urls", urls);
                intent.putExtra("restoreFromCloud", true);
                context.startService(intent);
            }
        }
    }

    /**
     * Applies rating and play positions from one podcast's episodes subcollection to local episode
     * rows; removed documents are ignored.
     */
    public static class EpisodeEventListener implements EventListener<QuerySnapshot> {

        private Context context;

        public EpisodeEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
            if (error != null) {
                Log.e("NGPodcastProvider", "episodes onEvent error", error);
                return;
            }
            // skip snapshots served from the local cache
            if (value.getMetadata().hasPendingWrites()) return;

            for (DocumentChange docChange : value.getDocumentChanges()) {
                switch (docChange.getType()) {
                    case ADDED:
                    case MODIFIED: {
                        DocumentSnapshot doc = docChange.getDocument();
                        // Each short key present in the document maps back to its column: r to
                        // Rating, f to FurthestPlayPosition and l to LastPlayPosition. A document
                        // with none of them changes nothing.
                        String sourceUri = doc.getString("u");
                        ContentValues values = new ContentValues();

                        if (doc.contains("r")) {
                            values.put("Rating", doc.getLong("r"));
                        }
                        if (doc.contains("f")) {
                            values.put("FurthestPlayPosition", doc.getLong("f"));
                        }
                        if (doc.contains("l")) {
                            values.put("LastPlayPosition", doc.getLong("l"));
                        }
                        if (values.size() > 0) {
                            // FromCloud=true tells update() not to upload these values again. The
                            // update matches SourceUri=?, and because SourceUri is not unique
                            // every local episode with that source URI gets the values. A document
                            // without u binds a null argument, which makes the update throw; the
                            // error is caught and logged.
                            values.put("FromCloud", Boolean.TRUE);
                            try {
                                ContentResolver resolver = context.getContentResolver();
                                resolver.update(NGPodcastStore.EpisodeColumns.contentUri, values,
                                        "SourceUri=?",
                                        new String[]{sourceUri});
                            } catch (Exception e) {
                                logger.error("error updating episode", e);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
