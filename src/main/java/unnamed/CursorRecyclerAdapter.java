/*
 * Drives a RecyclerView from a database Cursor that subclasses render through bindCursorToHolder.
 * swapCursor moves a DataSetObserver from the old cursor to the new one. The observer sets
 * dataValid and refreshes the list when the cursor's data changes or is invalidated. While
 * dataValid is false, getItemCount reports zero and getItemId and onBindViewHolder throw.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private Cursor cursor = null;
    protected Context context = null;
    /**
     * True only while a cursor is set and its data is usable.
     */
    private boolean dataValid = false;
    /**
     * Index of the _id column in the current cursor, or -1 when there is none.
     */
    protected int idColumnIndex = -1;

    private class CursorDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataValid = true;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            CursorRecyclerAdapter.this.notifyCursorInvalidated();
        }
    }

    private final DataSetObserver observer;
    private final DataSetObservable dataSetObservable;

    public CursorRecyclerAdapter(Context context) {
        observer = new CursorDataObserver();
        dataSetObservable = new DataSetObservable();
        this.context = context;
        // Item ids are the _id values, so they stay with their rows when positions change.
        setHasStableIds(true);
    }

    /**
     * Set a new Cursor and return the previous one
     */
    public Cursor swapCursor(Cursor cursor) {
        // Passing the cursor already held changes nothing and returns null rather than that
        // cursor.
        if (cursor == this.cursor) return null;
        Cursor oldCursor = this.cursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        this.cursor = cursor;
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
            // Throws IllegalArgumentException if the cursor has no _id column.
            this.idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            this.dataValid = true;
            notifyDataSetChanged();
            return oldCursor;
        } else {
            this.idColumnIndex = -1;
            this.dataValid = false;
            // notify the observers about the lack of a data set
            notifyCursorInvalidated();
            return oldCursor;
        }
    }

    /**
     * Subclass should implement this to draw cursor on holder's views.
     */
    public abstract void bindCursorToHolder(T holder, Cursor cursor);

    /**
     * Returns null rather than an empty array when there are no items; otherwise it returns each
     * row's _id in position order.
     */
    public long[] getItemIds() {
        int count = getItemCount();
        if (count == 0) return null;
        long[] ids = new long[count];
        for (int i = 0; i < ids.length ; i++) {
            ids[i] = getItemId(i);
        }
        return ids;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (dataValid) {
            // Moves the shared cursor, which is left on the requested row afterwards.
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(idColumnIndex);
            } else {
                throw new IllegalStateException("failed to move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("no cursor");
        }
    }

    public void notifyCursorInvalidated() {
        // This adapter's own DataSetObservable hears this, and RecyclerView observers are
        // told of the change, while getItemCount reports 0.
        dataSetObservable.notifyInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        if (dataValid) {
            // The subclass receives the cursor already positioned on this row.
            if (cursor.moveToPosition(position)) {
                bindCursorToHolder(holder, cursor);
            } else {
                throw new IllegalStateException("failed to move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("no cursor");
        }
    }
}
