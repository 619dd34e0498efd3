// Stand-in for the support library's RemotePlaybackClient (mediarouter-v7 is not served), under the
// name the player imports, with its callbacks ky.b (item), ky.c (session) and ky.d (status). The
// stand-in MediaRouter offers no remote route, so nothing plays remotely: requests are not sent and
// no callback is called. Casting is issue 19's.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class ky {
    public abstract static class b {
        public void a(Bundle data, String sessionId, ll sessionStatus, String itemId, kz itemStatus) {
        }
    }

    public abstract static class c {
        public void a(Bundle data, String sessionId, ll sessionStatus) {
        }
    }

    public abstract static class d {
        public void a(Bundle data, String sessionId, ll sessionStatus) {
        }

        public void a(Bundle data, String sessionId, ll sessionStatus, String itemId, kz itemStatus) {
        }
    }

    private String sessionId;

    public ky(Context context, lg.g route) {
    }

    public void a(d statusCallback) {
    }

    public void a(String sessionId) {
        this.sessionId = sessionId;
    }

    public String c() {
        return sessionId;
    }

    public boolean d() {
        return sessionId != null;
    }

    public boolean b() {
        return false;
    }

    public void a(Uri uri, String mimeType, Bundle metadata, long positionMs, Bundle extras, b callback) {
    }

    public void a(String itemId, long positionMs, Bundle extras, b callback) {
    }

    public void a(Bundle extras, c callback) {
    }

    public void b(Bundle extras, c callback) {
    }

    public void c(Bundle extras, c callback) {
    }

    public void d(Bundle extras, c callback) {
    }

    public void e(Bundle extras, c callback) {
    }

    public void a() {
    }
}
