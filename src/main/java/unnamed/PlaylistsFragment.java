/*
 * Shows the playlist rows of the collection provider sorted by name and acts on them through the
 * host activity's Listener. Long presses and the new-playlist menu item open dialogs. The dialogs'
 * confirm and neutral buttons call the static createPlaylist, renamePlaylist and deletePlaylist,
 * which write through the ContentResolver. The menu toggle flips a boolean preference and asks the
 * host to rebuild the playlists screen, and the two subclasses differ by that flag. The host
 * activity must implement Listener, since taps and the toggle cast getActivity() to it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * The playlists by name. A tap hands the playlist to the activity (which opens it, or returns it in
 * pick mode); a long press renames or deletes it; the menu makes a new one or switches between the
 * list (DefaultPlaylistsFragment) and the grid (AlternatePlaylistsFragment), kept under
 * "PlaylistsAlternateView".
 */
public abstract class PlaylistsFragment extends CursorListFragment {

    /**
     * Implemented by the host activity; returnPlaylistResult gets a tapped row's id and name, and
     * showPlaylistsFragment is asked to rebuild the screen after the view flag changes.
     */
    public interface Listener {
        void returnPlaylistResult(long playlistId, String name);

        void showPlaylistsFragment();
    }

    public CursorRecyclerAdapter getPlaylistsAdapter() {
        return adapter;
    }

    /** Whether the user chose the grid of playlists. */
    public boolean useAlternateView(Context context) {
        // False, the default, means the list view.
        return Prefs.getBoolean(context, "PlaylistsAlternateView", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks below are never called.
        setHasOptionsMenu(true);
    }

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.CollectionColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // Line1 and Line2 are aliases made in the query: Line1 repeats Name and Line2 is always
        // NULL.
        return new String[] {"_id", "Name", "Name AS Line1", "NULL AS Line2"};
    }

    @Override
    protected String getSortOrder() {
        return NGMediaStore.CollectionColumns.SORT_NAME_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        return "Name";
    }

    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        ((Listener) getActivity()).returnPlaylistResult(id, cursor.getString(cursor.getColumnIndexOrThrow("Name")));
    }

    @Override
    protected boolean onItemLongClick(int position, long id, Cursor cursor) {
        BaseDialogFragment dialog = new EditPlaylistDialog();
        // The input starts with the current name; the positive button renames and the neutral one
        // deletes, and PlaylistId carries the row id so the dialog knows which playlist to change.
        dialog.setTitleRes(R.string.playlist_edit_title)
                .setLayoutResId(R.layout.dialog_input)
                .setInputText(cursor.getString(cursor.getColumnIndexOrThrow("Name")))
                .setPositiveButtonRes(R.string.playlist_rename)
                .setNeutralText(R.string.playlist_delete)
                .setNegativeButtonRes(R.string.cancel)
                .putExtra("PlaylistId", id);
        dialog.show(getFragmentManager(), "EditPlaylistDialog");
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlists_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.playlists_new) {
            BaseDialogFragment dialog = new NewPlaylistDialog();
            dialog.setTitleRes(R.string.playlist_new)
                    .setLayoutResId(R.layout.dialog_input)
                    .setPositiveButtonRes(R.string.playlist_create)
                    .setNegativeButtonRes(R.string.cancel);
            dialog.show(getFragmentManager(), "NewPlaylistDialog");
            return true;
        }
        if (item.getItemId() == R.id.action_toggle_view) {
            // The stored choice is flipped before the host rebuilds the screen, so the rebuild
            // reads the new value.
            Prefs.putBoolean(getActivity(), "PlaylistsAlternateView", !useAlternateView(getActivity()));
            ((Listener) getActivity()).showPlaylistsFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Makes an empty normal playlist; returns its id, or -1 for an empty name or a refused row. */
    public static long createPlaylist(Context context, String name) {
        // Empty or null names make no row; the dialogs trim first, so a name of only spaces is
        // refused here too.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("Name", name);
        // SortName gets the same text as Name.
        values.put("SortName", name);
        values.put("Type", NGMediaStore.PlaylistType.Normal.getValue());
        values.put("DateAdded", CollectionUtils2.now());
        values.put("DateModified", CollectionUtils2.now());
        Uri uri = context.getContentResolver().insert(NGMediaStore.CollectionColumns.CONTENT_URI, values);
        // The new row's id is the last segment of the returned URI, e.g. a URI ending in /42 gives
        // 42; a null URI means the insert was refused.
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }

    public static boolean renamePlaylist(Context context, long playlistId, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("SortName", name);
        values.put("DateModified", CollectionUtils2.now());
        // Only Name, SortName and DateModified change, and the result is true when the provider
        // reports at least one updated row.
        return context.getContentResolver().update(NGMediaStore.CollectionColumns.getCollectionUri(playlistId), values, null, null) > 0;
    }

    /** Deletes the playlist with its members. */
    public static boolean deletePlaylist(Context context, long playlistId) {
        // True when the provider reports at least one deleted row.
        return context.getContentResolver().delete(NGMediaStore.CollectionColumns.getCollectionUri(playlistId), null, null) > 0;
    }

    public static class NewPlaylistDialog extends BaseDialogFragment {
        @Override
        protected void onConfirm() {
            // A dialog no longer attached to an activity has no context for the ContentResolver,
            // so the confirm is dropped.
            if (getActivity() != null) {
                // The result is ignored, so a refused name closes the dialog without creating
                // anything; "  Rock " is stored as "Rock".
                createPlaylist(getActivity(), getInputText().trim());
            }
        }
    }

    public static class EditPlaylistDialog extends BaseDialogFragment {
        @Override
        protected void onConfirm() {
            if (getActivity() != null) {
                // PlaylistId was put as a long in onItemLongClick and is read back boxed, then
                // unboxed for the call.
                renamePlaylist(getActivity(), (Long) getExtra("PlaylistId"), getInputText().trim());
            }
        }

        @Override
        protected void onNeutralClick() {
            if (getActivity() != null) {
                deletePlaylist(getActivity(), (Long) getExtra("PlaylistId"));
            }
        }
    }
}
