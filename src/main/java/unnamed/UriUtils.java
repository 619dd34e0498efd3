/*
 * Reads the full content of a URI into memory through the app's ContentResolver.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class UriUtils {
    /** The whole content behind a content: or file: URI. */
    public static byte[] readUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null, which becomes a FileNotFoundException with the URI as
        // its message.
        if (in == null)
            throw new FileNotFoundException(uri.toString());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            // Runs after a successful read and after a failed one alike, so the stream is released
            // either way.
            MiscUtils.closeQuietly(in);
        }
    }
}
