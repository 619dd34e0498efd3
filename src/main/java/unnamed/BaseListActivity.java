package unnamed;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.valreVel.cloudPlayer.App;
import com.valreVel.cloudPlayer.ContactActivity;
import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.R;
import com.valreVel.podcast.PodcastUpdateService;

/**
 * Base of the library screens: a fragment container (R.id.fragment_container) beside the navigation
 * drawer of the top-level screens, a search field in the action bar whose queries go to the fragment on
 * show, and the back stack of the fragments a screen opens from its list.
 */
public class BaseListActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        FragmentManager.OnBackStackChangedListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The delay of the messages a screen posts to itself from its fragments' requests.
     */
    protected long messageDelay = 0;
    /**
     * Whether such requests are handled on the background thread.
     */
    protected boolean mBackgroundMessages = false;

    /**
     * The casting routes; the selected one is where playback goes.
     */
    protected MediaRouteManager routeManager;
    /**
     * The player service's media session, once the screen is bound to the service (between start and stop).
     */
    protected MediaControllerCompat mediaController;
    protected MediaControllerCompat.TransportControls transportControls;

    // AudioPlayerService as its LocalBinder gives it; it is reached by name (see SongsFragment.openQueue).
    private Object playerService;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                playerService = binder.getClass().getMethod("getService").invoke(binder);
                mediaController = (MediaControllerCompat) playerService.getClass().getMethod("getMediaController").invoke(playerService);
                transportControls = mediaController.getTransportControls();
                onPlayerConnected(playerService);
            } catch (Exception e) {
                Log.e("BaseListActivity", "cannot reach the player", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    private static final int REQUEST_SIGN_OUT = 7301;
    /** The storage permission asked for at the app's start, to scan the library once it is granted. */
    private static final int REQUEST_STORAGE_SCAN = 327303734;
    // The app whose main screens already started: the library scan and the podcast refresh run once per start.
    private static Object startedApp;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    /**
     * The drawer item of this screen (an R.id.nav_* id); 0 checks none.
     */
    protected int getNavigationItemId() {
        return 0;
    }

    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * The text a list of this screen shows when it has no rows.
     */
    protected int getEmptyTextResId() {
        return R.string.empty_library;
    }

    /**
     * Whether the screen was started to pick an item for another app or screen.
     */
    protected boolean isPickMode() {
        String action = getIntent() == null ? null : getIntent().getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeManager = MediaRouteManager.getInstance(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // Podcasts are a screen of the full version only.
        navigationView.getMenu().findItem(R.id.nav_podcasts).setVisible(App.fullVersion);
        // The screens left out of the menu in the settings are hidden (nav_ and the screen's key).
        for (String key : AppSettings.screenKeys) {
            int itemId = getResources().getIdentifier("nav_" + key, "id", getPackageName());
            navigationView.getMenu().findItem(itemId).setVisible(AppSettings.getEnabledScreens(this).contains(key));
        }
        int navigationItemId = getNavigationItemId();
        if (navigationItemId != 0) {
            navigationView.setCheckedItem(navigationItemId);
        }
        if (!isDrawerEnabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        getFragmentManager().addOnBackStackChangedListener(this);
        updateHomeButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(playerIntent(), playerConnection, Context.BIND_AUTO_CREATE);
        // Once per start of the app, by its first main screen that stays (one that forwards to another and
        // finishes, as HomeActivity may, leaves it to that one).
        if (startedApp != getApplication() && !isFinishing()) {
            startedApp = getApplication();
            PodcastUpdateService.scheduleUpdate(this);
            if (DeviceUtils.hasStoragePermission(this)) {
                MediaLibraryService.startScan(this, false);
            } else {
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_STORAGE_SCAN);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_SCAN) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                MediaLibraryService.startScan(this, false);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The player service (AudioPlayerService) is bound; screens that show its state override it.
     */
    protected void onPlayerConnected(Object service) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-out is offered while a user is signed in (so also no more once the sign-out screen returns).
        navigationView.getMenu().findItem(R.id.nav_sign_out).setVisible(FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    @Override
    protected void onStop() {
        unbindService(playerConnection);
        playerService = null;
        super.onStop();
    }

    private Intent playerIntent() {
        return new Intent().setClassName(this, "com.valreVel.cloudPlayer.AudioPlayerService");
    }

    /**
     * Hands the queue to the player service, which plays it when startPlaying is set.
     */
    public void play(PlayQueue queue, boolean startPlaying) {
        openQueue(queue, startPlaying);
    }

    /**
     * A request of the screen's fragments to the screen: handled after messageDelay, on the background
     * thread when mBackgroundMessages is set.
     */
    public void sendMessage(int what, Object obj) {
        sendMessageDelayed(what, obj, mBackgroundMessages, messageDelay);
    }

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    public Fragment currentFragment() {
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Animates the change of the fragment that is about to replace the one on show.
     */
    protected void prepareTransition() {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.fragment_container));
    }

    /**
     * Called when the screen replaced its list fragment by another view of it.
     */
    protected void onListFragmentReplaced() {
        invalidateOptionsMenu();
    }

    /**
     * Shows the songs under baseUri with the given id, titled title; screens that open songs override it.
     */
    protected void showSongs(Uri baseUri, long id, String title) {
    }

    @Override
    public void onBackStackChanged() {
        updateHomeButton();
        // Back at the screen's own list, the screen's title comes back.
        if (getFragmentManager().getBackStackEntryCount() == 0 && getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        invalidateOptionsMenu();
    }

    private void updateHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isDrawerEnabled() || getFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_options, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else if (isDrawerEnabled()) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A query typed into the search field goes to the fragment on show, when it takes queries.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Fragment fragment = currentFragment();
        return fragment instanceof SearchView.OnQueryTextListener
                && ((SearchView.OnQueryTextListener) fragment).onQueryTextChange(newText);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Fragment fragment = currentFragment();
        return fragment instanceof SearchView.OnQueryTextListener
                && ((SearchView.OnQueryTextListener) fragment).onQueryTextSubmit(query);
    }

    /**
     * A drawer item opens its screen in place of this one.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == getNavigationItemId()) {
            return true;
        }
        // The items below the screens open over this screen.
        if (id == R.id.nav_settings || id == R.id.nav_equalizer) {
            startActivity(new Intent().setClassName(this, "com.valreVel.cloudPlayer." + (id == R.id.nav_settings ? "SettingsActivity" : "EqualizerActivity")));
            return true;
        }
        if (id == R.id.nav_contact) {
            ContactActivity.start(this, null);
            return true;
        }
        if (id == R.id.nav_sign_out) {
            startActivityForResult(new Intent().setClassName(this, "com.valreVel.cloudPlayer.GoogleSignOutActivity"), REQUEST_SIGN_OUT);
            return true;
        }
        String screen = getScreenActivityName(id);
        if (screen == null) {
            return false;
        }
        startActivity(new Intent().setClassName(this, "com.valreVel.cloudPlayer." + screen));
        finish();
        return true;
    }

    private static String getScreenActivityName(int navigationItemId) {
        if (navigationItemId == R.id.nav_albums) return "AlbumsActivity";
        if (navigationItemId == R.id.nav_artists) return "ArtistsActivity";
        if (navigationItemId == R.id.nav_playlists) return "PlaylistsActivity";
        if (navigationItemId == R.id.nav_folders) return "FoldersActivity";
        if (navigationItemId == R.id.nav_songs) return "SongsActivity";
        if (navigationItemId == R.id.nav_genres) return "GenresActivity";
        if (navigationItemId == R.id.nav_composers) return "ComposersActivity";
        if (navigationItemId == R.id.nav_radio) return "RadioActivity";
        if (navigationItemId == R.id.nav_podcasts) return "PodcastsActivity";
        if (navigationItemId == R.id.nav_videos) return "VideosActivity";
        if (navigationItemId == R.id.nav_queue) return "PlayQueueActivity";
        return null;
    }
}
