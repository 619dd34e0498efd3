package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Layout direction of the app's current configuration.
 */
public class RtlUtils {

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
