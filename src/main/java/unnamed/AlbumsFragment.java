/*
 * Builds a cursor-loader query over the provider's albums and feeds it to an AlbumsAdapter in a
 * RecyclerView; each subclass supplies the layout manager, the decoration and the item layout. The
 * genre id, composer id and search query are instance state, written to the saved-state bundle and
 * restored in onCreate. Loader 0 rebuilds the query from them on every start or restart. The view
 * must exist before results arrive, because onLoadFinished uses the adapter and the empty view set
 * in onCreateView. Album clicks and the view toggle go to the hosting activity, cast to Listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * The albums in the media provider, all of them or those of one genre or one composer, filtered by the
 * search query. Its subclasses show them as a grid, a list or cards; the user's choice between a list and
 * the other view is kept under "AlbumsListView" (default: AppSettings.isDefaultToListView). The activity
 * it runs in is its Listener.
 */
public abstract class AlbumsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, AlbumsAdapter.OnAlbumClickListener {

    /**
     * The hosting activity must implement this. onAlbumClick and onOptionsItemSelected cast
     * getActivity() without a check, so any other host throws ClassCastException.
     */
    public interface Listener {
        void requestAlbum(long albumId, String title, String artist);

        void toggleAlbumsView();
    }

    private static final String[] PROJECTION = {"_id", "AlbumName", "ArtistName", "ArtworkLocalPath"};

    /**
     * -1 means no genre. onCreateLoader checks genreId before filterId, so a genre wins when both
     * are set.
     */
    private long genreId = -1;
    private long filterId = -1;
    /**
     * null means no search. onQueryTextChange turns empty text into null, so an empty search and
     * no search take the same path.
     */
    private String query = null;
    private AlbumsAdapter adapter;
    private TextView emptyView;

    /**
     * Whether this fragment shows a list (rather than a grid or cards).
     */
    protected abstract boolean isListView();

    protected abstract int getItemLayoutId();

    protected abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    protected abstract RecyclerView.ItemDecoration createItemDecoration(Context context);

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    /**
     * Shows the albums of one composer.
     */
    public void setFilterId(long filterId) {
        // Neither setter restarts the loader, so call them before the fragment is added; the first
        // onCreateLoader then reads the value.
        this.filterId = filterId;
    }

    /**
     * Takes the albums shown by another view of them.
     */
    public AlbumsFragment copyFrom(AlbumsFragment other) {
        // The adapter and the empty view are not copied, because onCreateView builds them anew for
        // this fragment's layout.
        genreId = other.genreId;
        filterId = other.filterId;
        query = other.query;
        return this;
    }

    public static boolean isListViewChosen(Context context) {
        // When nothing is stored, the setting's default applies. For example, a default of true
        // makes a grid fragment's shouldSwitchLayout return true.
        return Prefs.getBoolean(context, "AlbumsListView", AppSettings.isDefaultToListView(context));
    }

    /**
     * Whether the user's choice of view is not this fragment's.
     */
    public boolean shouldSwitchLayout(Context context) {
        // For example, a stored true makes AlbumsGridFragment (isListView false) return true and
        // AlbumsListFragment return false.
        return isListViewChosen(context) != isListView();
    }

    public AlbumsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This enables the menu that carries the view-toggle item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Saved values replace whatever the setters stored. On first creation the bundle is null
        // and the setter values stay.
        if (savedInstanceState != null) {
            genreId = savedInstanceState.getLong("GenreId", -1);
            filterId = savedInstanceState.getLong("FilterId", -1);
            query = savedInstanceState.getString("Query");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("GenreId", genreId);
        outState.putLong("FilterId", filterId);
        outState.putString("Query", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        Context context = inflater.getContext();
        emptyView = (TextView) view.findViewById(R.id.empty);
        Activity activity = getActivity();
        // A BaseListActivity host chooses the empty text; any other host gets the library-wide
        // empty text.
        emptyView.setText(activity instanceof BaseListActivity
                ? ((BaseListActivity) activity).getEmptyTextResId() : R.string.empty_library);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(createLayoutManager(context));
        list.addItemDecoration(createItemDecoration(context));
        // The adapter is rebuilt with each view, using this subclass's item layout.
        adapter = new AlbumsAdapter(context, getItemLayoutId(), this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after onCreateView, so the adapter and the empty view already
        // exist when onLoadFinished runs.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // For example, genreId 5 and filterId 9 query the albums of genre 5.
        if (genreId != -1) {
            uri = NGMediaStore.GenreColumns.GenreAlbumColumns.getGenreAlbumsUri(genreId);
        } else if (filterId != -1) {
            uri = NGMediaStore.ComposerColumns.ComposerAlbumColumns.getComposerAlbumsUri(filterId);
        } else {
            uri = NGMediaStore.AlbumColumns.CONTENT_URI;
        }
        String selection = null;
        String[] selectionArgs = null;
        // For example, the query "ab" binds "%ab%" to both placeholders, so a match on either the
        // album name or the artist name keeps the row.
        if (!TextUtils.isEmpty(query)) {
            selection = "AlbumName LIKE ? OR ArtistName LIKE ?";
            selectionArgs = new String[] {"%" + query + "%", "%" + query + "%"};
        }
        return new CursorLoader(getActivity(), uri, PROJECTION, selection, selectionArgs,
                NGMediaStore.AlbumColumns.SORT_ALBUM_NAME_ALIAS);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // This uses the adapter's count after the swap, so an empty result shows the empty text
        // and any rows hide it.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String newQuery = TextUtils.isEmpty(newText) ? null : newText;
        // An unchanged query returns before any restart, so repeated callbacks with the same text
        // cause no reload.
        if (TextUtils.equals(query, newQuery)) {
            return true;
        }
        query = newQuery;
        // The query is stored even when the fragment is not added, so the first load in
        // onActivityCreated uses it.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same path as typing.
        return onQueryTextChange(query);
    }

    @Override
    public void onAlbumClick(long albumId, String title, String artist) {
        ((Listener) getActivity()).requestAlbum(albumId, title, artist);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.albums_options, menu);
    }

    /**
     * Switch view: the other view becomes the user's choice, and the activity shows it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_view) {
            // This stores the opposite of this fragment's own kind, so shouldSwitchLayout then
            // returns true and the activity's toggle can swap in the other fragment.
            Prefs.putBoolean(getActivity(), "AlbumsListView", !isListView());
            ((Listener) getActivity()).toggleAlbumsView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
