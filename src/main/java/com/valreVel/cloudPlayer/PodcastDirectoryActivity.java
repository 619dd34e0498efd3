/*
 * Lists podcast directory entries in one DirectoryFragment, either for a search query or for a
 * category taken from the launching intent. A query in the intent wins over the category and
 * becomes the toolbar title. The category is resolved lazily and cached; an id that is missing or
 * not in PodcastProviderUtil's list throws. Typing replaces the stored query and title, and
 * submitting passes the query on to the fragment.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;

import com.zendesk.sdk.R;

import unnamed.BaseSearchActivity;
import unnamed.DirectoryFragment;
import unnamed.PodcastProviderUtil;

public class PodcastDirectoryActivity extends BaseSearchActivity implements SearchView.OnQueryTextListener {
    private PodcastProviderUtil.CategoryInfo category = null;
    private String searchQuery = null;

    /**
     * Read once from the intent. After onQueryTextChange has run it is never null, because a null
     * text is stored as "".
     */
    private String getSearchQuery() {
        if (searchQuery == null) {
            Intent intent = getIntent();
            searchQuery = intent.getStringExtra("SearchQuery");
        }
        return searchQuery;
    }

    /**
     * For example, a missing CategoryId gives -1 and throws before any lookup. A found category is
     * cached, so the intent is checked only once.
     */
    private PodcastProviderUtil.CategoryInfo getCategory() {
        if (category == null) {
            Intent intent = getIntent();
            int categoryId = intent.getIntExtra("CategoryId", -1);
            if (categoryId == -1) {
                throw new IllegalStateException("invalid category");
            }

            for (PodcastProviderUtil.CategoryInfo c : PodcastProviderUtil.getCategories()) {
                if (c.id == categoryId) {
                    category = c;
                    break;
                }
            }

            if (category == null) {
                throw new IllegalStateException("null category");
            }
        }
        return category;
    }

    /**
     * When the activity was opened for a search, leaving the search closes the activity and
     * returns false; otherwise it returns true.
     */
    protected boolean handleSearchBack() {
        if (getSearchQuery() != null) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * 0 whenever a query exists, since the title then shows the query instead.
     */
    protected int getCategoryTitleResId() {
        String query = getSearchQuery();
        if (query == null) {
            return getCategory().titleResId;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String query = getSearchQuery();
        if (query != null) {
            mToolbar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Medium);
            setTitle(query);
        }

        // The fragment is added only on first creation; a recreated activity keeps the restored
        // one.
        if (savedInstanceState == null) {
            FragmentManager fmgr = getFragmentManager();
            FragmentTransaction ft = fmgr.beginTransaction();

            DirectoryFragment frag = new DirectoryFragment();
            if (query != null) {
                frag.setSearchQuery(searchQuery);
            }
            else {
                frag.setCategoryId(getCategory().id);
            }

            ft.add(R.id.search_container, frag, "DirectoryFragment");
            ft.commit();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean result = super.onQueryTextChange(newText);

        // Storing "" for null makes getSearchQuery non-null from here on, so getCategoryTitleResId
        // returns 0 afterwards.
        searchQuery = newText != null ? newText : "";
        setTitle(newText);

        return result;
    }

    /** A submitted search lists the directory's results for it in place of those on show. */
    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean result = super.onQueryTextSubmit(query);
        ((DirectoryFragment) getFragmentManager().findFragmentByTag("DirectoryFragment")).setSearchQuery(query);
        return result;
    }
}
