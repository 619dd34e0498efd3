package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

/** Media metadata helpers for keys that MediaMetadataCompat does not name (codec, ...). */
public final class MetadataUtils {
    public static void putInt(MediaMetadataCompat.Builder builder, String key, int value) {
        builder.putLong(key, value);
    }

    /** The metadata as a Bundle for a remote route, which reads the artwork under the media router's key. */
    public static Bundle toBundle(MediaMetadataCompat metadata) {
        Bundle bundle = metadata != null ? metadata.getBundle() : new Bundle();
        String artwork = bundle.getString(MediaMetadataCompat.METADATA_KEY_ART_URI, bundle.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        if (artwork != null) bundle.putString("android.media.metadata.ARTWORK_URI", artwork);
        return bundle;
    }
}
