/*
 * Drives three levels, each replacing the container and pushed on the back stack so Back returns:
 * the artists, then an ArtistAlbumsFragment filtered to one artist, then an AlbumFragment with one
 * album's songs. Requests from the fragments come through requestArtistAlbums and requestAlbum.
 * These post messages that handleMessage sends on to showAlbums and showAlbum. The opened artist's
 * id and name are kept in fields and saved with the instance state, so that onBackStackChanged can
 * show the artist's name again as the title.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AlbumFragment;
import unnamed.AlbumsFragment;
import unnamed.AlbumsListFragment;
import unnamed.ArtistsFragment;
import unnamed.BaseListActivity;

/**
 * The artists screen: the artists, then one artist's albums, then one album's songs, each on the back
 * stack.
 */
public class ArtistsActivity extends BaseListActivity implements SearchView.OnQueryTextListener,
        AlbumsFragment.Listener, ArtistsFragment.Listener {

    private static final String TAG = "ArtistsActivity";
    /**
     * MSG_SHOW_ALBUMS carries a Pair and MSG_SHOW_ALBUM an Object array, and handleMessage casts
     * msg.obj by its code.
     */
    private static final int MSG_SHOW_ALBUMS = 7192;
    private static final int MSG_SHOW_ALBUM = 7193;

    /**
     * These are set only after showAlbums commits; null and -1 mean no artist has been opened.
     */
    private String artistName = null;
    private long artistId = -1;

    /**
     * The albums that hold songs of one artist, as a list.
     */
    public static class ArtistAlbumsFragment extends AlbumsListFragment {
        /**
         * Stays -1 until setArtistId is called, and it becomes the query argument, so an unset id
         * filters on "-1".
         */
        private long artistId = -1;

        public void setArtistId(long artistId) {
            this.artistId = artistId;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment doesn't get setArtistId again, so the saved id is read back
            // here.
            if (savedInstanceState != null) {
                artistId = savedInstanceState.getLong("ArtistId", -1);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putLong("ArtistId", artistId);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Takes the superclass's loader and narrows its selection rather than building a new
            // query.
            CursorLoader loader = (CursorLoader) super.onCreateLoader(id, args);
            // The artist's ? comes first, so its argument goes first; an existing selection is
            // ANDed on in brackets with its args appended after. Example: artist 5 with selection
            // "X=?" and args ["a"] gives "_id IN (SELECT AlbumId FROM Media WHERE ArtistId=?) AND
            // (X=?)" with args ["5","a"].
            String condition = "_id IN (SELECT AlbumId FROM Media WHERE ArtistId=?)";
            ArrayList<String> selectionArgs = new ArrayList<String>();
            selectionArgs.add(String.valueOf(artistId));
            if (loader.getSelection() != null) {
                condition += " AND (" + loader.getSelection() + ")";
                selectionArgs.addAll(Arrays.asList(loader.getSelectionArgs()));
            }
            loader.setSelection(condition);
            loader.setSelectionArgs(selectionArgs.toArray(new String[0]));
            return loader;
        }

        /** One view only: no switch. */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        }
    }

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_artists;
    }

    @Override
    protected int getTitleResId() {
        return R.string.artists_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the saved fragments and back stack come back on their own, so the artists
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, new ArtistsFragment(), "ArtistsFragment");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The artist's name and id are saved so the title can be put back when Back returns to the
        // albums.
        outState.putString("ArtistName", artistName);
        outState.putLong("ArtistId", artistId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        artistName = savedInstanceState.getString("ArtistName");
        artistId = savedInstanceState.getLong("ArtistId", -1);
    }

    @Override
    public void requestArtistAlbums(long artistId, String artistName) {
        // The id is boxed into the Pair here and unboxed from arg.first in handleMessage.
        sendMessageDelayed(MSG_SHOW_ALBUMS, new Pair<Long, String>(artistId, artistName), false, messageDelay);
    }

    @Override
    public void requestAlbum(long albumId, String title, String artist) {
        sendMessageDelayed(MSG_SHOW_ALBUM, new Object[] {Long.valueOf(albumId), title, artist}, false, messageDelay);
    }

    /** The artist's albums have one view only. */
    @Override
    public void toggleAlbumsView() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ALBUMS: {
                Pair<Long, String> arg = (Pair<Long, String>) msg.obj;
                showAlbums(arg.first, arg.second);
                return true;
            }
            case MSG_SHOW_ALBUM: {
                Object[] arg = (Object[]) msg.obj;
                showAlbum((Long) arg[0], (String) arg[1], (String) arg[2]);
                return true;
            }
            default:
                return super.handleMessage(msg);
        }
    }

    private void showAlbums(long id, String name) {
        ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
        // The id is set before the transaction, so the fragment's loader filters by this artist.
        fragment.setArtistId(id);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "AlbumsFragment");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "commit error", e);
            return;
        }
        // The fields and title change only after a successful commit, so a failed one leaves the
        // previous artist in place.
        artistId = id;
        artistName = name;
        setTitle(name);
    }

    private void showAlbum(long albumId, String title, String artist) {
        FragmentManager fm = getFragmentManager();
        AlbumFragment fragment = new AlbumFragment();
        fragment.load(albumId, -1, -1, title, artist);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "AlbumFragment");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "commit error", e);
            return;
        }
        setTitle(title);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Back from an album lands on the artist's albums, which is an AlbumsFragment, and the
        // artist's name is shown again; other fragments keep the title set by the superclass call.
        if (currentFragment() instanceof AlbumsFragment) {
            setTitle(artistName);
        }
    }
}
