/*
 * Builds the song list's content query from whichever of the album, folder and playlist settings
 * is active, and turns taps, long presses, drags and swipes into playback or playlist changes. The
 * overridden query getters describe the list. A playlist id switches every one of them to the
 * playlist's member rows and takes precedence over an album or folder. Both projections expose the
 * song id as MediaId, so tap and long-press handling read the same column in either mode. Playlist
 * edits are written straight to the content resolver.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.valreVel.cloudPlayer.ArrayPlayQueue;
import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.PlaylistsActivity;
import com.valreVel.providers.NGMediaStore;

import java.util.ArrayList;

/**
 * Songs: all of them in title order (top level), an album's in track order, a folder's, or a playlist's
 * in play order. A tap plays the list from that song. A long press adds the song to a playlist chosen
 * on the playlists screen; in a playlist, rows are dragged to reorder and swiped away to remove them.
 */
public class SongsFragment extends CursorListFragment {

    /**
     * Request code that onActivityResult checks to recognise a result from the playlists screen.
     */
    private static final int REQUEST_PICK_PLAYLIST = 1;

    private boolean topLevel = false;
    /**
     * -1 means unset for each of these ids. Their setters reload the list at once; setTopLevel
     * does not reload.
     */
    private long albumId = -1;
    private long parentId = -1;
    private long playlistId = -1;
    /**
     * The song waiting for a playlist to be picked. It is saved in state, so the pick still lands
     * if the fragment is recreated while the playlists screen is open.
     */
    private long pendingMediaId = -1;
    private ItemTouchHelper touchHelper;

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
        reload();
    }

    /** The folder whose songs are shown. */
    public void setParentId(long parentId) {
        this.parentId = parentId;
        reload();
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
        reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            topLevel = savedInstanceState.getBoolean("TopLevel");
            albumId = savedInstanceState.getLong("AlbumId", -1);
            parentId = savedInstanceState.getLong("ParentId", -1);
            playlistId = savedInstanceState.getLong("PlaylistId", -1);
            pendingMediaId = savedInstanceState.getLong("PendingMediaId", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TopLevel", topLevel);
        outState.putLong("AlbumId", albumId);
        outState.putLong("ParentId", parentId);
        outState.putLong("PlaylistId", playlistId);
        outState.putLong("PendingMediaId", pendingMediaId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is created once and reused. Attaching it to null detaches it, so drag and
        // swipe work only while a playlist is shown.
        if (touchHelper == null) {
            touchHelper = new ItemTouchHelper(new MemberTouchCallback());
        }
        touchHelper.attachToRecyclerView(playlistId != -1 ? list : null);
    }

    @Override
    protected Uri getContentUri() {
        return playlistId != -1
                ? NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(playlistId)
                : NGMediaStore.MediaColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        if (playlistId != -1) {
            // Member rows keep their own _id, which move and remove use, and take the song id from
            // MediaId. Outside a playlist, the song's _id is aliased as MediaId.
            return new String[] {"CollectionMembers._id AS _id", "MediaId", "Title AS Line1", "ArtistName AS Line2"};
        }
        return new String[] {"_id", "_id AS MediaId", "Title AS Line1", "ArtistName AS Line2"};
    }

    @Override
    protected String getSelection() {
        if (playlistId != -1) {
            return null;
        }
        // Video rows are always left out. The album and folder filters each add one clause, in the
        // same order as the arguments below. For example, album 7 in folder 3 gives "Type!=? AND
        // AlbumId=? AND FolderId=?" with the video type, "7" and "3".
        String selection = "Type!=?";
        if (albumId != -1) {
            selection += " AND AlbumId=?";
        }
        if (parentId != -1) {
            selection += " AND FolderId=?";
        }
        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {
        if (playlistId != -1) {
            return null;
        }
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(NGMediaStore.MediaType.Video.getValue()));
        if (albumId != -1) {
            args.add(String.valueOf(albumId));
        }
        if (parentId != -1) {
            args.add(String.valueOf(parentId));
        }
        return args.toArray(new String[0]);
    }

    @Override
    protected String getSortOrder() {
        if (playlistId != -1) {
            return "PlayOrder";
        }
        // An album's songs go in track order; other lists sort by the title sort alias.
        return albumId != -1 ? "TrackNumber" : NGMediaStore.MediaColumns.SORT_TITLE_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        return "Title";
    }

    @Override
    protected void onListLoaded(Loader<Cursor> loader, Cursor cursor) {
        onSongsLoaded(loader, cursor);
    }

    /** Called with each new list of songs. */
    public void onSongsLoaded(Loader<Cursor> loader, Cursor cursor) {
    }

    /** Plays the songs as listed, from the tapped one. */
    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        ArrayList<Long> mediaIds = new ArrayList<Long>();
        int column = cursor.getColumnIndexOrThrow("MediaId");
        // The whole cursor becomes the queue. position then indexes the tapped song in this same
        // list, and playback continues into the songs listed after it.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            mediaIds.add(cursor.getLong(column));
        }
        openQueue(getActivity(), new ArrayPlayQueue(mediaIds, position, NGMediaStore.Domain.class));
    }

    /** Hands a queue to the player service, which starts playing it. */
    public static void openQueue(Context context, PlayQueue queue) {
        BaseActivity.openQueue(context, queue, true);
    }

    /** Outside a playlist, a long press picks a playlist to add the song to. */
    @Override
    protected boolean onItemLongClick(int position, long id, Cursor cursor) {
        // Inside a playlist, a long press is left unhandled (false) and no playlist pick starts.
        if (playlistId != -1) {
            return false;
        }
        pendingMediaId = cursor.getLong(cursor.getColumnIndexOrThrow("MediaId"));
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(getActivity(), PlaylistsActivity.class);
        startActivityForResult(intent, REQUEST_PICK_PLAYLIST);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen playlist comes back as the intent's data URI, and inserting into it adds the
        // pending song. The pending id is then cleared, so a later result cannot add the song
        // again.
        if (requestCode == REQUEST_PICK_PLAYLIST && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null && pendingMediaId != -1) {
            ContentValues values = new ContentValues();
            values.put("MediaId", pendingMediaId);
            getActivity().getContentResolver().insert(data.getData(), values);
            pendingMediaId = -1;
        }
    }

    /** Writes the play order of the playlist's members after one moved from one place to another. */
    private void moveMember(int from, int to) {
        Cursor cursor = adapter.getCursor();
        // Nothing is written when there is no cursor, or when a drag ends where it started.
        if (cursor == null || from == to) {
            return;
        }
        ArrayList<Long> memberIds = new ArrayList<Long>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            memberIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        }
        // The moved id is shifted within the list as loaded. For example, ids [a,b,c,d] with from
        // 0 and to 2 become [b,c,a,d]. Then every member's PlayOrder is rewritten as 0 to n-1, one
        // update per row.
        memberIds.add(to, memberIds.remove(from));
        Uri uri = getContentUri();
        for (int i = 0; i < memberIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("PlayOrder", i);
            getActivity().getContentResolver().update(uri, values, "_id=?", new String[] {String.valueOf(memberIds.get(i))});
        }
    }

    private void removeMember(long memberId) {
        // The row is deleted by its member id, not its song id, so other entries of the same song
        // in the playlist stay.
        getActivity().getContentResolver().delete(getContentUri(), "_id=?", new String[] {String.valueOf(memberId)});
    }

    private class MemberTouchCallback extends ItemTouchCallback {
        /**
         * One drag can trigger many onMove calls. The first source position and the last target
         * are kept, so the order is written only once, when the drag ends.
         */
        private int dragFrom = -1;
        private int dragTo = -1;

        MemberTouchCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (dragFrom == -1) {
                dragFrom = source.getAdapterPosition();
            }
            dragTo = target.getAdapterPosition();
            // Only the adapter is told about the move, to animate it. The cursor keeps the old
            // order until clearView writes the new one.
            adapter.notifyItemMoved(source.getAdapterPosition(), dragTo);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            removeMember(viewHolder.getItemId());
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView also runs after a swipe or a release with no move. dragFrom is still -1 in
            // those cases, so nothing is written.
            if (dragFrom != -1) {
                moveMember(dragFrom, dragTo);
            }
            // Reset for the next drag.
            dragFrom = dragTo = -1;
        }
    }
}
