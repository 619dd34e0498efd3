/*
 * Shows podcast directory results for either a search text or a category id. Each setter clears
 * the other criterion and, once the view exists, calls load. load fetches on a worker thread,
 * queries the directory table with the matching selection, and posts the cursor back to the main
 * thread. Tapping a row sends its feed URL to PodcastUpdateService to subscribe.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.valreVel.cloudPlayer.R;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.providers.NGPodcastStore;

import java.util.ArrayList;

/**
 * The podcast directory's results for a search or a category: fetched through PodcastDirectory
 * into NGPodcastStore's directory, listed with their authors; a tap subscribes to the podcast.
 */
public class DirectoryFragment extends Fragment {
    /**
     * At most one of searchQuery and categoryId is active; -1 means no category.
     */
    private String searchQuery = null;
    private int categoryId = -1;
    private ListView listView;
    private SimpleCursorAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setSearchQuery(String query) {
        searchQuery = query;
        categoryId = -1;
        // Before the view exists this only stores the value, and onCreateView's load picks it up.
        if (listView != null) load();
    }

    public void setCategoryId(int id) {
        categoryId = id;
        searchQuery = null;
        if (listView != null) load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        listView = (ListView) view.findViewById(R.id.directory_list);
        listView.setEmptyView(view.findViewById(R.id.directory_empty));
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_directory, null,
                new String[]{"FullTitle", "Author"}, new int[]{R.id.line1, R.id.line2}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // SimpleCursorAdapter's getItem returns the cursor moved to this row, so FeedUrl
                // is read from the tapped row.
                Cursor c = (Cursor) adapter.getItem(position);
                subscribe(c.getString(c.getColumnIndexOrThrow("FeedUrl")));
            }
        });
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        // changeCursor closes the old cursor. Setting listView to null tells a load still in
        // flight that the view is gone.
        adapter.changeCursor(null);
        listView = null;
        super.onDestroyView();
    }

    private void subscribe(String feedUrl) {
        Context context = getActivity();
        // The service reads a list of URLs, so a single feed is wrapped in a one-element
        // ArrayList.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(feedUrl);
        Intent intent = new Intent(context, PodcastUpdateService.class);
        intent.setAction(PodcastUpdateService.ACTION_SUBSCRIBE);
        intent.putExtra("podcast_urls", urls);
        context.startService(intent);
        Toast.makeText(context, R.string.podcast_subscribing, Toast.LENGTH_SHORT).show();
    }

    /** Fetches the results on a worker thread, then lists what the directory holds for them. */
    private void load() {
        // The application context keeps the worker from holding the activity; getActivity must
        // still be non-null when load is called.
        final Context context = getActivity().getApplicationContext();
        // The fields are copied, so a setter called mid-run cannot mix criteria within this fetch.
        final String query = searchQuery;
        final int category = categoryId;
        new Thread("DirectoryFragment") {
            @Override
            public void run() {
                // With neither criterion set, nothing is fetched, and the query below asks for
                // CategoryId -1.
                if (query != null) PodcastDirectory.searchPodcasts(context, query, null, null);
                else if (category != -1) PodcastDirectory.getRemainingCategoryCount(context, category, 0, 50);
                // The selection matches the fetch: SearchTerms for a search, otherwise CategoryId.
                // Titles sort case-insensitively.
                final Cursor cursor = context.getContentResolver().query(NGPodcastStore.DirectoryColumns.directoryUri(),
                        new String[]{"_id", "FullTitle", "Author", "FeedUrl"},
                        query != null ? "SearchTerms=?" : "CategoryId=?",
                        new String[]{query != null ? query : String.valueOf(category)}, "FullTitle COLLATE NOCASE");
                // The adapter is touched only on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was destroyed in the meantime, the cursor is closed instead
                        // of leaked.
                        if (listView != null) adapter.changeCursor(cursor);
                        else if (cursor != null) cursor.close();
                    }
                });
            }
        }.start();
    }
}
