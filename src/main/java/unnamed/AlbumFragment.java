/*
 * Shows one album's header and its songs through a CursorLoader with id 0, whose query is rebuilt
 * from albumId, genreId and composerId each time the loader is created. load may run before or
 * after the fragment is added: before, it only stores values that onCreateView and
 * onActivityCreated use later; after, it redraws the header and restarts the loader. The ids and
 * header text survive recreation through the saved instance state, and the options menu acts on
 * the cursor currently shown.
 */
package unnamed;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreVel.cloudPlayer.ArtworkPickerActivity;
import com.valreVel.cloudPlayer.MetadataEditorActivity;
import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

import java.util.ArrayList;

/**
 * One album: its title and artist above its songs in track order, limited to one genre or one composer
 * when the screen that opened it gives one (-1 for none).
 */
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] PROJECTION = {"_id", "Title", "ArtistName", "TrackNumber"};

    /**
     * Until load runs, albumId stays -1 and the loader queries AlbumId=-1.
     */
    private long albumId = -1;
    private long genreId = -1;
    private long composerId = -1;
    private String title;
    private String artist;
    private SongsAdapter adapter;

    public void load(long albumId, long genreId, long composerId, String title, String artist) {
        this.albumId = albumId;
        this.genreId = genreId;
        this.composerId = composerId;
        this.title = title;
        this.artist = artist;
        if (isAdded()) {
            showHeader(getView());
            // restartLoader, not initLoader, so the loader built for the old ids is replaced and
            // onCreateLoader runs again with the new ones.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public SongsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On recreation the saved values replace the fields; an id missing from the bundle reads
        // back as -1, which means no filter.
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getLong("AlbumId", -1);
            genreId = savedInstanceState.getLong("GenreId", -1);
            composerId = savedInstanceState.getLong("ComposerId", -1);
            title = savedInstanceState.getString("Title");
            artist = savedInstanceState.getString("Artist");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("AlbumId", albumId);
        outState.putLong("GenreId", genreId);
        outState.putLong("ComposerId", composerId);
        outState.putString("Title", title);
        outState.putString("Artist", artist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is made with each view, so getAdapter returns null before the first
        // onCreateView.
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new ListDividerDecoration(inflater.getContext()));
        adapter = new SongsAdapter(inflater.getContext());
        list.setAdapter(adapter);
        // The header is drawn here as well because load may have stored the title and artist
        // before any view existed.
        showHeader(view);
        return view;
    }

    /**
     * Null, empty and the literal "<unknown>" all fall back to the unknown-album or unknown-artist
     * string.
     */
    private void showHeader(View view) {
        ((TextView) view.findViewById(R.id.line1)).setText(TextUtils.isEmpty(title) || "<unknown>".equals(title) ? getString(R.string.unknown_album) : title);
        ((TextView) view.findViewById(R.id.line2)).setText(TextUtils.isEmpty(artist) || "<unknown>".equals(artist) ? getString(R.string.unknown_artist) : artist);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_options, menu);
    }

    /**
     * The menu edits the tags of the songs on show, or changes the album's artwork.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.album_edit_tags) {
            // Collects column 0 of PROJECTION (_id) for every row now shown, in track order.
            // moveToPosition returns false past the last row, which ends the loop. With no cursor
            // yet, the editor starts with an empty array.
            ArrayList<Long> ids = new ArrayList<>();
            Cursor cursor = adapter.getCursor();
            for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
                ids.add(cursor.getLong(0));
            }
            startActivity(MetadataEditorActivity.createIntent(getActivity(), ids.toArray(new Long[0])));
            return true;
        }
        if (item.getItemId() == R.id.album_artwork) {
            // The artwork picker is given the albums content URI and this album's id, so the
            // artwork is set for the album, not for each song.
            startActivity(ArtworkPickerActivity.createIntent(getActivity(), NGMediaStore.AlbumColumns.CONTENT_URI, new Long[] {albumId}));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0, for example across a configuration
        // change; onCreateLoader runs only when there is none.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Filters by album, and adds a genre or composer filter only when that id is not -1. For
        // example, album 12 with genre 3 gives "AlbumId=? AND GenreId=?" with the arguments {"12",
        // "3"}.
        String selection = "AlbumId=?";
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(albumId));
        if (genreId != -1) {
            selection += " AND GenreId=?";
            selectionArgs.add(String.valueOf(genreId));
        }
        if (composerId != -1) {
            selection += " AND ComposerId=?";
            selectionArgs.add(String.valueOf(composerId));
        }
        // Rows come sorted by TrackNumber ascending, which is the order both the list and the tag
        // editor see.
        return new CursorLoader(getActivity(), NGMediaStore.MediaColumns.CONTENT_URI, PROJECTION,
                selection, selectionArgs.toArray(new String[0]), "TrackNumber ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's data is about to become unavailable, so the adapter is given null and stops
        // reading the old cursor.
        adapter.swapCursor(null);
    }

    /**
     * The album's songs, one row each: title and artist.
     */
    public static class SongsAdapter extends CursorRecyclerAdapter<SongsAdapter.SongViewHolder> {

        public SongsAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
        }

        @Override
        public void bindCursorToHolder(SongViewHolder holder, Cursor cursor) {
            // The title is shown as stored, with no unknown fallback, unlike the artist below.
            holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));
            holder.artistView.setText(TextUtils.isEmpty(artist) || "<unknown>".equals(artist) ? context.getString(R.string.unknown_artist) : artist);
        }

        public static class SongViewHolder extends BaseViewHolder {
            final TextView titleView;
            final TextView artistView;

            public SongViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.line1);
                artistView = (TextView) itemView.findViewById(R.id.line2);
            }
        }
    }
}
