// Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served), under the name
// the app's DTMediaRouteButton extends. A button with a word on it: a click opens a list of the routes
// that MediaRouteManager knows, with the selected one checked, and picking one selects it. Opening
// the list is a discovery request, as the support library's route chooser scans while it shows.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class MediaRouteButtonBase extends Button implements View.OnClickListener {

    public MediaRouteButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        setText("Cast");
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    /** Opens the route list; returns false when there is nothing to choose from. */
    public boolean showDialog() {
        final MediaRouteManager router = MediaRouteManager.getInstance(getContext());
        router.requestDiscovery();
        final List<MediaRouteManager.Route> routes = router.getRoutes();
        if (routes.isEmpty()) return false;
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) names[i] = routes.get(i).getName();
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(names, routes.indexOf(router.getSelectedRoute()), (dialog, which) -> {
                    router.selectRoute(routes.get(which));
                    dialog.dismiss();
                })
                .show();
        return true;
    }
}
