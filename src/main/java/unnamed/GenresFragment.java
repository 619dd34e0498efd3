/*
 * Lists genres from the media provider, sorted by the provider's sort-name alias, with GenreName
 * as the column the base list queries on. A click hands the genre's row id and its shown name to
 * the activity's Listener.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * The genres in name order; opening one asks the activity for its albums.
 */
public class GenresFragment extends CursorListFragment {

    public interface Listener {
        void requestAlbums(long genreId, String genreTitle);
    }

    private boolean showHeader = false;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.GenreColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return new String[] {"_id", "GenreName AS Line1", "NULL AS Line2"};
    }

    @Override
    protected String getSortOrder() {
        return NGMediaStore.GenreColumns.SORT_NAME_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        return "GenreName";
    }

    @Override
    protected String getLine1Text(String name) {
        // Genres stored under the literal name <unknown> are shown with the app's localized
        // unknown-genre text.
        return "<unknown>".equals(name) ? getString(R.string.unknown_genre) : name;
    }

    /**
     * The hosting activity must implement Listener; id here is the genre's _id.
     */
    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        ((Listener) getActivity()).requestAlbums(id, cursor.getString(cursor.getColumnIndexOrThrow("Line1")));
    }
}
