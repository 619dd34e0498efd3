/*
 * Lists the subscribed podcasts sorted by title, ignoring case, with the title and author on two
 * lines per row. A loader queries the subscriptions and feeds its cursor to the adapter. A tap
 * reads the row's title from that cursor and opens the episodes screen for that podcast, marked as
 * subscribed.
 */
package unnamed;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valreVel.cloudPlayer.PodcastEpisodesActivity;
import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGPodcastStore;

/** The subscribed podcasts by title; a tap opens the podcast's episodes. */
public class PodcastSubscriptionsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter adapter = null;

    public static PodcastSubscriptionsFragment newInstance() {
        return new PodcastSubscriptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is cast and returned as the fragment's
        // view.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_podcast_subscriptions, container, false);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_podcast, null,
                new String[] { "FullTitle", "Author" }, new int[] { R.id.line1, R.id.line2 }, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's cursor is moved to the tapped row so its title can be read; id is
                // already that row's _id.
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                Intent intent = new Intent(getActivity(), PodcastEpisodesActivity.class);
                intent.putExtra("PodcastId", id);
                intent.putExtra("PodcastTitle", cursor.getString(cursor.getColumnIndexOrThrow("FullTitle")));
                // Always true, since every row here comes from the subscribed podcasts query.
                intent.putExtra("PodcastSubscribed", true);
                startActivity(intent);
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is reused across configuration changes instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), NGPodcastStore.PodcastColumns.subscribedPodcastsUri(),
                new String[] { "_id", "FullTitle", "Author" }, null, null, "FullTitle COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader keeps ownership of the cursor; the old one is swapped out, not closed.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
