/*
 * Binds each cursor row to a recycled holder that keeps the album's id, title and artist, so a
 * click reports the row's current album without going back to the cursor. Artwork comes from the
 * ArtworkCache returned by getOrCreateInstance; the stored path is prefixed with
 * NGMediaStore.fileUri, and a holder accepts a loaded image only if it matches the path it was
 * last bound to.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;
import com.valreVel.providers.NGMediaStore;

/**
 * Rows of albums (columns _id, AlbumName, ArtistName, ArtworkLocalPath) in the given row layout, with their
 * artwork from the ArtworkCache; a tap on a row goes to the listener.
 */
public class AlbumsAdapter extends CursorRecyclerAdapter<AlbumsAdapter.AlbumViewHolder> {

    public interface OnAlbumClickListener {
        void onAlbumClick(long albumId, String title, String artist);
    }

    private final int itemLayoutId;
    private final OnAlbumClickListener listener;

    public AlbumsAdapter(Context context, int itemLayoutId, OnAlbumClickListener listener) {
        super(context);
        this.itemLayoutId = itemLayoutId;
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        final AlbumViewHolder holder = new AlbumViewHolder(view);
        // The click listener is attached once per holder, not on every bind, and reads the
        // holder's fields at click time, so it reports whatever album the row shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is RecyclerView's NO_POSITION, which a holder reports when it has no current
                // adapter position, for example after its item was removed; such clicks are
                // ignored.
                if (listener != null && holder.getAdapterPosition() != -1) {
                    listener.onAlbumClick(holder.albumId, holder.title, holder.artist);
                }
            }
        });
        return holder;
    }

    @Override
    public void bindCursorToHolder(AlbumViewHolder holder, Cursor cursor) {
        holder.albumId = cursor.getLong(idColumnIndex);
        // The raw values are kept for the listener, so a click passes null or "<unknown>" through
        // unchanged while the views show the fallback strings.
        holder.title = cursor.getString(cursor.getColumnIndexOrThrow("AlbumName"));
        holder.artist = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));
        holder.titleView.setText(TextUtils.isEmpty(holder.title) || "<unknown>".equals(holder.title) ? context.getString(R.string.unknown_album) : holder.title);
        holder.artistView.setText(TextUtils.isEmpty(holder.artist) || "<unknown>".equals(holder.artist) ? context.getString(R.string.unknown_artist) : holder.artist);
        String artworkPath = cursor.getString(cursor.getColumnIndexOrThrow("ArtworkLocalPath"));
        // A null path is passed on as null; any other path is appended to NGMediaStore.fileUri to
        // form the cache key.
        holder.showArtwork(artworkPath == null ? null : NGMediaStore.fileUri + artworkPath);
    }

    public static class AlbumViewHolder extends BaseViewHolder {
        final TextView titleView;
        final TextView artistView;
        final ImageView artworkView;
        long albumId;
        String title;
        String artist;
        /**
         * Written on every bind, null included, so a load still pending for the previous album
         * never matches after the row is rebound, even to an album without artwork.
         */
        private String artworkPath;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.line1);
            artistView = (TextView) itemView.findViewById(R.id.line2);
            artworkView = (ImageView) itemView.findViewById(R.id.artwork);
        }

        /**
         * Shows the cached artwork at once, else the default album art until the artwork is loaded (none
         * when the album has no artwork); a load that ends after the row was bound to another album is
         * dropped.
         */
        void showArtwork(final String path) {
            artworkPath = path;
            ArtworkCache cache = ArtworkCache.getOrCreateInstance(itemView.getContext());
            if (path == null) {
                artworkView.setImageDrawable(cache.getDefaultAlbumArt());
                return;
            }
            ArtworkCache.ArtworkDrawable cached = cache.getCachedBitmap(path, 0);
            if (cached != null) {
                artworkView.setImageDrawable(cached);
                return;
            }
            // The default art replaces the previous album's picture while the load runs, so a
            // recycled row never shows the wrong cover.
            artworkView.setImageDrawable(cache.getDefaultAlbumArt());
            cache.requestArtwork(path, 0, new ArtworkCache.LoadListener() {
                @Override
                public void onArtworkLoaded(ArtworkCache.ArtworkDrawable drawable) {
                    // A null drawable leaves the default art in place.
                    if (drawable != null && path.equals(artworkPath)) {
                        artworkView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }
}
