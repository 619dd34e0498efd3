package unnamed;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.valreVel.cloudPlayer.R;

/**
 * A screen of search results under its own toolbar: the title is the category's (when a subclass
 * names one), and the toolbar's search field hands new text to onQueryTextChange.
 */
public class BaseSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    protected Toolbar mToolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /** The title of a category screen; 0 when the screen shows a search. */
    protected int getCategoryTitleResId() {
        return 0;
    }

    /** Whether the up button goes back as usual (false when the subclass handled it). */
    protected boolean handleSearchBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's theme (set by BaseActivity) has an action bar; this screen's toolbar is its action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int titleResId = getCategoryTitleResId();
        if (titleResId != 0) {
            setTitle(titleResId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (handleSearchBack()) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }
}
