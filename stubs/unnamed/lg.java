// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served), under the name the
// player imports; lg.e is its ProviderInfo and lg.g its RouteInfo. It knows no providers and no
// routes besides the phone itself, so the player never leaves local playback. Remote playback and
// casting are issue 19's.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class lg {
    public static final class e {
        public Object a() {
            return null;
        }

        public String b() {
            return null;
        }

        public ComponentName c() {
            return null;
        }
    }

    public static final class g {
        public e b() {
            return new e();
        }

        public Bundle w() {
            return new Bundle();
        }

        public boolean p() {
            return true;
        }

        public boolean a(String category, String action) {
            return false;
        }

        public List<IntentFilter> l() {
            return new ArrayList<IntentFilter>();
        }
    }

    private Object mediaSession;

    public static lg a(Context context) {
        return new lg();
    }

    public List<e> b() {
        return new ArrayList<e>();
    }

    public void b(Object provider) {
    }

    public void a(Object mediaSession) {
        this.mediaSession = mediaSession;
    }
}
