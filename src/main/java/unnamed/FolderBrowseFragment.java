/*
 * Lists one level of a folder tree from the media provider, merging a folder query with a query
 * for that folder's non-video media. Each row carries a Kind (0 folder, 1 song) and its ItemId.
 * The click handler uses them either to open a folder through the activity's Listener or to build
 * a play queue from every song row. The current folder id and name survive recreation through the
 * saved-instance bundle.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;

import com.valreVel.cloudPlayer.ArrayPlayQueue;
import com.valreVel.providers.NGMediaStore;

import java.util.ArrayList;

/**
 * One folder of the media's folder tree: its sub-folders by name, then its songs by title (the top
 * shows the folders without a parent). Opening a folder asks the activity to show it; a song plays the
 * folder's songs from it. Going up is the back stack.
 */
public class FolderBrowseFragment extends CursorListFragment {

    /**
     * The hosting activity must implement this, because clicks cast getActivity() to it.
     */
    public interface Listener {
        void openFolder(long bucketId, String folderName);
    }

    /**
     * -1 stands for the top level, where folders with no parent are listed and no songs are
     * queried.
     */
    private long folderId = -1;
    private String folderName = null;

    public void setFolder(long folderId, String folderName) {
        this.folderId = folderId;
        this.folderName = folderName;
        // Reloads at once, so the list follows the new folder without waiting for recreation.
        reload();
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            folderId = savedInstanceState.getLong("FolderId", -1);
            folderName = savedInstanceState.getString("FolderName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("FolderId", folderId);
        outState.putString("FolderName", folderName);
    }

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.FolderColumns.CONTENT_URI;
    }

    /** Row ids are made unique over both kinds; ItemId is the folder's or the song's own id. */
    @Override
    protected String[] getProjection() {
        return new String[] {"_id * 2 AS _id", "_id AS ItemId", "Name AS Line1", "NULL AS Line2", "0 AS Kind"};
    }

    @Override
    protected String getSortOrder() {
        return "Name";
    }

    @Override
    protected String getQueryColumn() {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection and arguments are worked out here, on the calling thread, and captured by the
        // loader that runs later in the background.
        final String parentSelection = folderId == -1 ? "ParentId IS NULL" : "ParentId=?";
        final String[] parentArgs = folderId == -1 ? null : new String[] {String.valueOf(folderId)};
        final Uri uri = getContentUri();
        final String[] projection = getProjection();
        final String sortOrder = getSortOrder();
        return new CursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                ContentResolver resolver = getContext().getContentResolver();
                Cursor folders = resolver.query(uri, projection, parentSelection, parentArgs, sortOrder);
                // At the top level only the folder cursor is returned, so no song rows appear
                // there.
                if (folderId == -1) {
                    return folders;
                }
                // Songs get odd row ids and folders even ones: folder 5 becomes row 10 and song 5
                // becomes row 11, so the two never clash in the merged list.
                Cursor songs = resolver.query(NGMediaStore.MediaColumns.CONTENT_URI,
                        new String[] {"_id * 2 + 1 AS _id", "_id AS ItemId", "Title AS Line1", "ArtistName AS Line2", "1 AS Kind"},
                        "FolderId=? AND Type!=?",
                        new String[] {String.valueOf(folderId), String.valueOf(NGMediaStore.MediaType.Video.getValue())},
                        NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
                // MergeCursor walks the folders first and then the songs, which keeps folder rows
                // above song rows.
                return new MergeCursor(new Cursor[] {folders, songs});
            }
        };
    }

    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        int kind = cursor.getColumnIndexOrThrow("Kind");
        int itemId = cursor.getColumnIndexOrThrow("ItemId");
        if (cursor.getInt(kind) == 0) {
            ((Listener) getActivity()).openFolder(cursor.getLong(itemId), cursor.getString(cursor.getColumnIndexOrThrow("Line1")));
            return;
        }
        ArrayList<Long> mediaIds = new ArrayList<Long>();
        int start = 0;
        // position is the clicked row's index in the merged cursor, while start counts only the
        // song rows before it. With two folders and three songs, a click at position 3 gives start
        // 1.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getInt(kind) == 1) {
                if (cursor.getPosition() == position) {
                    start = mediaIds.size();
                }
                mediaIds.add(cursor.getLong(itemId));
            }
        }
        SongsFragment.openQueue(getActivity(), new ArrayPlayQueue(mediaIds, start, NGMediaStore.Domain.class));
    }
}
