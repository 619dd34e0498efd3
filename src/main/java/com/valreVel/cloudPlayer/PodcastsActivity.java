/*
 * Runs the podcasts screen: a tabbed two-page pager (subscriptions, category directory), a button
 * that plays unlistened downloaded episodes, a search field, and menu items for OPML import and
 * subscribing by URL. Most work goes through processMessage. onCreate queues a subscription-count
 * check, which jumps to the directory when nothing is subscribed, and an unlistened query, which
 * rebuilds unlistenedItems and then queues a button update. A content observer on subscribed
 * podcasts, registered in onCreate and removed in onDestroy, reruns that query. Import runs from
 * the document pick, through onActivityResult and MSG_IMPORT_OPML, to importOpml.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreVel.providers.NGPodcastStore;
import com.rometools.opml.feed.opml.Opml;
import com.rometools.opml.feed.opml.Outline;
import com.rometools.rome.io.WireFeedInput;
import com.zendesk.sdk.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.BasePodcastActivity;
import unnamed.ContentUtils;
import unnamed.MiscUtils;
import unnamed.ObjectListAdapter;
import unnamed.PodcastProviderUtil;
import unnamed.PodcastSubscriptionsFragment;
import unnamed.PodcastUtils;

public class PodcastsActivity extends BasePodcastActivity implements SearchView.OnQueryTextListener
{
    private static final String LOGTAG = "PodcastsActivity";

    /**
     * Ties the document picker started from the import menu item to its branch in
     * onActivityResult; results for any other request code go to the superclass.
     */
    private static final int REQ_OPML_PICK = 8394;

    // a listener on subscribed podcast changes
    private ContentObserver mLibraryObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The rebuild is queued as a message rather than run here; the 1 travels on as arg1 to
            // MSG_UPDATE_UNLISTENED_LIST, which then animates the button with show/hide.
            postMessage(MSG_UNLISTENED_LIST_QUERY, null, 1);
        }
    };

    // the tab layout
    private TabLayout tabLayout = null;

    // the view pager
    private ViewPager viewPager = null;

    // last time we fired off a directory search
    private long mLastQueryTime = 0;

    /**
     * Codes handled in processMessage; the two show-page codes select pager positions 1 and 0 of
     * PodcastsPagerAdapter.
     */
    private static final int MSG_UPDATE_SUBSCRIPTION_COUNT      = 4097;
    private static final int MSG_SHOW_DIRECTORY                 = 4098;
    private static final int MSG_SHOW_SUBSCRIPTIONS             = 4099;
    private static final int MSG_IMPORT_OPML                    = 4100;
    private static final int MSG_UNLISTENED_LIST_QUERY          = 4101;
    private static final int MSG_UPDATE_UNLISTENED_LIST         = 4102;

    // list of unlistened items
    private ArrayList<Object> unlistenedItems = new ArrayList<Object>();

    /**
     * Subscribe-by-URL dialog whose positive button hands the entered text to the host activity's
     * subscribe, doing nothing once detached.
     */
    public static class SubscribeUrlDialog extends BaseDialogFragment
    {
        protected void onPositiveButtonClick()
        {
            BasePodcastActivity activity = (BasePodcastActivity)getActivity();
            if (activity == null)
                return;

            activity.subscribe(getInputText());
        }
    }

    /**
     * Holds the icon and title views of one category row, looked up once per inflated row.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        protected final ImageView icon;
        protected final TextView title;

        public CategoryViewHolder(View view)
        {
            super(view);

            icon = (ImageView)view.findViewById(R.id.image);
            title = (TextView)view.findViewById(R.id.line1);
        }
    }

    /**
     * Lists category entries and reports taps through OnCategoryClickListener; with a null
     * listener, taps do nothing.
     */
    public static class CategoryAdapter extends ObjectListAdapter<PodcastProviderUtil.CategoryInfo, CategoryViewHolder>
    {
        public interface OnCategoryClickListener
        {
            void onCategoryClick(PodcastProviderUtil.CategoryInfo info);
        }

        private OnCategoryClickListener listener = null;

        public CategoryAdapter(OnCategoryClickListener listener)
        {
            this.listener = listener;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final CategoryViewHolder viewHolder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_category, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null)
                        return;

                    // The position is read when the click happens, not captured at bind time, so a
                    // recycled holder reports the row it currently shows.
                    listener.onCategoryClick(getItem(viewHolder.getAdapterPosition()));
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position)
        {
            PodcastProviderUtil.CategoryInfo info = getItem(position);
            // CategoryInfo carries resource ids, so the icon and title are set straight from
            // resources.
            holder.icon.setImageResource(info.iconResId);
            holder.title.setText(info.titleResId);
        }
    }

    /**
     * Directory page of the pager: shows PodcastProviderUtil.getCategories() in a vertical list
     * and opens PodcastDirectoryActivity for the tapped category.
     */
    public static class CategoriesFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener
    {
        // the category list view
        private RecyclerView categoryList = null;

        @Override
        public void onCategoryClick(PodcastProviderUtil.CategoryInfo info)
        {
            Activity activity = getActivity();
            if (activity == null)
                return;

            Intent intent = new Intent(activity.getApplicationContext(), PodcastDirectoryActivity.class);
            // The directory activity receives the category under "CategoryId"; search submissions
            // open the same activity with "SearchQuery" instead.
            intent.putExtra("CategoryId", info.id);
            activity.startActivity(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_recycler, container, false);
            categoryList = (RecyclerView)view.findViewById(com.valreVel.cloudPlayer.R.id.recycler_view);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            // categoryList was assigned in onCreateView, which runs before this, so it is set
            // here.
            Context context = categoryList.getContext().getApplicationContext();

            categoryList.setHasFixedSize(true);
            categoryList.setLayoutManager(new LinearLayoutManager(context));

            CategoryAdapter categoryAdapter = new CategoryAdapter(this);
            categoryAdapter.setItemsArray(PodcastProviderUtil.getCategories());
            categoryList.setAdapter(categoryAdapter);
        }
    }

    /**
     * Position 0 is subscriptions and 1 is the category directory; these indices must stay in line
     * with getPageTitle, getItem and the MSG_SHOW_SUBSCRIPTIONS/MSG_SHOW_DIRECTORY handlers.
     */
    public static class PodcastsPagerAdapter extends BaseFragmentPagerAdapter
    {
        private Context context = null;

        public PodcastsPagerAdapter(Context context, FragmentManager fm)
        {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int pos)
        {
            switch (pos)
            {
                case 0:
                    return context.getString(R.string.podcast_subscriptions);

                case 1:
                    return context.getString(R.string.podcast_directory);

                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        /**
         * Builds a new fragment on each call; any position other than 0 or 1 throws, matching the
         * count of 2.
         */
        public Fragment getItem(int pos)
        {
            switch (pos)
            {
                case 0:
                    return PodcastSubscriptionsFragment.newInstance();

                case 1:
                    return new CategoriesFragment();
            }

            throw new IllegalStateException("invalid pager position");
        }
    }

    protected int getNavigationItemId()
    {
        return R.id.nav_podcasts;
    }

    protected int getLayoutResId()
    {
        return R.layout.activity_podcasts;
    }

    protected int getTitleResId()
    {
        return R.string.browse_podcasts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();

        tabLayout = (TabLayout)findViewById(com.valreVel.cloudPlayer.R.id.tabs);

        final ViewPager viewPager = (ViewPager)findViewById(com.valreVel.cloudPlayer.R.id.viewpager);
        // Also stored in the field so processMessage can switch pages later.
        this.viewPager = viewPager;

        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With no unlistened episodes, the button stays as the last list update left it
                // (hidden); otherwise it shows only on the subscriptions page.
                if (unlistenedItems.size() == 0)
                    return;

                if (position == 0)
                    fab.show();
                else
                    fab.hide();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playUnlistened();
            }
        });

        PodcastsPagerAdapter adapter = new PodcastsPagerAdapter(context, getFragmentManager());
        viewPager.setAdapter(adapter);

        // Both are queued before the observer is registered: the count check may move to the
        // directory page, and the query fills the list and sets the button.
        sendEmptyMessage(MSG_UPDATE_SUBSCRIPTION_COUNT);
        sendEmptyMessage(MSG_UNLISTENED_LIST_QUERY);

        // notifyForDescendants is false, so only notifications on this exact URI rerun the query;
        // the matching unregister is in onDestroy.
        getContentResolver().registerContentObserver(NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), false, mLibraryObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.valreVel.cloudPlayer.R.menu.menu_podcasts, menu);
        // A search submitted in the field opens the directory's results (onQueryTextSubmit).
        ((SearchView) menu.findItem(com.valreVel.cloudPlayer.R.id.action_search).getActionView()).setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case com.valreVel.cloudPlayer.R.id.menu_import:

                // Any openable document of any type can be picked; whether it is OPML is only
                // found out when importOpml parses it.
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                startActivityForResult(intent, REQ_OPML_PICK);
                return true;

            case com.valreVel.cloudPlayer.R.id.menu_subscribe:
                showSubscribeDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean processMessage(Message msg)
    {
        Context context = getApplicationContext();

        switch (msg.what)
        {
            case MSG_UPDATE_SUBSCRIPTION_COUNT:
                // show the directory when there are no subscriptions
                if (ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), null, null) == 0)
                    sendMessage(MSG_SHOW_DIRECTORY, null, false);
                break;

            case MSG_IMPORT_OPML:
                // msg.obj carries the Uri sent from onActivityResult.
                importOpml(context, (Uri)msg.obj);
                break;

            case MSG_SHOW_SUBSCRIPTIONS:
                viewPager.setCurrentItem(0);
                break;

            case MSG_SHOW_DIRECTORY:
                viewPager.setCurrentItem(1);
                break;

            case MSG_UNLISTENED_LIST_QUERY: {
                // The list is rebuilt from scratch on each query, so episodes no longer unlistened
                // drop out.
                unlistenedItems.clear();

                String subscribedPodcastFields = "_id";
                String filter = "UnlistenedDownloadedCount> 0";
                // Only subscribed podcasts with UnlistenedDownloadedCount above zero are read,
                // ordered by FullTitle ignoring case; for podcasts "beta" and "Alpha", Alpha's
                // episodes come first.
                ArrayList<Long> podcasts = ContentUtils.queryLongs(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), subscribedPodcastFields, filter, null, "FullTitle COLLATE NOCASE");
                if (podcasts != null && podcasts.size() > 0) {
                    for (Long podcast : podcasts) {

                        // get the sort order from the podcast
                        String sortOrder = PodcastUtils.getEpisodeSortOrder(context, podcast);

                        // get unlistened episodes
                        String episodeFields = "_id";
                        Uri episodesUri = NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcast);
                        // For each podcast, this takes episodes that have a Location and are
                        // marked Unlistened, in that podcast's own sort order, so the combined
                        // list is ordered by podcast and then by episode.
                        filter = "(Location IS NOT NULL) AND (Unlistened=1)";
                        ArrayList<Long> episodes = ContentUtils.queryLongs(context, episodesUri, episodeFields, filter, null, sortOrder);
                        if (episodes != null && episodes.size() > 0) {
                            unlistenedItems.addAll(episodes);
                        }
                    }
                }

                // show or hide the play FAB
                sendMessage(MSG_UPDATE_UNLISTENED_LIST, null, msg.arg1);

                break;
            }

            case MSG_UPDATE_UNLISTENED_LIST:
                // An arg1 of 1 (from the observer) uses animated show/hide; any other value sets
                // the visibility directly, GONE when the list is empty.
                if (msg.arg1 == 1) {
                    if (unlistenedItems.size() == 0)
                        fab.hide();
                    else
                        fab.show();
                }
                else
                    fab.setVisibility(unlistenedItems.size() == 0 ? View.GONE : View.VISIBLE);

                break;


            default:
                return super.processMessage(msg);
        }

        // True marks the message as handled; unknown codes fall through to the superclass.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onQueryTextSubmit(final String query)
    {
        // keep track of the last time a search was submitted
        mLastQueryTime = System.currentTimeMillis();

        super.onQueryTextSubmit(query);

        // show the results
        Intent intent = new Intent(getApplicationContext(), PodcastDirectoryActivity.class);
        // The directory activity receives the submitted text under "SearchQuery".
        intent.putExtra("SearchQuery", query);
        startActivity(intent);

        // consume the event
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean hasQueryCooldownElapsed()
    {
        // True only more than 2000 ms after the last submission; for example, 1500 ms after gives
        // false. With mLastQueryTime still 0, it is always true.
        return ((System.currentTimeMillis() - mLastQueryTime) > 2000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshState();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        getContentResolver().unregisterContentObserver(mLibraryObserver);

        super.onDestroy();
    }

    private void showSubscribeDialog()
    {
        // get the clipboard manager to discover the last item copied into the clipboard
        ClipboardManager clipMan = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // loop through the clipboard contents and find a valid url
        String url = null;
        if (clipMan != null && clipMan.hasPrimaryClip()) {
            ClipData clip = clipMan.getPrimaryClip();
            int count = clip.getItemCount();
            // The first item carrying a URI wins without validation; text items count only if
            // URL_VALIDATOR accepts them, so text "hello" followed by a valid link picks the link.
            for (int i=0; i < count; i++) {
                ClipData.Item item = clip.getItemAt(i);
                Uri uri = item.getUri();
                if (uri != null) {
                    url = uri.toString();
                    break;
                }

                CharSequence text = item.getText();
                if (text != null) {
                    String s = text.toString();
                    if (BaseDialogFragment.URL_VALIDATOR.isValid(s)) {
                        url = s;
                        break;
                    }
                }
            }
        }

        // show the dialog
        BaseDialogFragment f = new SubscribeUrlDialog();
        f.setTitle(R.string.podcast_subscribe_url).setLayoutResId(R.layout.dialog_send_logs).setMessage(R.string.podcast_subscribe_url_message).setPositiveButtonText(R.string.cancel).setValidator(BaseDialogFragment.URL_VALIDATOR);

        // With no usable clipboard entry, the input starts empty.
        if (url != null)
            f.setInputText(url); // initial url

        f.show(getFragmentManager(), "SubscribeUrlDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A non-OK result for the import request is dropped silently and not passed to the
        // superclass.
        if (requestCode == REQ_OPML_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                Uri opmlUri = data.getData();
                if (opmlUri != null) {
                    // Parsing is deferred to processMessage through MSG_IMPORT_OPML.
                    sendMessage(MSG_IMPORT_OPML, opmlUri, true);
                }
                else
                    Log.e(LOGTAG, "opml pick returned null uri");
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void importOpml(Context context, Uri uri)
    {
        InputStream inputStream = null;
        try {
            // If opening fails, this reports podcast_opml_open_failed and returns before any
            // parsing.
            inputStream = context.getContentResolver().openInputStream(uri);
        }
        catch (Exception e) {
            Log.e(LOGTAG, "error opening opml stream", e);
            showMessage(R.string.podcast_opml_open_failed);
            return;
        }

        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream);
            WireFeedInput input = new WireFeedInput();
            // If the feed read is not OPML, the cast throws; the catch below reports that as a
            // parse failure.
            Opml opml = (Opml) input.build(reader);
            List<Outline> outlines = opml.getOutlines();
            int importCount = 0;
            // Only the outlines returned by getOutlines are walked; their nested children are not
            // visited.
            for (Outline outline : outlines) {
                String xmlUrl = outline.getXmlUrl();
                // Outlines with no xmlUrl are skipped and not counted.
                if (TextUtils.isEmpty(xmlUrl))
                    continue;

                // skip already subscribed items
                int count = ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), "FeedUrl=?", new String[]{ xmlUrl });
                // A feed already present in subscriptions is skipped and not counted as
                // imported.
                if (count > 0) {
                    Log.d(LOGTAG, "already subscribed to: " + xmlUrl);
                    continue;
                }

                // subscribe to the podcast
                subscribe(xmlUrl);
                // Counts subscribe calls made here; for three outlines, one without a URL and one
                // already subscribed, the count is 1 and the pager moves to subscriptions.
                importCount++;
            }

            if (importCount == 0)
                showMessage(R.string.podcast_opml_nothing_imported);
            else {
                // swing the pager to show the subscriptions
                sendMessage(MSG_SHOW_SUBSCRIPTIONS, null, false);
            }
        }
        catch (Exception e) {
            Log.e(LOGTAG, "error parsing opml stream", e);
            // Any exception while parsing or subscribing lands here; subscriptions already made
            // before it remain.
            showMessage(R.string.podcast_opml_parse_failed);
        }
        finally {
            // Both are closed whether parsing succeeded or failed.
            MiscUtils.closeQuietly(reader);
            MiscUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Plays every collected episode id as one queue in the list's order, tagged with
     * NGPodcastStore.Domain.class; an empty list does nothing.
     */
    protected void playUnlistened()
    {
        if (unlistenedItems.size() == 0)
            return;

        ArrayPlayQueue q = new ArrayPlayQueue();
        q.appendItems(unlistenedItems, NGPodcastStore.Domain.class);

        play(q, true);
    }
}
