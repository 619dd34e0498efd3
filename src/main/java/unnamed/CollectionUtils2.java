package unnamed;

import android.content.Context;

import com.valreVel.providers.NGMediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the media library's collections. Dates are stored in the media database as UTC text
 * in SQLite's own format, so they sort and compare as text and SQLite's date functions read them.
 */
public final class CollectionUtils2 {

    private CollectionUtils2() {
    }

    /** A time in milliseconds as the database stores it, e.g. "2024-05-01 12:30:00". */
    public static String toDateValue(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String now() {
        return toDateValue(System.currentTimeMillis());
    }

    /**
     * The platform scanner has classed a synced file as audio: observers of its library row, if the
     * library holds it, are told that it changed.
     */
    public static void onAudioFileScanned(Context context, String path) {
        long id = ContentUtils.queryLong(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "LocalPath = ?",
                new String[] { path }, null, -1L);
        if (id != -1)
            context.getContentResolver().notifyChange(NGMediaStore.MediaColumns.getMediaUri(id), null);
    }
}
