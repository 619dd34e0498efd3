package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.valreVel.cloudPlayer.R;

/** Colors from the current theme. */
public final class ThemeUtils {
    /** The color the theme gives the attribute, or deflt when the theme has none. */
    public static int resolveThemeColor(Context context, int attr, int deflt) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true))
            return deflt;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : deflt;
    }

    public static int getColorPrimaryDark(Context context, int deflt) {
        return resolveThemeColor(context, R.attr.colorPrimaryDark, deflt);
    }
}
