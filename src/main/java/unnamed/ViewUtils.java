package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** View tree helpers. */
public final class ViewUtils {
    /** The first view of the given type in the tree below parent (depth first), or null. */
    public static View findChildOfType(ViewGroup parent, Class<?> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child))
                return child;
            if (child instanceof ViewGroup) {
                View found = findChildOfType((ViewGroup) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static void setPaddingBottom(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    /** Keeps a time label from shrinking as its digits change, so the views beside it stay put. */
    public static void updateTimeText(android.widget.TextView view) {
        int width = (int) Math.ceil(view.getPaint().measureText(view.getText().toString())) + view.getPaddingLeft() + view.getPaddingRight();
        if (width > view.getMinWidth()) view.setMinWidth(width);
    }
}
