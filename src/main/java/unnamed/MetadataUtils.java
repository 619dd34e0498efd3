package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

/** Media metadata helpers for keys that MediaMetadataCompat does not name (codec, ...). */
public final class MetadataUtils {
    public static void putInt(MediaMetadataCompat.Builder builder, String key, int value) {
        builder.putLong(key, value);
    }

    /** The metadata as a Bundle, for a browse client or a broadcast. */
    public static Bundle toBundle(MediaMetadataCompat metadata) {
        return metadata != null ? metadata.getBundle() : new Bundle();
    }
}
