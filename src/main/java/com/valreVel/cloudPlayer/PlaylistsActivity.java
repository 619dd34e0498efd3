/*
 * Shows the user's playlists and, once one is opened, its songs; it can also import playlists
 * found on the device and, in pick mode, hand a chosen playlist back to the caller. Most work is
 * routed through numbered messages handled in handleMessage. Import runs 1100 (find playlists,
 * then show a multi-choice dialog), checkImportOverwrite, an optional overwrite dialog, then 1101
 * (save). Opening a playlist goes through 1102, and an intent's PlaylistId goes through 1103,
 * which looks up the name first. The open playlist's title lives in playlistTitle and survives
 * recreation through the saved instance state.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.valreVel.providers.NGMediaStore;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AlternatePlaylistsFragment;
import unnamed.BaseDialogFragment;
import unnamed.BaseListActivity;
import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.CursorRecyclerAdapter;
import unnamed.DefaultPlaylistsFragment;
import unnamed.PlaylistsFragment;
import unnamed.SongsFragment;

public class PlaylistsActivity extends BaseListActivity implements SearchView.OnQueryTextListener, PlaylistsFragment.Listener {

    public static class PlaylistSongsFragment extends SongsFragment {

        @Override
        public void onSongsLoaded(Loader<Cursor> loader, Cursor cursor) {
            // The parent handles the loaded songs first; the title is then refreshed with the row
            // count, or with -1 when there is no cursor so that only the name is shown.
            super.onSongsLoaded(loader, cursor);

            PlaylistsActivity activity = (PlaylistsActivity)getActivity();
            if (activity != null) {
                activity.updateTitleCount(cursor != null ? cursor.getCount() : -1);
            }
        }
    }

    public static class ImportPlaylistsDialog extends BaseDialogFragment {
        @Override
        protected void onConfirm() {
            PlaylistsActivity activity = (PlaylistsActivity)getActivity();
            if (activity == null) {
                return;
            }

            // This map is the one put on the dialog in case 1100, and the checked items follow the
            // order of its key set.
            @SuppressWarnings("unchecked")
            HashMap<String, ArrayList<String>> playlistMap = (HashMap<String, ArrayList<String>>)getExtra("Playlists");
            boolean[] selected = getCheckedItems();
            activity.checkImportOverwrite(playlistMap, selected);
        }
    }

    public static class OverwritePlaylistsDialog extends BaseDialogFragment {
        @Override
        protected void onConfirm() {
            PlaylistsActivity activity = (PlaylistsActivity)getActivity();
            if (activity == null) {
                return;
            }

            @SuppressWarnings("unchecked")
            HashMap<String, ArrayList<String>> playlistMap = (HashMap<String, ArrayList<String>>)getExtra("Playlists");
            activity.sendMessage(1101, playlistMap, true);
        }
    }

    private String playlistTitle = null;

    /**
     * Precondition: selected[i] belongs to the i-th key of playlistMap, which holds only while the
     * map is unchanged since the dialog listed its names. The map is filtered in place; for
     * example, keys {A, B, C} with selected {true, false, true} leave only A and C.
     */
    protected void checkImportOverwrite(HashMap<String, ArrayList<String>> playlistMap, boolean[] selected) {
        // remove any unselected playlists
        String[] playlistNames = playlistMap.keySet().toArray(new String[0]);
        for (int i = 0; i < selected.length; i++) {
            if (!selected[i])
                playlistMap.remove(playlistNames[i]);
        }

        // Nothing selected means nothing to import, so no dialog and no message.
        if (playlistMap.size() == 0)
            return;

        int existCount = 0;
        PlaylistsFragment frag = (PlaylistsFragment)getFragmentManager().findFragmentByTag("PlaylistsFragment");
        if (frag == null) {
            Log.e("PlaylistsActivity", "aborting import: could not find playlists fragment");
            return;
        }

        CursorRecyclerAdapter adapter = frag.getPlaylistsAdapter();
        if (adapter == null) {
            Log.e("PlaylistsActivity", "aborting import: no adapter");
            return;
        }
        Cursor cursor = adapter.getCursor();
        if (cursor == null) {
            Log.e("PlaylistsActivity", "aborting import: no cursor");
            return;
        }
        // Counts how many names being imported already exist in the shown list. For example,
        // importing A and B while the library holds A gives existCount 1, which picks the singular
        // overwrite message.
        if (cursor.moveToFirst()) {
            int nameCol = cursor.getColumnIndex("Name");
            do {
                String name = cursor.getString(nameCol);
                if (playlistMap.containsKey(name))
                    existCount++;
            } while (cursor.moveToNext());
        }

        // Any clash asks first: the dialog carries the filtered map, and only its confirm sends
        // 1101. With no clash the import starts at once.
        if (existCount > 0) {
            BaseDialogFragment dialog = new OverwritePlaylistsDialog();
            dialog.setTitleRes(R.string.playlists_overwrite_title)
                    .setMessageRes(existCount == 1 ? R.string.playlists_overwrite_one : R.string.playlists_overwrite_many)
                    .setPositiveButtonRes(R.string.playlists_overwrite_button)
                    .setNegativeButtonRes(R.string.cancel)
                    .putExtra("Playlists", playlistMap);
            dialog.show(getFragmentManager(), "PlaylistOverwriteDialog");
        }
        else {
            sendMessage(1101, playlistMap, true);
        }
    }

    /**
     * Flips the list between the default and alternate views. Anything that is not the default
     * view, including no fragment at all, is replaced by the default one. The tag stays the same
     * so that later lookups still find the list.
     */
    public void showPlaylistsFragment() {
        FragmentManager fmgr = getFragmentManager();
        FragmentTransaction ft = fmgr.beginTransaction();

        PlaylistsFragment frag = (PlaylistsFragment)fmgr.findFragmentByTag("PlaylistsFragment");

        PlaylistsFragment newFrag;
        if (frag instanceof DefaultPlaylistsFragment) {
            newFrag = new AlternatePlaylistsFragment();
        } else {
            newFrag = new DefaultPlaylistsFragment();
        }

        ft.replace(R.id.fragment_container, newFrag, "PlaylistsFragment");
        onListFragmentReplaced();
        ft.commit();
    }

    private void showSongs(long playlistId, String playlistName) {
        FragmentManager fmgr = getFragmentManager();
        // An existing songs fragment is reused and only given the new playlist id.
        SongsFragment frag = (SongsFragment)fmgr.findFragmentByTag("SongsFragment");
        if (frag == null) {
            frag = new PlaylistSongsFragment();
        }

        frag.setPlaylistId(playlistId);

        FragmentTransaction ft = fmgr.beginTransaction();
        ft.replace(R.id.fragment_container, frag, "SongsFragment");
        // On the back stack, so pressing back returns to the playlist list.
        ft.addToBackStack(null);
        // A commit can throw IllegalStateException, for example once the state has been saved. In
        // that case the title is left as it was.
        try {
            ft.commit();
        }
        catch (IllegalStateException e) {
            Log.e("PlaylistsActivity", "commit error", e);
            return;
        }

        this.playlistTitle = playlistName;
        setTitle(playlistTitle);
    }

    /**
     * -1 stands for an unknown count. For example, "Road Trip" with 12 songs becomes "Road Trip
     * (12)".
     */
    private void updateTitleCount(int count) {
        if (count == -1) {
            setTitle(playlistTitle);
        } else {
            setTitle(String.format("%s (%d)", playlistTitle, count));
        }
    }

    public void returnPlaylistResult(long playlistId, String name) {
        // Outside pick mode the playlist is opened in place through message 1102, carrying its id
        // and name.
        if (!isPickMode()) {
            sendMessage(1102, new Pair<Long, String>(playlistId, name), mBackgroundMessages);
			return;
		}

		// In pick mode the caller receives the name as EXTRA_TITLE and the playlist members' URI
		// as data, and the activity closes.
		Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TITLE, name);
		intent.setData(NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(playlistId));
		setResult(RESULT_OK, intent);

		finish();
	}

    /**
     * Codes handled here return true; any other code falls through to the parent's handler.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        Context context = getApplicationContext();
        switch (msg.what) {
        case 1100:
            // The first pass has no map, so it searches the device and sends 1100 again with the
            // result; a toast ends the flow when nothing is found.
            if (msg.obj == null) {
                HashMap<String, ArrayList<String>> playlistMap = CollectionUtils2.findPlaylists(context, null);
                if (playlistMap == null || playlistMap.size() == 0) {
                    Toast toast = Toast.makeText(context, R.string.playlists_none_to_import, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }

                sendMessage(1100, playlistMap, false);
            }
            else {
                @SuppressWarnings("unchecked")
                HashMap<String, ArrayList<String>> playlistMap = (HashMap<String, ArrayList<String>>)msg.obj;

                // Every box starts checked. The names array fixes the order that
                // checkImportOverwrite relies on.
                String[] names = playlistMap.keySet().toArray(new String[0]);
                boolean[] selected = new boolean[names.length];
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = true;
                }

                BaseDialogFragment dialog = new ImportPlaylistsDialog();
                dialog.setTitleRes(R.string.playlists_import_title)
                        .setPositiveButtonRes(R.string.playlists_import_button)
                        .setNegativeButtonRes(R.string.cancel)
                        .putExtra("Playlists", playlistMap)
                        .setMultiChoiceItems(names, selected);
                dialog.show(getFragmentManager(), "ImportPlaylistsDialog");
            }
            break;
        case 1101:
            {
                @SuppressWarnings("unchecked")
                HashMap<String, ArrayList<String>> playlistMap = (HashMap<String, ArrayList<String>>)msg.obj;
                String name;

                // Only saves that return a value above 0 are counted, and the toast uses the
                // plural string for that number. For example, 3 tried and 2 saved shows the text
                // for 2.
                int success_count = 0;
                for (String playlist : playlistMap.keySet()) {
                    name = playlist;
                    if (CollectionUtils2.savePlaylist(context, name, playlistMap.get(playlist), System.currentTimeMillis()) > 0) {
                        success_count++;
                    }
                }

                String toast_text = String.format(context.getResources().getQuantityString(R.plurals.playlists_imported, success_count), success_count);
                Toast toast = Toast.makeText(context, toast_text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            break;
        case 1102:
            @SuppressWarnings("unchecked")
            Pair<Long, String> data = (Pair<Long, String>)msg.obj;
            showSongs(data.first, data.second);
            break;
        case 1103:
            // The id comes from the launching intent in onCreate. If no name is found for it,
            // nothing is opened.
            long playlistId = (Long)msg.obj;
            String playlistName = ContentUtils.queryString(
                    context, NGMediaStore.CollectionColumns.getCollectionUri(playlistId),
                    "Name", null, null, null, null);
            if (playlistName != null) {
                sendUiMessage(1102, new Pair<Long, String>(playlistId, playlistName));
            }
            break;
        default:
            return super.handleMessage(msg);
        }
        return true;
    }

    protected int getEmptyTextResId() {
        return R.string.empty_playlists;
    }

    /**
     * In pick mode no drawer entry or title resource is used and the drawer is off.
     */
    protected int getNavigationItemId() {
        if (isPickMode()) {
            return 0;
        } else {
            return R.id.nav_playlists;
        }
    }

    protected int getTitleResId() {
        return isPickMode() ? 0 : R.string.playlists_title;
    }

    protected boolean isDrawerEnabled() {
        return !isPickMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();

        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and only the title needs restoring here.
        if (savedInstanceState == null) {
            FragmentManager fmgr = getFragmentManager();
            FragmentTransaction ft = fmgr.beginTransaction();
            PlaylistsFragment frag = new DefaultPlaylistsFragment();
            if (frag.useAlternateView(context)) {
                frag = new AlternatePlaylistsFragment();
            }
            ft.add(R.id.fragment_container, frag, "PlaylistsFragment");
            ft.commit();

            Intent intent = getIntent();
            // -1 means the intent named no playlist; otherwise its songs are opened once the name
            // is looked up in the background.
            long playlistId = intent.getLongExtra("PlaylistId", -1);
            if (playlistId != -1) {
                sendBackgroundMessage(1103, playlistId);
            }
        }
        else {
            playlistTitle = savedInstanceState.getString("PlaylistName");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.playlists_import:
            sendMessage(1100, null, true);
            return true;
        case R.id.playlists_export:
            MediaLibraryService.startPlaylistExport(this, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a playlist is open; onCreate reads it back.
        if (playlistTitle != null) {
            outState.putString("PlaylistName", playlistTitle);
        }
    }
}
