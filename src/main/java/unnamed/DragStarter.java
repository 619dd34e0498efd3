package unnamed;

import android.support.v7.widget.RecyclerView;

/** Starts a drag of a list row, as the row's drag handle asks (the list's ItemTouchHelper). */
public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder holder);
}
