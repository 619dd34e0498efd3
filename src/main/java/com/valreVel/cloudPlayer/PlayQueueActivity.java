/*
 * Shows the player's queue as a list whose rows can be dragged into a new order. onCreate builds
 * the RecyclerView, attaches an ItemTouchHelper and creates the adapter. The queue itself is
 * handed to the adapter only later, in onPlayerConnected, once the player service is reached. Each
 * drag moves the item inside the adapter's ArrayPlayQueue, and onDestroy releases the adapter.
 */
package com.valreVel.cloudPlayer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;

import unnamed.BaseListActivity;
import unnamed.DragStarter;
import unnamed.ItemTouchCallback;

/**
 * The player's current queue, through ArrayPlayQueue.PlayQueueAdapter: a tap plays the row, the row's
 * icon drags it to another place, its menu removes it.
 */
public class PlayQueueActivity extends BaseListActivity {

    /**
     * Created in onCreate. Both the drag callback and onPlayerConnected read it, so it must be set
     * before either runs.
     */
    private ArrayPlayQueue.PlayQueueAdapter adapter;

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_queue;
    }

    @Override
    protected int getTitleResId() {
        return R.string.play_queue_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
        RecyclerView list = (RecyclerView) getLayoutInflater().inflate(R.layout.fragment_recycler, container, false);
        container.addView(list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Only up and down drags are allowed: the second flags argument is 0 and onSwiped is
        // empty, so rows have no swipe action.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The move is made in the queue itself, using the holders' adapter positions.
                // Returning true accepts the move, so the dragged row takes its new place.
                adapter.getPlayQueue().moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(list);
        // touchHelper is final so this DragStarter can start a drag for whichever row holder the
        // adapter passes in.
        adapter = new ArrayPlayQueue.PlayQueueAdapter(this, new DragStarter() {
            @Override
            public void startDrag(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        });
        list.setAdapter(adapter);
    }

    /** The queue the player holds now (none unless it is a list of library or podcast items). */
    @Override
    protected void onPlayerConnected(Object service) {
        PlayQueue queue = ((AudioPlayerService) service).getPlayQueue();
        // Any queue that is not an ArrayPlayQueue gives the adapter null instead.
        adapter.setPlayQueue(queue instanceof ArrayPlayQueue ? (ArrayPlayQueue) queue : null);
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
