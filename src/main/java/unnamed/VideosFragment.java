/*
 * Gives CursorListFragment the video table's URI, columns, order and search column through
 * overrides, and opens a tapped row in the video player.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valreVel.providers.NGMediaStore;

/**
 * The video rows in title order; a tap opens the video player on the row's URI.
 */
public class VideosFragment extends CursorListFragment {

    @Override
    protected Uri getContentUri() {
        return NGMediaStore.VideoColumns.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // SQL aliases rename Title and ArtistName to Line1 and Line2, while _id keeps its name.
        return new String[] {"_id", "Title AS Line1", "ArtistName AS Line2"};
    }

    @Override
    protected String getSortOrder() {
        return NGMediaStore.MediaColumns.SORT_TITLE_ALIAS;
    }

    @Override
    protected String getQueryColumn() {
        // The raw column Title, not its alias Line1.
        return "Title";
    }

    @Override
    protected void onItemClick(int position, long id, Cursor cursor) {
        // setClassName with this activity's package makes the intent explicit, so the app's own
        // player opens instead of any viewer for the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, NGMediaStore.MediaColumns.getMediaUri(id))
                .setClassName(getActivity(), "com.valreVel.cloudPlayer.VideoPlayerActivity"));
    }
}
