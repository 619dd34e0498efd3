/*
 * Shows one provider query's rows in a RecyclerView, with the query filtered by the search text.
 * onCreate restores the search text, onCreateView builds the list and adapter, and
 * onActivityCreated starts loader 0. onCreateLoader combines the subclass selection with a LIKE
 * condition, and onLoadFinished swaps the cursor in and toggles the empty text. Each change of the
 * search text restarts the same loader. Subclasses supply the URI, projection, sort order, query
 * column and click handling, and LinesAdapter sends taps back to them.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the browse screens' lists (songs, genres, composers, artists, folders, playlists, videos):
 * the rows of one provider query, two lines each (columns "Line1" and "Line2"), filtered by the search
 * field's query, with the screen's empty text when there are none.
 */
public abstract class CursorListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener {

    /**
     * The current search text; null means no filter. It survives recreation through the "Query"
     * key in the saved state.
     */
    protected String query = null;
    protected LinesAdapter adapter;
    protected RecyclerView list;
    private TextView emptyView;

    protected abstract Uri getContentUri();

    /** The columns: "_id", "Line1" and "Line2" at least. */
    protected abstract String[] getProjection();

    protected abstract String getSortOrder();

    /** The column the search query is looked for in, or null when the list takes no queries. */
    protected abstract String getQueryColumn();

    protected abstract void onItemClick(int position, long id, Cursor cursor);

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected boolean onItemLongClick(int position, long id, Cursor cursor) {
        return false;
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /** The text a row shows for its Line1 (a list of names shows its own text for the store's "<unknown>"). */
    protected String getLine1Text(String line1) {
        return line1;
    }

    /** Called with each new cursor, after the list shows it. */
    protected void onListLoaded(Loader<Cursor> loader, Cursor cursor) {
    }

    public LinesAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("Query");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Query", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        Context context = inflater.getContext();
        emptyView = (TextView) view.findViewById(R.id.empty);
        Activity activity = getActivity();
        // The empty text comes from the activity when it is a BaseListActivity; otherwise the
        // generic empty-library string is used.
        emptyView.setText(activity instanceof BaseListActivity
                ? ((BaseListActivity) activity).getEmptyTextResId() : R.string.empty_library);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(createLayoutManager(context));
        list.addItemDecoration(new ListDividerDecoration(context));
        adapter = new LinesAdapter(context, this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader; reload restarts the same id, so every query goes through
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    /** Loads the rows again, after what they show was changed. */
    public void reload() {
        // Does nothing while detached. A query set then is only stored, and onCreateLoader reads
        // it once the loader starts.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = getSelection();
        // Subclass arguments come first and the search pattern is appended last, matching the
        // order of the ? placeholders in the final selection.
        ArrayList<String> selectionArgs = new ArrayList<String>();
        if (getSelectionArgs() != null) {
            selectionArgs.addAll(Arrays.asList(getSelectionArgs()));
        }
        // Example: a selection "IsPodcast=?" with {"1"}, query "ab" and query column "Title"
        // become "(IsPodcast=?) AND Title LIKE ?" with {"1", "%ab%"}. The parentheses keep an OR
        // in the subclass selection from escaping the AND.
        if (!TextUtils.isEmpty(query) && getQueryColumn() != null) {
            String condition = getQueryColumn() + " LIKE ?";
            selection = selection == null ? condition : "(" + selection + ") AND " + condition;
            selectionArgs.add("%" + query + "%");
        }
        // An empty argument list is passed as null rather than an empty array.
        return new CursorLoader(getActivity(), getContentUri(), getProjection(), selection,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // The empty view follows the new cursor's row count and is shown only when there are zero
        // rows.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        onListLoaded(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor when the loader releases it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text becomes null so that "" and null count as the same query, and clearing an
        // already empty field triggers no reload.
        String newQuery = TextUtils.isEmpty(newText) ? null : newText;
        if (!TextUtils.equals(query, newQuery)) {
            query = newQuery;
            reload();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Submitting behaves exactly like typing, so it reloads only when the text differs.
        return onQueryTextChange(text);
    }

    /** The rows: two lines each; a click or long click goes to the fragment with the row's cursor. */
    public static class LinesAdapter extends CursorRecyclerAdapter<LinesAdapter.LineViewHolder> {
        /**
         * Clicks and Line1 text are delegated to this fragment, so one adapter class serves every
         * subclass.
         */
        private final CursorListFragment fragment;

        public LinesAdapter(Context context, CursorListFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LineViewHolder holder = new LineViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it follows later
                    // inserts and moves. NO_POSITION, for a holder that is being removed, ignores
                    // the click.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        fragment.onItemClick(position, getItemId(position), getCursor());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    // Without a position the long click returns false and is not consumed.
                    return position != RecyclerView.NO_POSITION
                            && fragment.onItemLongClick(position, getItemId(position), getCursor());
                }
            });
            return holder;
        }

        @Override
        public void bindCursorToHolder(LineViewHolder holder, Cursor cursor) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks
            // Line1 or Line2, which is why subclasses must alias those columns.
            holder.line1.setText(fragment.getLine1Text(cursor.getString(cursor.getColumnIndexOrThrow("Line1"))));
            holder.line2.setText(cursor.getString(cursor.getColumnIndexOrThrow("Line2")));
        }

        public static class LineViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
            final TextView line1;
            final TextView line2;

            public LineViewHolder(View itemView) {
                super(itemView);
                line1 = (TextView) itemView.findViewById(R.id.line1);
                line2 = (TextView) itemView.findViewById(R.id.line2);
            }

            @Override
            public void onItemSelected() {
                // Dims the row to 60% opacity while it is selected; onItemClear restores full
                // opacity.
                itemView.setAlpha(0.6f);
            }

            @Override
            public void onItemClear() {
                itemView.setAlpha(1f);
            }
        }
    }
}
