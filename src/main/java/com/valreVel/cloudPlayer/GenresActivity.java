/*
 * Lets the user browse from genres to the albums of a genre, then to one album or to songs, each
 * step replacing the fragment and pushing a back stack entry. Listener requests are posted as
 * delayed messages and carried out in handleMessage. genreName and genreId hold the current genre,
 * with null and -1 meaning none. They are saved and restored with instance state, used for the
 * title, and passed to album loads. The albums view switches between grid and list fragments by
 * copying state, and the title is reset whenever Back returns to an albums fragment.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.Pair;

import unnamed.AlbumFragment;
import unnamed.AlbumsFragment;
import unnamed.AlbumsGridFragment;
import unnamed.AlbumsListFragment;
import unnamed.BaseListActivity;
import unnamed.GenresFragment;
import unnamed.SongsFragment;

public class GenresActivity extends unnamed.BaseListActivity implements
        SearchView.OnQueryTextListener,
        AlbumsFragment.Listener,
        unnamed.GenresFragment.Listener {

    private static final String TAG = "GenresActivity";

    private String genreName = null;
    private long genreId = -1;

    protected int getNavigationItemId() {
        return R.id.nav_genres;
    }

    protected int getTitleResId() {
        return R.string.genres_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments are restored by the framework on recreation, so the genres list is only added
        // on a fresh start.
        if (savedInstanceState == null) {
            FragmentManager fragManager = getFragmentManager();
            android.app.FragmentTransaction ft = fragManager.beginTransaction();

            GenresFragment genresFragment = new GenresFragment();
            genresFragment.setShowHeader(true);
            ft.add(R.id.fragment_container, genresFragment, "GenresFragment");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unset values are left out, and restore then falls back to null and -1.
        if (genreName != null) {
            outState.putString("GenreName", genreName);
        }
        if (genreId != -1) {
            outState.putLong("GenreId", genreId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        genreName = savedInstanceState.getString("GenreName", null);
        genreId = savedInstanceState.getLong("GenreId", -1);
    }

    private void showAlbums(long genreId, String genreTitle) {
        FragmentManager fragManager = getFragmentManager();
        Context context = getApplicationContext();
        // An existing albums fragment is reused when present; otherwise the grid layout is the
        // default.
        AlbumsFragment albumsFragment = (AlbumsFragment) fragManager.findFragmentByTag("AlbumsFragment");
        if (albumsFragment == null) {
            albumsFragment = new AlbumsGridFragment();
        }
        // The genre id is set before any layout switch, so copyFrom has it to copy.
        albumsFragment.setGenreId(genreId);
        // determine if we should switch layouts (grid vs list)
        AlbumsFragment albumsBaseFragment = albumsFragment;
        // If the stored layout choice differs, the state is copied into the other layout's fragment.
        if (albumsFragment.shouldSwitchLayout(context)) {
            if (albumsBaseFragment instanceof AlbumsGridFragment) {
                albumsFragment = new AlbumsListFragment().copyFrom(albumsBaseFragment);
            } else {
                albumsFragment = new AlbumsGridFragment().copyFrom(albumsBaseFragment);
            }
        }
        // replace with the right fragment
        android.app.FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, albumsFragment, "AlbumsFragment");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (java.lang.IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }
        // remember the genre and show it in the title
        this.genreName = genreTitle;
        this.genreId = genreId;
        setTitle(genreName);
    }

    private void showAlbum(long albumId, String title, String artist) {
        FragmentManager fragManager = getFragmentManager();
        AlbumFragment albumFragment = (AlbumFragment) fragManager.findFragmentByTag("AlbumFragment");
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
        }
        // The current genreId is passed along, and is -1 when no genre has been chosen.
        albumFragment.load(albumId, genreId, -1, title, artist);
        // replace the fragment with the selected one
        android.app.FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, albumFragment, "AlbumFragment");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (java.lang.IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }
    }

    // MESSAGE HANDLING

    private static final int MSG_SHOW_ALBUMS = 7192;
    /**
     * Message codes must differ from each other; codes not matched here go to the base class
     * handler.
     */
    private static final int MSG_SHOW_ALBUM = 7193;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ALBUMS: {
                Pair<Long,String> arg = (Pair<Long,String>) msg.obj;
                showAlbums(arg.first.longValue(), arg.second);
                return true;
            }

            case MSG_SHOW_ALBUM: {
                // The array order must match requestAlbum: a Long album id, then the title, then
                // the artist.
                Object[] arg = (Object[]) msg.obj;
                showAlbum(((Long) arg[0]).longValue(), (String) arg[1], (String) arg[2]);
                return true;
            }

            default:
                return super.handleMessage(msg);
        }
    }

    // LISTENER INTERFACE

    @Override
    public void requestAlbums(long genreId, String genreTitle) {
        Pair<Long,String> arg = new Pair<Long,String>(Long.valueOf(genreId), genreTitle);
        sendMessageDelayed(MSG_SHOW_ALBUMS, arg, false, messageDelay);
    }

    @Override
    protected void showSongs(Uri baseUri, long bucketId, String folderName) {
        FragmentManager fragManager = getFragmentManager();
        SongsFragment songsFragment = (SongsFragment) fragManager.findFragmentByTag("SongsFragment");
        if (songsFragment == null) {
            songsFragment = new SongsFragment();
        }
        // The bucket id is passed as the album id, and the title becomes the folder name.
        songsFragment.setAlbumId(bucketId);
        // replace the fragment with the selected one
        android.app.FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, songsFragment, "SongsFragment");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (java.lang.IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }
        setTitle(folderName);
    }

    @Override
    public void requestAlbum(long albumId, String title, String artist) {
        Object[] arg = new Object[] {Long.valueOf(albumId), title, artist};
        sendMessageDelayed(MSG_SHOW_ALBUM, arg, false, messageDelay);
    }

    @Override
    public void toggleAlbumsView() {
        FragmentManager fragManager = getFragmentManager();

        // flip between grid and list
        AlbumsFragment albumsFragment = (AlbumsFragment) fragManager.findFragmentByTag("AlbumsFragment");
        // Any albums fragment that is not a grid, including none found, gets a new grid fragment
        // copied from it.
        if (albumsFragment instanceof AlbumsGridFragment) {
            albumsFragment = new AlbumsListFragment().copyFrom(albumsFragment);
        } else {
            albumsFragment = new AlbumsGridFragment().copyFrom(albumsFragment);
        }

        // pop the current albums fragment off the back stack
        fragManager.popBackStack();

        // replace the fragment with the selected one
        android.app.FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.fragment_container, albumsFragment, "AlbumsFragment");
        prepareTransition();
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (java.lang.IllegalStateException ise) {
            Log.e(TAG, "commit error", ise);
            return;
        }

        // make sure the action bar is preserved
        fragManager.executePendingTransactions();
        setTitle(genreName);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // if we are back to the albums, reset the action bar
        if (currentFragment() instanceof AlbumsFragment) {
            setTitle(genreName);
        }
    }

}
