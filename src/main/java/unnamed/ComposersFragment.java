/*
 * Lists the composers sorted by their sort-name alias, one line per row, searchable by composer
 * name; a tap hands the composer's id and shown name to the hosting activity.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * The composers in name order; opening one asks the activity for their albums.
 */
public class ComposersFragment extends CursorListFragment {

    /**
     * The hosting activity must implement this, because onItemClick casts it without a check.
     */
    public interface Listener {
        void postShowAlbums(long composerId, String composerName);
    }

    private boolean embedded = false;

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.ComposerColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // Aliases match the Line1 and Line2 columns that LinesAdapter reads; Line2 is always NULL,
        // so the second line stays empty.
        return new String[] {"_id", "ComposerName AS Line1", "NULL AS Line2"};
    }

    @Override
    protected String getSortOrder() {
        return NGMediaStore.ComposerColumns.SORT_NAME_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        return "ComposerName";
    }

    @Override
    protected String getLine1Text(String name) {
        // Shows the store's "<unknown>" placeholder as the localized unknown-artist text.
        return "<unknown>".equals(name) ? getString(R.string.unknown_artist) : name;
    }

    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        ((Listener) getActivity()).postShowAlbums(id, cursor.getString(cursor.getColumnIndexOrThrow("Line1")));
    }
}
