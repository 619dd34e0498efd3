package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Starts dragging a list row, from its drag handle.
 */
public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder holder);
}
