/*
 * Shows the albums fragment on first creation and puts a single album's songs on top when a
 * fragment asks for it. Album requests don't open at once: requestAlbum posts MSG_SHOW_ALBUM, and
 * handleMessage unpacks it into showAlbum. showAlbum replaces the container's fragment and pushes
 * the old one on the back stack. Fragments are found again by their tags "AlbumsFragment" and
 * "AlbumFragment", so these strings must stay the same in every method.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;

import unnamed.AlbumFragment;
import unnamed.AlbumsFragment;
import unnamed.AlbumsGridFragment;
import unnamed.AlbumsListFragment;
import unnamed.BaseListActivity;

/**
 * The albums screen: all albums as a grid or a list (the user's choice), and an album's songs on top of
 * them when one is opened.
 */
public class AlbumsActivity extends BaseListActivity implements SearchView.OnQueryTextListener, AlbumsFragment.Listener {

    private static final String TAG = "AlbumsActivity";
    /**
     * Any other message code is passed on to the superclass in handleMessage.
     */
    private static final int MSG_SHOW_ALBUM = 7193;

    /**
     * The preference that records that the first-launch screen was shown (FirstLaunchActivity).
     */
    protected String firstLaunchPrefKey = "FirstLaunchDisplayed";

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_albums;
    }

    @Override
    protected int getTitleResId() {
        return R.string.albums_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager puts back the saved fragment, so adding one here
        // too would stack a second copy.
        if (savedInstanceState == null) {
            AlbumsFragment albumsFragment = new AlbumsGridFragment();
            // The grid is the default, and the grid fragment's own check decides whether the list
            // is used instead.
            if (albumsFragment.shouldSwitchLayout(getApplicationContext())) {
                albumsFragment = new AlbumsListFragment();
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, albumsFragment, "AlbumsFragment");
            ft.commit();
        }
    }

    @Override
    public void requestAlbum(long albumId, String title, String artist) {
        // The array order must match the casts in handleMessage: the id boxed as a Long, then the
        // title, then the artist.
        sendMessageDelayed(MSG_SHOW_ALBUM, new Object[] {Long.valueOf(albumId), title, artist}, false, messageDelay);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_ALBUM) {
            Object[] arg = (Object[]) msg.obj;
            showAlbum(((Long) arg[0]).longValue(), (String) arg[1], (String) arg[2]);
            return true;
        }
        return super.handleMessage(msg);
    }

    private void showAlbum(long albumId, String title, String artist) {
        FragmentManager fragManager = getFragmentManager();
        // An AlbumFragment already tagged in the manager is reused rather than created again.
        AlbumFragment albumFragment = (AlbumFragment) fragManager.findFragmentByTag("AlbumFragment");
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
        }
        albumFragment.load(albumId, -1, -1, title, artist);
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, albumFragment, "AlbumFragment");
        ft.addToBackStack(null);
        try {
            // commit throws IllegalStateException once the activity's state has been saved; the
            // method then returns with the title unchanged.
            ft.commit();
        } catch (IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }
        // An empty title or the "<unknown>" placeholder shows the unknown-album string instead.
        setTitle(TextUtils.isEmpty(title) || "<unknown>".equals(title) ? getString(R.string.unknown_album) : title);
    }

    /**
     * Flips the albums between grid and list, keeping what they show.
     */
    @Override
    public void toggleAlbumsView() {
        FragmentManager fragManager = getFragmentManager();
        AlbumsFragment albumsFragment = (AlbumsFragment) fragManager.findFragmentByTag("AlbumsFragment");
        if (albumsFragment instanceof AlbumsGridFragment) {
            // copyFrom carries over what the old fragment shows, and the replace keeps the
            // "AlbumsFragment" tag so the next toggle finds the new one.
            albumsFragment = new AlbumsListFragment().copyFrom(albumsFragment);
        } else {
            albumsFragment = new AlbumsGridFragment().copyFrom(albumsFragment);
        }
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, albumsFragment, "AlbumsFragment");
        prepareTransition();
        try {
            ft.commit();
        } catch (IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }
        // Runs the replace now instead of waiting for a later pass of the main thread.
        fragManager.executePendingTransactions();
    }
}
