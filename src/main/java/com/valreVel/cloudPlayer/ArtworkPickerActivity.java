/*
 * Lets the user choose new artwork for one track, album or artist, given by the ItemType (1, 2 or
 * 3) and ItemId extras that createIntent sets. The activity hosts ArtworkPickerFragment, whose
 * LoadArtworkTask gathers candidates on a background thread and posts each one as an ArtworkItem
 * message to the fragment, which adds it to an ArtworkAdapter grid. Candidates arrive in a fixed
 * order: online results first, then pictures embedded in the tracks, then image files in the
 * track's folder. A tap on a grid item, or an image chosen through the system picker from the
 * menu, ends in setArtworkFromUri, which hands the URI to MetadataService and closes the activity.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreVel.media.DTMediaMetadataRetriever;
import com.valreVel.providers.NGMediaStore;
import com.squareup.picasso.Picasso;
import com.zendesk.sdk.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import unnamed.ArtworkKey;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BaseMediaDomain;
import unnamed.CollectionUtils2;
import unnamed.MediaEntity;
import unnamed.ObjectListAdapter;
import unnamed.PremiumUtils;
import unnamed.GridSpacingDecoration;
import unnamed.StorageUtils;

public class ArtworkPickerActivity extends BaseActivity {
    /**
     * Request code for the image picker started in onOptionsItemSelected; onActivityResult acts
     * only on results carrying it.
     */
    private static final int REQ_PICK_IMAGE = 3829;
    private ArtworkPickerFragment artworkFragment = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artwork_picker;
    }

    /**
     * Maps the content URI to the item type that setArtworkFromUri and LoadArtworkTask switch on:
     * tracks are 1, albums 2, and artists or album artists 3; any other URI throws. Only
     * itemIds[0] is stored, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Intent createIntent(Context context, Uri uri, Long[] itemIds) {
        int itemType;
        if (NGMediaStore.MediaColumns.CONTENT_URI.equals(uri)) {
            itemType = 1;
        } else if (NGMediaStore.AlbumColumns.CONTENT_URI.equals(uri)) {
            itemType = 2;
        } else if (NGMediaStore.ArtistColumns.CONTENT_URI.equals(uri) || NGMediaStore.ArtistColumns.ALBUM_ARTISTS_URI.equals(uri)) {
            itemType = 3;
        } else {
            throw new IllegalArgumentException("uri not allowed: " + uri);
        }

        Intent intent = new Intent(context, ArtworkPickerActivity.class);
        intent.putExtra("ItemType", itemType);
        intent.putExtra("ItemId", itemIds[0]);
        return intent;
    }

    /**
     * Builds the ArtworkKey from the same ItemType and ItemId extras that createIntent wrote, then
     * asks MetadataService to apply the URI and finishes. localFile is true only for images from
     * the system picker.
     */
    protected void setArtworkFromUri(Uri uri, boolean localFile) {
        Context context = getApplicationContext();

        Bundle args = getIntent().getExtras();
        long itemId = args.getLong("ItemId");
        int itemType = args.getInt("ItemType");

        ArtworkKey key;
        if (itemType == 1) {
            key = new ArtworkKey(ArtworkKey.ArtworkKind.MEDIA, itemId);
        } else if (itemType == 2) {
            key = new ArtworkKey(ArtworkKey.ArtworkKind.ALBUM, itemId);
        } else if (itemType == 3) {
            key = new ArtworkKey(ArtworkKey.ArtworkKind.ARTIST, itemId);
        } else {
            // An unknown type returns without finishing, so the picker stays open.
            Log.d("ArtworkPickerActivity", "unhandled itemType=" + itemType);
            return;
        }

        // With the store enabled, a candidate whose URI is not a file URI, such as an online
        // result, needs the premium check. Embedded and folder candidates carry file URIs and
        // pass, as do picker results through localFile. Without premium the store opens and this
        // activity stays open.
        if (App.storeEnabled) {
            if (!localFile && !"file".equals(uri.getScheme()) && !PremiumUtils.hasMusicLover(context)) {
                Intent intent = new Intent(context, StoreActivity.class);
                startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(context, MetadataService.class);
        intent.setAction("com.valreVel.artwork.update");
        intent.putExtra("artwork_key", key);
        intent.putExtra("artwork_url", uri.toString());
        context.startService(intent);
        App.logEvent(context, "dt_artwork_picked");

        finish();
    }

    /**
     * Handles the picker started from the menu; a cancelled pick, or any result other than
     * RESULT_OK, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK) {
            setArtworkFromUri(intent.getData(), true);
        }
    }

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        FragmentManager fm = getFragmentManager();

        // On recreation the framework restores the fragment, so it is looked up by tag instead of
        // adding a second copy.
        if (savedInstance != null) {
            artworkFragment = (ArtworkPickerFragment) fm.findFragmentByTag("ArtworkPickerFragment");
        }

        if (artworkFragment == null) {
            Intent intent = getIntent();
            artworkFragment = new ArtworkPickerFragment();
            // The fragment receives the activity's extras, which LoadArtworkTask later reads as
            // its Bundle parameter.
            artworkFragment.setArguments(intent.getExtras());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, artworkFragment, "ArtworkPickerFragment");
            ft.commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.artwork_picker, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_cover:
                Intent intent;
                // Before KitKat the GET_CONTENT chooser is used; from KitKat on, OPEN_DOCUMENT
                // with the openable category limits the picker to documents that can be opened as
                // streams.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    intent = Intent.createChooser(intent, getString(R.string.select_image));
                } else {
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("image/*");
                }
                startActivityForResult(intent, REQ_PICK_IMAGE);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the candidate grid and drives LoadArtworkTask. Messages from the task and from
     * onActivityCreated reach handleMessage by code: 1049 sets the title, 1050 adds one item, 1051
     * shows the progress view and 1052 ends loading.
     */
    public static class ArtworkPickerFragment extends BaseFragment implements ArtworkAdapter.OnArtworkSelectedListener {
        private RecyclerView recyclerView = null;
        private ArtworkAdapter adapter = null;
        private ArtworkPickerActivity.ArtworkPickerFragment.LoadArtworkTask loadTask = null;

        private TextView emptyView = null;
        private View progressView = null;
        /**
         * Kept so that onSaveInstanceState can store it and the title survives recreation.
         */
        private String title = null;

        /**
         * Shows the empty-results text only when no items were added; when there are items, it
         * leaves the empty view as the layout set it.
         */
        private void updateEmptyState() {
            if (adapter.getItemCount() != 0) return;

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.empty_search_results);
        }

        @Override
        public void onArtworkSelected(ArtworkItem item) {
            ArtworkPickerActivity activity = (ArtworkPickerActivity) getActivity();

            if (activity != null) {
                activity.setArtworkFromUri(Uri.parse(item.uri), false);
            }
        }

        /**
         * Applies the task's results to the adapter and views one message at a time. Returns false
         * for unknown codes, or when the fragment is detached.
         */
        protected boolean handleMessage(Message msg) {
            Activity activity = getActivity();
            if (activity == null) return false;
            Context context = activity.getApplicationContext();

            int what = msg.what;

            switch (what) {
                case 1049:
                    title = (String) msg.obj;
                    activity.setTitle(title);
                    break;

                case 1050:
                    adapter.addItem((ArtworkItem) msg.obj);
                    break;

                case 1051:
                    progressView.setVisibility(View.VISIBLE);
                    break;

                case 1052:
                    // Dropping the pending show-progress message means that a load finishing
                    // within the 100 ms delay from onActivityCreated never shows the spinner.
                    handler.removeMessages(1051);
                    progressView.setVisibility(View.GONE);
                    updateEmptyState();
                    break;

                default:
                    return false;
            }

            return true;
        }

        /**
         * Called after onCreateView and onViewCreated, so the adapter and views already exist
         * here.
         */
        public void onActivityCreated(Bundle savedInstance) {
            super.onActivityCreated(savedInstance);

            Activity activity = getActivity();
            Context context = activity.getApplicationContext();
            boolean loadArtwork = true;

            if (savedInstance != null) {
                title = savedInstance.getString("Title");
                if (title != null) {
                    activity.setTitle(title);
                }

                // Items saved by onSaveInstanceState are restored directly and the load is
                // skipped; without them the task runs again from scratch.
                final Parcelable[] parcelables = savedInstance.getParcelableArray("Items");

                if (parcelables != null) {
                    ArtworkItem[] items = new ArtworkItem[parcelables.length];
                    // The bundle's array has type Parcelable[], so it is copied element by element
                    // into the ArtworkItem[] the adapter takes rather than cast.
                    System.arraycopy(parcelables, 0, items, 0, parcelables.length);
                    adapter.setItemsArray(items);
                    loadArtwork = false;
                }
            }

            if (loadArtwork) {
                // The progress view appears only if loading is still running 100 ms later; message
                // 1052 removes the pending message.
                sendEmptyMessageDelayed(1051, 100);
                loadTask = new ArtworkPickerActivity.ArtworkPickerFragment.LoadArtworkTask();
                loadTask.execute(context, getArguments());
            } else {
                updateEmptyState();
            }
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
            View view = inflater.inflate(R.layout.fragment_artwork_picker, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            emptyView = (TextView) view.findViewById(R.id.empty_view);
            progressView = view.findViewById(android.R.id.progress);
            return view;
        }

        /**
         * The task checks isCancelled between stages. A cancelled AsyncTask gets onCancelled
         * instead of onPostExecute, so no 1052 message is posted after the views are gone.
         */
        public void onDestroyView() {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
            recyclerView = null;

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            super.onDestroyView();
        }

        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (title != null) {
                outState.putString("Title", title);
            }

            // 8 is View.GONE. Items are saved only while the progress view is hidden, which
            // message 1052 sets when loading ends. While it is visible nothing is saved, so
            // recreation starts a fresh load instead of keeping a partial list.
            if (progressView.getVisibility() == 8) {
                outState.putParcelableArray("Items", adapter.getItems().toArray(new ArtworkItem[0]));
            }
        }

        public void onViewCreated(View view, Bundle savedInstance) {
            super.onViewCreated(view, savedInstance);
            // The grid's column count comes from the app settings, and its spacing from the
            // grid_card_spacing dimension.
            Context context = recyclerView.getContext().getApplicationContext();
            Resources res = context.getResources();

            int columns = AppSettings.getGridColumns(context);

            recyclerView.addItemDecoration(new GridSpacingDecoration(context, res.getDimensionPixelSize(R.dimen.grid_card_spacing)));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
            adapter = new ArtworkAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Runs on an AsyncTask background thread, with params[0] the Context and params[1] the
         * arguments Bundle. Each loader first posts the title (1049), then one 1050 message per
         * candidate, and checks isCancelled between stages; onPostExecute posts 1052.
         */
        class LoadArtworkTask extends AsyncTask<Object, Void, Void> {
            private LoadArtworkTask() {
            }

            /**
             * The order is the title, then an online album search by the track's album and album
             * artist, then the track's embedded picture, then the images beside the file. Each
             * later stage runs only if the earlier one reported no cancellation.
             */
            private void loadTrackArtwork(Context context, long itemId) {
                BaseMediaDomain domain = new NGMediaStore.Domain(context);
                MediaEntity mediaEntity = domain.getItem(itemId);
                if (mediaEntity == null) return;

                MediaMetadataCompat metadata = mediaEntity.getMetadata();
                String title = metadata.getString("android.media.metadata.TITLE");
                ArtworkPickerFragment.this.sendMessage(1049, title);

                String album = metadata.getString("android.media.metadata.ALBUM");
                String artist = metadata.getString("android.media.metadata.ALBUM_ARTIST");
                boolean isCancelled = !searchOnlineAlbums(context, album, artist);
                if (isCancelled) return;

                ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
                mediaEntities.add(mediaEntity);
                isCancelled = !loadEmbeddedArtwork(context, mediaEntities);
                if (isCancelled) return;

                String filePath = mediaEntity.getFilePath();
                if (filePath != null) {
                    loadFileArtwork(filePath);
                }
            }

            /**
             * Lists image files in the folder that holds filePath. Matching is by lowercase
             * suffix, so "cover.jpg" and "front.png" are accepted. Any exception, such as a path
             * with no parent folder, is logged and ends the scan with the items sent so far.
             */
            private void loadFileArtwork(String filePath) {
                try {
                    File file = new File(filePath);
                    File parentFile = file.getParentFile();
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            if (!filename.endsWith(".jpg") && !filename.endsWith(".jpeg") && !filename.endsWith(".png")) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    };
                    File[] filteredFiles = parentFile.listFiles(filter);
                    if (filteredFiles != null && filteredFiles.length > 0) {
                        for (File path : filteredFiles) {
                            Uri uri = Uri.fromFile(path);
                            String uriString = uri.toString();
                            ArtworkItem item = new ArtworkItem(ArtworkItem.ArtworkSource.FILE);
                            item.thumbnailUrl = uriString;
                            item.uri = uriString;
                            ArtworkPickerFragment.this.sendMessage(1050, item);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ArtworkPickerActivity", "error getting file artwork", e);
                }
            }

            /**
             * Reads the embedded picture of each entity, copies it to a new file with a random
             * name in the cache directory and sends that file's URI. Returns false only when the
             * task was cancelled, which is checked before each entity and once at the end.
             */
            private boolean loadEmbeddedArtwork(Context context, ArrayList<MediaEntity> mediaEntities) {
                DTMediaMetadataRetriever retriever;
                byte[] previousArt = null;

                for (MediaEntity mediaEntity : mediaEntities) {
                    boolean isCancelled = isCancelled();
                    if (isCancelled) return false;

                    Pair dataSource = mediaEntity.getUri();
                    if (dataSource == null) continue;

                    retriever = new DTMediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, (Uri) dataSource.first, (Map) dataSource.second);
                        byte[] artworkBytes = retriever.getEmbeddedPicture();

                        // Only the last added picture is compared: pictures of 1200, 1200, 900 and
                        // 1200 bytes add the first, third and fourth.
                        if (artworkBytes != null) {
                            // skip artwork whose size matches the last one added
                            if (previousArt == null || previousArt.length != artworkBytes.length) {
                                File path = new File(context.getCacheDir(), UUID.randomUUID().toString());
                                // A failed copy sends nothing and leaves previousArt unchanged, so
                                // the next picture is compared with the last one actually added.
                                boolean success = StorageUtils.copyToFile(artworkBytes, path);
                                if (success) {
                                    Uri uri = Uri.fromFile(path);
                                    String uriString = uri.toString();
                                    ArtworkItem item = new ArtworkItem(ArtworkItem.ArtworkSource.EMBEDDED);
                                    item.thumbnailUrl = uriString;
                                    item.uri = uriString;
                                    ArtworkPickerFragment.this.sendMessage(1050, item);
                                    previousArt = artworkBytes;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ArtworkPickerActivity", "error getting embedded artwork", e);
                    } finally {
                        // Released in finally, so the retriever is freed whether or not reading
                        // failed.
                        retriever.release();
                    }
                }

                boolean isCancelled = isCancelled();
                return !isCancelled;
            }

            /**
             * An empty or "<unknown>" album or artist skips the search. Otherwise
             * the fallback source is tried only when the primary search gave nothing after
             * filtering by album and artist. At most 8 results are sent.
             */
            private boolean searchOnlineAlbums(Context context, String album, String artist) {
                // Returns false only when cancellation is seen; true tells the caller to go on to
                // the next stage, even if the search found nothing.
                boolean isCancelled;
                if ((TextUtils.isEmpty(album) || "<unknown>".equals(album)) || TextUtils.isEmpty(artist) || "<unknown>".equals(artist)) {
                    return !isCancelled();
                } else {
                    ArrayList<MetadataService.AlbumCandidate> albumResults = MetadataService.AlbumSearch.search(context, album);

                    if (albumResults != null) {
                        Log.d("ArtworkPickerActivity", "album search result count: " + albumResults.size());
                        if (albumResults.size() > 0) {
                            // filterAlbumCandidates narrows the results by album and artist; the
                            // counts before and after are logged.
                            albumResults = MetadataService.filterAlbumCandidates(albumResults, album, artist);
                            Log.d("ArtworkPickerActivity", "album search filtered count: " + albumResults.size());
                        }
                    }

                    isCancelled = isCancelled();
                    if (isCancelled) return false;

                    // The fallback also runs when the primary search returned null.
                    if (albumResults == null || albumResults.size() == 0) {
                        albumResults = MetadataService.ArtistLookup.searchAlbums(context, album);

                        if (albumResults != null) {
                            Log.d("ArtworkPickerActivity", "fallback album search count: " + albumResults.size());
                            if (albumResults.size() > 0) {
                                albumResults = MetadataService.filterAlbumCandidates(albumResults, album, artist);
                                Log.d("ArtworkPickerActivity", "fallback album search filtered count: " + albumResults.size());
                            }
                        }

                        isCancelled = isCancelled();
                        if (isCancelled) return false;
                    }

                    if (albumResults != null && albumResults.size() > 0) {
                        int imageCount = 0;
                        Iterator iterator = albumResults.iterator();

                        while (iterator.hasNext()) {
                            MetadataService.AlbumCandidate searchResult = (MetadataService.AlbumCandidate) iterator.next();
                            ArtworkItem artworkItem = new ArtworkItem(ArtworkItem.ArtworkSource.ONLINE);
                            artworkItem.thumbnailUrl = searchResult.smallArtworkUrl;
                            artworkItem.uri = searchResult.largeArtworkUrl;
                            ArtworkPickerFragment.this.sendMessage(1050, artworkItem);
                            if (++imageCount == 8) {
                                break;
                            }
                        }
                    }

                    isCancelled = isCancelled();
                    return !isCancelled;
                }
            }

            /**
             * Posts the album title, using the unknown_album string when the stored name is
             * "<unknown>". The online search then gets the raw name, so "<unknown>" skips it. Next
             * come the embedded pictures from every track of the album, then the images in the
             * folder of the first track that has a file path.
             */
            private void loadAlbumArtwork(Context context, long albumId) {
                CollectionUtils2.AlbumInfo albumInfo = CollectionUtils2.getAlbumInfo(context, albumId);
                if (albumInfo == null) return;

                String albumTitle;
                if ("<unknown>".equals(albumInfo.albumName)) {
                    albumTitle = context.getString(R.string.unknown_album);
                } else {
                    albumTitle = albumInfo.albumName;
                }
                ArtworkPickerFragment.this.sendMessage(1049, albumTitle);

                boolean isCancelled = !searchOnlineAlbums(context, albumInfo.albumName, albumInfo.artistName);
                if (isCancelled) return;

                ArrayList<Long> trackIds = CollectionUtils2.getMediaIds(context, albumId, NGMediaStore.AlbumColumns.CONTENT_URI);
                // An album with no tracks stops after the online search, with no embedded or
                // folder scan.
                if (trackIds == null || trackIds.size() == 0) return;

                String mediaFilePath = null;
                BaseMediaDomain mediaDomain = new NGMediaStore.Domain(context);
                ArrayList<MediaEntity> mediaEntities = new ArrayList();
                Iterator iterator = trackIds.iterator();

                while (iterator.hasNext()) {
                    Long trackId = (Long) iterator.next();
                    MediaEntity mediaEntity = mediaDomain.getItem(trackId);
                    if (mediaEntity != null) {
                        if (mediaFilePath == null) {
                            mediaFilePath = mediaEntity.getFilePath();
                        }

                        mediaEntities.add(mediaEntity);
                    }
                }

                if (mediaEntities.size() == 0) return;

                isCancelled = !loadEmbeddedArtwork(context, mediaEntities);
                if (isCancelled) return;

                if (mediaFilePath != null) {
                    loadFileArtwork(mediaFilePath);
                }
            }

            /**
             * Posts the artist title. For a known artist it then sends image URLs from
             * ArtistImageLookup, each used as both thumbnail and full image. Reaching 10 images
             * returns at once, so the ArtistLookup image is fetched only when fewer than 10 were
             * sent. An "<unknown>" artist gets only the title.
             */
            private void loadArtistArtwork(Context context, long artistId) {
                String artistName = CollectionUtils2.getArtistName(context, artistId);
                if (artistName == null) return;

                String artistTitle;
                boolean isUnknown = "<unknown>".equals(artistName);
                if (isUnknown) {
                    artistTitle = context.getString(R.string.unknown_artist);
                } else {
                    artistTitle = artistName;
                }
                sendMessage(1049, artistTitle);

                if (!isUnknown) {
                    ArrayList<String> searchResults = MetadataService.ArtistImageLookup.findImageUrls(context, artistName);

                    if (searchResults != null && searchResults.size() > 0) {
                        int imageCount = 0;
                        Iterator iterator = searchResults.iterator();

                        while (iterator.hasNext()) {
                            String uri = (String) iterator.next();
                            ArtworkItem item = new ArtworkItem(ArtworkItem.ArtworkSource.ONLINE);
                            item.thumbnailUrl = uri;
                            item.uri = uri;
                            ArtworkPickerFragment.this.sendMessage(1050, item);
                            if (++imageCount == 10) {
                                return;
                            }
                        }
                    }

                    boolean isCancelled = isCancelled();
                    if (isCancelled) return;

                    MetadataService.ArtistInfo artistInfo = MetadataService.ArtistLookup.lookupArtist(context, artistName);
                    if (artistInfo != null && artistInfo.imageUrl != null) {
                        ArtworkItem item2 = new ArtworkItem(ArtworkItem.ArtworkSource.ONLINE);
                        item2.thumbnailUrl = artistInfo.imageUrl;
                        item2.uri = artistInfo.imageUrl;
                        ArtworkPickerFragment.this.sendMessage(1050, item2);
                    }
                }
            }

            /**
             * Dispatches on the ItemType extra with the same 1, 2 and 3 codes that createIntent
             * assigns. Other values are logged and the task completes with no items, so 1052 still
             * ends loading and the empty text shows.
             */
            protected Void runInBackground(Object... params) {
                Bundle bundle = (Bundle) params[1];
                Context context = (Context) params[0];
                long itemId = bundle.getLong("ItemId");
                int itemType = bundle.getInt("ItemType");
                if (itemType == 1) {
                    loadTrackArtwork(context, itemId);
                } else if (itemType == 2) {
                    loadAlbumArtwork(context, itemId);
                } else if (itemType == 3) {
                    loadArtistArtwork(context, itemId);
                } else {
                    Log.d("ArtworkPickerActivity", "unhandled itemType=" + itemType);
                }

                return null;
            }

            /**
             * Called through onCancelled, which runs in place of onPostExecute, so a cancelled
             * task never posts 1052.
             */
            protected void logCancelled(Void obj) {
                Log.d("ArtworkPickerActivity", "onCancelled");
            }

            protected void deliverResult(Void obj) {
                ArtworkPickerFragment.this.sendEmptyMessage(1052);
            }

            @Override
            protected Void doInBackground(Object... params) {
                return this.runInBackground(params);
            }

            @Override
            protected void onCancelled(Void obj) {
                this.logCancelled(obj);
            }

            @Override
            protected void onPostExecute(Void obj) {
                this.deliverResult(obj);
            }
        }
    }

    /**
     * Grid adapter over ArtworkItem. Each cell shows the thumbnail loaded by Picasso and a label
     * for the item's source, and a tap reports the item to the listener.
     */
    static class ArtworkAdapter extends ObjectListAdapter<ArtworkItem, RecyclerView.ViewHolder> {
        private OnArtworkSelectedListener listener = null;

        public ArtworkAdapter(OnArtworkSelectedListener listener) {
            this.listener = listener;
        }

        public ArtworkAdapter.ArtworkViewHolder createArtworkViewHolder(ViewGroup viewGroup, int i) {
            final ArtworkAdapter.ArtworkViewHolder rv = new ArtworkAdapter.ArtworkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_artwork_item, viewGroup, false));
            rv.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at click time, so the reported item is the one the
                        // holder currently shows.
                        listener.onArtworkSelected((ArtworkItem) ArtworkAdapter.this.getItem(rv.getPosition()));
                    }
                }
            });
            return rv;
        }

        public void bindArtwork(ArtworkAdapter.ArtworkViewHolder viewHolder, int position) {
            Context context = viewHolder.itemView.getContext().getApplicationContext();
            ArtworkItem item = (ArtworkItem) this.getItem(position);

            switch (item.source) {
                case EMBEDDED:
                    viewHolder.textView.setText(R.string.artwork_source_embedded);
                    break;
                case FILE:
                    viewHolder.textView.setText(R.string.artwork_source_file);
                    break;
                case ONLINE:
                    viewHolder.textView.setText(R.string.artwork_source_online);
            }

            // fit() sizes the image to the ImageView, so the view needs a size from its layout;
            // centerCrop fills the view and crops the overflow.
            Picasso.with(context).load(item.thumbnailUrl).fit().centerCrop().into(viewHolder.imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            this.bindArtwork((ArtworkAdapter.ArtworkViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return this.createArtworkViewHolder(viewGroup, i);
        }

        public static interface OnArtworkSelectedListener {
            void onArtworkSelected(ArtworkItem item);
        }

        public static class ArtworkViewHolder extends RecyclerView.ViewHolder {
            protected final ImageView imageView;
            protected final TextView textView;

            public ArtworkViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.image);
                this.textView = (TextView) view.findViewById(R.id.text);
            }
        }

    }

    /**
     * Candidate passed from LoadArtworkTask to the adapter and kept across recreation through the
     * saved state. uri is what setArtworkFromUri applies; thumbnailUrl is only shown in the grid.
     */
    static class ArtworkItem implements Parcelable {
        public static final Creator<ArtworkItem> CREATOR = new Creator<ArtworkItem>() {
            @Override
            public ArtworkItem createFromParcel(Parcel parcel) {
                return new ArtworkItem(parcel);
            }

            @Override
            public ArtworkItem[] newArray(int size) {
                return new ArtworkItem[size];
            }
        };
        public ArtworkSource source = null;
        public String uri = null;
        public String thumbnailUrl = null;

        private ArtworkItem(Parcel parcel) {
            // Reading uses values()[int] while writing uses getValue(). These agree only because
            // each value equals its declaration position. The strings are read in the same order
            // they are written.
            this.source = ArtworkItem.ArtworkSource.values()[parcel.readInt()];
            this.uri = parcel.readString();
            this.thumbnailUrl = parcel.readString();
        }

        public ArtworkItem(ArtworkSource source) {
            this.source = source;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.source.getValue());
            parcel.writeString(this.uri);
            parcel.writeString(this.thumbnailUrl);
        }

        /**
         * Tells where a candidate came from; the adapter maps each constant to its label.
         */
        public static enum ArtworkSource {
            EMBEDDED(0),
            FILE(1),
            ONLINE(2);

            /**
             * Written to the parcel; it must stay equal to the constant's position for
             * ArtworkItem's parcel constructor to restore it.
             */
            private final int value;

            private ArtworkSource(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }
    }
}
