/*
 * Fills CursorListFragment's hooks for the provider's artists: the content URI, aliased columns,
 * sort order and query column. Clicks go to the host activity, cast to Listener.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * The artists in name order; opening one asks the activity for their albums.
 */
public class ArtistsFragment extends CursorListFragment {

    public interface Listener {
        void requestArtistAlbums(long artistId, String artistName);
    }

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.ArtistColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // The name is aliased to Line1 and Line2 is a constant NULL, so each row carries one line
        // of text.
        return new String[] {"_id", "ArtistName AS Line1", "NULL AS Line2"};
    }

    @Override
    protected String getSortOrder() {
        return NGMediaStore.ArtistColumns.SORT_ARTIST_NAME_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        return "ArtistName";
    }

    @Override
    protected String getLine1Text(String name) {
        // Only the exact stored text "<unknown>" is replaced with the localized label.
        return "<unknown>".equals(name) ? getString(R.string.unknown_artist) : name;
    }

    /**
     * The name passed is read raw from the Line1 column, so "<unknown>" reaches the activity
     * unchanged rather than localized.
     */
    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        ((Listener) getActivity()).requestArtistAlbums(id, cursor.getString(cursor.getColumnIndexOrThrow("Line1")));
    }
}
