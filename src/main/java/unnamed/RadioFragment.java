/*
 * Shows one list of radio directory rows and reloads it when a search is submitted. The level
 * (browse URL and title) is set before the fragment is shown or restored from saved state, along
 * with any query. onActivityCreated sets the title and calls load, which fetches rows through
 * RadioTimeHelper on a new thread and posts them back to the main thread. A generation counter
 * lets only the newest load reach show, which refills the items list the adapter binds from. Taps
 * on rows that are not headers go to the activity if it implements Listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;
import com.valreVel.helpers.RadioTimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the radio directory: the top level (no browse URL), a link the directory listed, or the
 * stations that a search found. Rows are loaded off the main thread; a tap on a row goes to the screen's
 * Listener, which plays a station or opens the next level.
 */
public class RadioFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Implemented by the hosting activity. Taps are passed on only when getActivity() is an
     * instance of it.
     */
    public interface Listener {
        void playBrowseItem(RadioTimeHelper.BrowseItem item);
    }

    private String browseUrl;
    private String title;
    private String query;
    private final List<RadioTimeHelper.BrowseItem> items = new ArrayList<>();
    private BrowseAdapter adapter;
    private TextView emptyView;
    /**
     * Counts calls to load. Each background load keeps its own number, and its result is dropped
     * if a newer load has started. For example, if load 1 (browse) finishes after load 2 (a
     * search), its generation 1 no longer matches 2 and the search result stays.
     */
    private int loadGeneration;

    /**
     * The level to show: a URL from the directory (or the favourites marker) and its title; null for the
     * top level.
     */
    public void setBrowseUrl(String browseUrl, String title) {
        this.browseUrl = browseUrl;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state replaces what setBrowseUrl set, so a recreated fragment reloads the same
        // level and the same search.
        if (savedInstanceState != null) {
            browseUrl = savedInstanceState.getString("BrowseUrl");
            title = savedInstanceState.getString("Title");
            query = savedInstanceState.getString("Query");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BrowseUrl", browseUrl);
        outState.putString("Title", title);
        outState.putString("Query", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new BrowseAdapter();
        list.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        load();
    }

    /**
     * Reads this level (or the search) on a background thread and shows it on the main thread; a
     * directory that can't be reached, or answers nothing, leaves the list empty with a message.
     */
    private void load() {
        // The fields are copied into finals before the thread starts, so a search submitted
        // meanwhile does not change what this load asks for.
        final Activity activity = getActivity();
        final String browseUrl = this.browseUrl;
        final String query = this.query;
        final int generation = ++loadGeneration;
        emptyView.setText(R.string.radio_loading);
        emptyView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<RadioTimeHelper.BrowseItem> result;
                try {
                    // A query takes precedence over the browse URL. Query is never cleared here,
                    // so once a search is submitted every later load searches.
                    result = query != null ? RadioTimeHelper.searchStations(activity, query)
                            : RadioTimeHelper.browseStations(activity, browseUrl);
                } catch (Exception e) {
                    Log.e("RadioFragment", "radio directory error", e);
                    // null marks a failure, which show tells apart from an empty answer by the
                    // message it sets.
                    result = null;
                }
                final List<RadioTimeHelper.BrowseItem> loaded = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, where loadGeneration is also incremented,
                        // so the check always compares against the latest load.
                        if (generation == loadGeneration) {
                            show(loaded);
                        }
                    }
                });
            }
        }, "RadioFragment").start();
    }

    private void show(List<RadioTimeHelper.BrowseItem> loaded) {
        // A result that arrives after the fragment has left its activity is ignored.
        if (!isAdded()) {
            return;
        }
        items.clear();
        if (loaded != null) {
            items.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
        // Both messages are set either way but shown only when nothing is listed: the error text
        // after a failure, the empty text after an empty answer.
        emptyView.setText(loaded == null ? R.string.radio_error : R.string.radio_empty);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A submitted search lists the stations whose name holds it.
     */
    @Override
    public boolean onQueryTextSubmit(String text) {
        // An empty submission returns false and starts no load.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        query = text;
        load();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    private class BrowseAdapter extends RecyclerView.Adapter<BrowseViewHolder> {
        @Override
        public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
        }

        @Override
        public void onBindViewHolder(BrowseViewHolder holder, int position) {
            final RadioTimeHelper.BrowseItem item = items.get(position);
            holder.line1.setText(item.text);
            // Header rows show no second line and are disabled, with no click listener, so only
            // non-header rows react to taps.
            String subtext = item.isHeader ? null : item.getSubtext();
            holder.line2.setText(subtext);
            holder.line2.setVisibility(TextUtils.isEmpty(subtext) ? View.GONE : View.VISIBLE);
            holder.itemView.setEnabled(!item.isHeader);
            // The listener is set on every bind because views are recycled. A header bound into a
            // view that last held a station must lose that station's listener.
            holder.itemView.setOnClickListener(item.isHeader ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).playBrowseItem(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class BrowseViewHolder extends RecyclerView.ViewHolder {
        final TextView line1;
        final TextView line2;

        BrowseViewHolder(View itemView) {
            super(itemView);
            line1 = (TextView) itemView.findViewById(R.id.line1);
            line2 = (TextView) itemView.findViewById(R.id.line2);
        }
    }
}
