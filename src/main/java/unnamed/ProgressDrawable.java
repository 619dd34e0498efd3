package unnamed;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning progress circle of the support library, under the name and the constructor its caller
 * (CircleImageView) uses; updateSizes picks its large (0) or default size.
 */
public class ProgressDrawable extends CircularProgressDrawable {

    public ProgressDrawable(Context context, View parent) {
        super(context);
    }

    public void updateSizes(int size) {
        setStyle(size == 0 ? LARGE : DEFAULT);
    }
}
