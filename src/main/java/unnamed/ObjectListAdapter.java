/*
 * Keeps a list of items for a RecyclerView and sends the matching fine-grained notification after
 * each change made through these methods. Subclasses still create and bind the view holders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that keeps a list of items.
 */
public abstract class ObjectListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> items = new ArrayList<>();

    public T getItem(final int index) {
        return items.get(index);
    }

    public List<T> getItems() {
        // Returns the live list; changes made through it send no notification.
        return items;
    }

    /**
     * Removes the item at fromIndex and inserts it at toIndex (which is then the index in the new list!)
     */
    public void moveItem(final int fromIndex, final int toIndex) {
        int numItems = items.size();
        if (fromIndex < 0 || fromIndex > numItems)
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        if (toIndex < 0 || toIndex >= numItems)
            throw new ArrayIndexOutOfBoundsException(toIndex);

        // For [A, B, C, D], moveItem(0, 2) removes A to give [B, C, D], then inserts it at 2 to
        // give [B, C, A, D], which is the index meaning notifyItemMoved expects.
        items.add(toIndex, items.remove(fromIndex));
        notifyItemMoved(fromIndex, toIndex);
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(getItemCount() - 1);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // Elements are copied into this adapter's own list; null leaves the list empty.
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemsArray(T[] items) {
        this.items.clear();
        if (items != null) for (T item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        // The count is read before clearing so the removed range covers all the old items.
        int count = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeItem(T item) {
        int i = indexOfItem(item);
        if (i >= 0) {
            // Removes the first equal element, the same one indexOf found; any later duplicates
            // stay.
            items.remove(item);
            notifyItemRemoved(i);
        }
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when it moves.
        return position;
    }
}
