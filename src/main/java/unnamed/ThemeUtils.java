package unnamed;

import android.content.Context;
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
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : deflt;
    }

    public static int getColorPrimaryDark(Context context, int deflt) {
        return resolveThemeColor(context, R.attr.colorPrimaryDark, deflt);
    }
}
