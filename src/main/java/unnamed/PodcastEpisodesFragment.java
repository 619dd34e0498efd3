/*
 * Lists one podcast's episodes, newest first, below the podcast's description text. The podcast id
 * comes from the arguments set by newInstance and selects the rows the loader queries. The
 * loader's cursor feeds a two-line adapter. The description can be set before or after the view
 * exists and is applied either way.
 */
package unnamed;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGPodcastStore;

/** The episodes of one podcast, newest first, under the podcast's description. */
public class PodcastEpisodesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Kept here so a description set before onCreateView still reaches the view once it is made.
     */
    private String description = null;
    private TextView descriptionView = null;
    private SimpleCursorAdapter adapter = null;

    public static PodcastEpisodesFragment newInstance(long podcastId) {
        PodcastEpisodesFragment fragment = new PodcastEpisodesFragment();
        Bundle args = new Bundle();
        args.putLong("PodcastId", podcastId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDescription(String description) {
        this.description = description;
        // Before onCreateView there is no view yet, so the text is only stored.
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast_episodes, container, false);
        descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(description);
        // The adapter starts with no cursor and maps FullTitle to the first line and Description
        // to the second; flag 0 leaves requerying to the loader.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_podcast, null,
                new String[] { "FullTitle", "Description" }, new int[] { R.id.line1, R.id.line2 }, 0);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is reused across configuration changes, so a rebuilt view gets the existing
        // cursor instead of a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The fragment has to be created through newInstance, since this reads the PodcastId
        // argument.
        long podcastId = getArguments().getLong("PodcastId");
        // _id must be in the projection because a CursorAdapter needs it for row ids.
        return new CursorLoader(getActivity(), NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId),
                new String[] { "_id", "FullTitle", "Description" }, null, null, "PublicationDate DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it; the loader owns and closes its
        // cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
