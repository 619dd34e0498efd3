// Stand-in for the app's DLNA media route provider (missing from the first commit; it needs the
// mediarouter library, which is not served): it offers no routes. It keeps the DLNA content features
// that the player's media server sends with each file. Casting is issue 19's.
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class DlnaRouteProviderService extends Service {
    public static void register(Context context) {
    }

    /**
     * The contentFeatures.dlna.org value for a file of this MIME type: the DLNA profile where one is
     * known, byte seeking (OP=01), not transcoded, streaming transfer. clientType names the renderer
     * (1 Xbox 360, 2 Xbox One, 3 Sonos, 4 PlayStation 3, 0 other); the Xbox 360 wants no profile.
     */
    public static String getContentFeatures(int clientType, String mimeType) {
        String profile = null;
        if ("audio/mpeg".equals(mimeType)) profile = "MP3";
        else if ("audio/mp4".equals(mimeType) || "audio/aac".equals(mimeType)) profile = "AAC_ISO_320";
        else if ("audio/x-ms-wma".equals(mimeType)) profile = "WMABASE";
        else if ("image/jpeg".equals(mimeType)) profile = "JPEG_LRG";
        else if ("image/png".equals(mimeType)) profile = "PNG_LRG";
        String features = "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000";
        return profile != null && clientType != 1 ? "DLNA.ORG_PN=" + profile + ";" + features : features;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
