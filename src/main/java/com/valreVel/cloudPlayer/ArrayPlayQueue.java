/*
 * Keeps an ordered play queue of media ids, where each id belongs to a media domain class that
 * loads it as a MediaEntity, together with a RecyclerView adapter and row holder that show and
 * edit the queue. Ids live in mItemIds in insertion order. mItemDomainMap records runs of domain
 * names by their start position, mItemCache holds loaded entities by that same underlying index,
 * and mShuffleIndex, when present, maps each play-order slot to an underlying index. Public
 * positions, mCurrentPos included, are play-order slots, so each edit keeps the list, run map,
 * cache and shuffle array consistent under mLock. The adapter registers as a weak observer, binds
 * rows from the cache, and loads missing entities on a worker thread before rebinding on the main
 * thread.
 */
package com.valreVel.cloudPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.ColorUtils;
import unnamed.DragStarter;
import unnamed.ErrorReporter;
import unnamed.ItemTouchViewHolder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import unnamed.MediaEntity;
import unnamed.MiscUtils;
import unnamed.MediaDomain;
import unnamed.ThemeUtils;

/**
 * Positions taken and returned by public methods are play-order slots, while getMediaDomain takes
 * an underlying index into mItemIds.
 */
public class ArrayPlayQueue extends PlayQueue {

    /**
     * Carries one item out of removeAt so that moveItem can reinsert it with its id, domain name
     * and any cached entity intact.
     */
    static class QueueEntry {
        public Object itemId;
        public String domain;
        public MediaEntity cachedItem;

        public QueueEntry(Object mediaId, String domain, MediaEntity cachedItem) {
            this.itemId = mediaId;
            this.domain = domain;
            this.cachedItem = cachedItem;
        }
    }

    /**
     * Underlying order: only inserts and removals change it, and shuffling never reorders this
     * list.
     */
    private ArrayList<Object> mItemIds;                    // items = mediaIds
    /**
     * Keys are underlying indexes into mItemIds, not play-order slots, so every insert or removal
     * has to shift the keys that follow it.
     */
    private HashMap<Integer, MediaEntity> mItemCache;      // cached entities by position
    /**
     * Null while shuffle is off; otherwise slot s plays mItemIds.get(mShuffleIndex[s]), so {2,0,1}
     * plays the third id first.
     */
    private int[] mShuffleIndex;
    /**
     * A play-order slot: with shuffle on it indexes mShuffleIndex, not mItemIds.
     */
    private int mCurrentPos;
    /**
     * One MediaDomain instance per domain class name, built on first use by getMediaDomain.
     */
    private HashMap<String, MediaDomain> mDomainMap;
    /**
     * Run-length domain map: each key is the underlying index where a run of one domain starts,
     * and an index's domain is the value at the greatest key not above it; {0:A, 4:B} means
     * indexes 0 to 3 are A and 4 onward are B.
     */
    private TreeMap<Integer, String> mItemDomainMap;
    /**
     * The receiver, worker thread and handlers are created and torn down by setListener.
     */
    private BroadcastReceiver mIntentReceiver;
    private HandlerThread mHandlerThread;
    private Handler mBackHandler;
    private Handler mMainHandler;
    private RecyclerView.Adapter mAdapter;
    /**
     * Adapters are held weakly so a discarded adapter is not kept alive; cleared references are
     * pruned while notifying.
     */
    private ArrayList<WeakReference<RecyclerView.Adapter>> mObservers;
    private static final long serialVersionUID = 0L;

    /**
     * Removes deleted media from the queue when the MEDIA_DELETED local broadcast arrives;
     * setListener registers it.
     */
    class MediaDeletedReceiver extends BroadcastReceiver {
        private MediaDeletedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.valreVel.action.MEDIA_DELETED".equals(action)) {
                long[] mediaIds = intent.getLongArrayExtra("MediaIds");
                // A missing or empty id array means there is nothing to remove.
                if (mediaIds == null || mediaIds.length <= 0) {
                    return;
                }
                removeMediaIds(mediaIds);
            }
        }
    }

    /**
     * Starts empty: no ids, no run entries, no shuffle order, current slot 0.
     */
    public ArrayPlayQueue() {
        mItemIds = null;
        mItemCache = null;
        mShuffleIndex = null;
        mCurrentPos = 0;
        mDomainMap = null;
        mItemDomainMap = null;
        mIntentReceiver = null;
        mHandlerThread = null;
        mBackHandler = null;
        mMainHandler = null;
        mAdapter = null;
        mObservers = null;

        // Allocates the id list, cache and both maps; readObject calls the same method because
        // deserialisation does not run this constructor.
        initCollections();
    }

    /**
     * Treats every item as one run of the given domain keyed at 0 and starts at startPos;
     * mShuffleIndex stays null.
     */
    public ArrayPlayQueue(Collection<? extends Object> items, int startPos, Class domain) {
        this();
        mItemIds.addAll(items);
        mItemDomainMap.put(0, domain.getName());
        mCurrentPos = startPos;
    }

    /**
     * Pairs the n-th cached entity in iteration order with position n, so cachedItems has to
     * iterate in the same order as items.
     */
    public ArrayPlayQueue(Collection<? extends Object> items, Collection<MediaEntity> cachedItems, int startPos, Class domain) {
        this(items, startPos, domain);
        int i = 0;
        for (MediaEntity entity : cachedItems) {
            mItemCache.put(i, entity);
            ++i;
        }
    }


    /**
     * Builds through appendItems, so the run entry is added at 0, observers are notified and the
     * current slot stays 0.
     */
    public static ArrayPlayQueue create(Collection<? extends Object> items, Class domain) {
        ArrayPlayQueue pq = new ArrayPlayQueue();
        pq.appendItems(items, domain);
        return pq;
    }

    // value of the entry with the greatest key <= key, or null if there is none
    private static <K,V> V floorValue(TreeMap<K,V> map, K key) {
        // With {0:A, 3:B}, key 2 gives A, key 3 gives B, and key -1 finds no entry and gives null.
        Map.Entry<K,V> entry = map.floorEntry(key);
        if (entry != null) {
            return entry.getValue();
        }
        return null;
    }


    /**
     * Inserts items at underlying index pos and, when shuffled, at play slot pos, then shifts the
     * run map, cache keys and shuffle values that follow. It neither notifies observers nor moves
     * mCurrentPos; callers do that.
     */
    private void insertMapped(int pos, Collection<? extends Object> items, String domain) {
        synchronized (mLock) {
            //
            // fix up mItemDomainMap
            //


            String lastDomain = floorValue(mItemDomainMap, pos);
            // An empty run map has no floor for pos, which is why insertItems sends an empty queue
            // to appendItems instead.
            if (lastDomain == null) {
                throw new IllegalStateException("missing mapping");
            }

            final int numItems = items.size();
            mItemIds.addAll(pos, items);


            // Keeps runs starting at or before pos; an entry exactly at pos stays so that, when
            // the domains match, the inserted items simply join that run.
            TreeMap<Integer, String> newItemDomainMap = new TreeMap<Integer, String>(mItemDomainMap.headMap(pos, true));

            // A different domain splits the run: the new items start a run at pos and the old
            // domain resumes after them, so {0:A} with two B items at 2 becomes {0:A, 2:B, 4:A}.
            if (!lastDomain.equals(domain)) {
                newItemDomainMap.put(pos, domain);
                newItemDomainMap.put(pos + numItems, lastDomain);
            }

            // Every run that started after pos moves up by the number of inserted items.
            Map.Entry<Integer, String> entry = mItemDomainMap.higherEntry(pos);
            while (entry != null) {
                Integer key = entry.getKey();
                newItemDomainMap.put(key + numItems, entry.getValue());
                entry = mItemDomainMap.higherEntry(key); // the next higher entry
            }
            mItemDomainMap = newItemDomainMap;

            //
            // fix up mItemCache; NOTE: must be done from end going backwards
            //

            int i = size() - 1;
            // size() already counts the new items; each cached entity moves from i - numItems to
            // i, and walking downward reads every source before a write can land on it. The
            // inserted indexes end up with no cache entry.
            while (i >= (pos + numItems)) {
                if (mItemCache.containsKey(i - numItems)) {
                    mItemCache.put(i, mItemCache.remove(i - numItems));
                } else {
                    mItemCache.remove(i);
                }
                --i;
            }

            //
            // fix up mShuffleIndex
            //

            if (mShuffleIndex != null) {
                int slot;
                // Old slots at or after pos shift by numItems, and old values at or after pos are
                // bumped the same way, because both the list and the play order gained items
                // there; {2,0,1} with one item at 1 becomes {3,1,0,2}.
                int[] shuf = new int[size()];

                for (slot = 0; slot < mShuffleIndex.length; ++slot) {
                    int old = mShuffleIndex[slot];
                    if (old >= pos) {
                        old += numItems;
                    }
                    if (slot < pos) {
                        shuf[slot] = old;
                    }
                    else {
                        shuf[slot + numItems] = old;
                    }
                }
                // The new items fill play slots pos onward in their own order, each mapping to the
                // same underlying index as its slot.
                for (slot = pos; slot < pos + numItems; ++slot) {
                    shuf[slot] = slot;
                }

                mShuffleIndex = shuf;
            }
        }
    }

    /**
     * Adds the adapter once; a repeated call with an adapter already present is ignored.
     */
    private void addObserver (RecyclerView.Adapter adapter) {
        if (mObservers == null) {
            mObservers = new ArrayList<WeakReference<RecyclerView.Adapter>>();
        }
        else {
            Iterator<WeakReference<RecyclerView.Adapter>> iterator = mObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<RecyclerView.Adapter> ref = iterator.next();
                if (ref.get() == adapter) {
                    return; // already there
                }
            }
        }
        mObservers.add(new WeakReference<RecyclerView.Adapter>(adapter));
    }

    /**
     * The list is modified during iteration, so the immediate return keeps the iterator from being
     * advanced again.
     */
    private void removeObserver (RecyclerView.Adapter adapter) {
        if (mObservers != null) {
            Iterator<WeakReference<RecyclerView.Adapter>> iterator = mObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<RecyclerView.Adapter> ref = iterator.next();
                if (ref.get() == adapter) {
                    mObservers.remove(ref);
                    return;
                }
            }
        }
    }

    /**
     * Forwards a move in play-order slots to each live adapter and drops references whose adapter
     * has been collected.
     */
    private void notifyObserversMoved(int fromPosition, int toPosition) {
        if (mObservers != null) {
            Iterator<WeakReference<RecyclerView.Adapter>> iterator = mObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<RecyclerView.Adapter> ref = iterator.next();
                RecyclerView.Adapter adapter = ref.get();
                if (adapter == null) {
                    iterator.remove();
                }
                else {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }
            }
        }
    }

    /**
     * Asks each live adapter for a full rebind, pruning dead references the same way as for moves.
     */
    private void notifyObserversChanged () {
        if (mObservers != null) {
            Iterator<WeakReference<RecyclerView.Adapter>> iterator = mObservers.iterator();
            while (iterator.hasNext()) {
                WeakReference<RecyclerView.Adapter> ref = iterator.next();
                RecyclerView.Adapter adapter = ref.get();
                if (adapter == null) {
                    iterator.remove();
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes every queue entry whose id is a Long equal to one of the given ids and whose run
     * belongs to NGMediaStore.Domain; ids in other domains stay even when the numbers match.
     */
    private void removeMediaIds(long[] mmediaIds) {

        final String audioDomain = NGMediaStore.Domain.class.getName();

        synchronized (mLock) {

            int pos;

            for (int i = 0; i < mmediaIds.length; ++i) {
                long mediaId = mmediaIds[i];
                for (int ix = 0; ix < mItemIds.size(); ++ix) {
                    // Boxing the id makes equals match only ids stored as Long; an Integer with
                    // the same value would not match.
                    if (Long.valueOf(mediaId).equals(mItemIds.get(ix))) {
                        String domain = floorValue(mItemDomainMap, ix);
                        if (audioDomain.equals(domain)) {
                            pos = ix;
                            // removeItem takes a play-order slot, so with shuffle on the slot
                            // holding this underlying index is looked up first.
                            if (mShuffleIndex != null) {
                                // convert ix to its position in the shuffled order
                                for (int six = 0; six < mShuffleIndex.length; ++six) {
                                    if (mShuffleIndex[six] == ix) {
                                        pos = six;
                                        break;
                                    }
                                }
                            }
                            // removeItem enters mLock again, which a Java monitor allows for the
                            // thread already holding it.
                            removeItem(pos);
                            --ix; // because the array shrunk
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the entry at play slot pos from every structure and returns it, without touching
     * mCurrentPos or notifying anyone.
     */
    private QueueEntry removeAt(int pos) {
        QueueEntry qe;

        synchronized (mLock) {

            TreeMap<Integer, String> newItemDomainMap;

            // With shuffle on, drops slot pos, lowers every value above the removed underlying
            // index by one, and continues with that index; {2,0,1} losing slot 0 becomes {0,1}
            // with underlying index 2.
            if (mShuffleIndex != null) {
                int newPos = mShuffleIndex[pos];
                int i;
                int out;
                int[] shuf = new int[mShuffleIndex.length - 1];
                for (i = 0, out = 0; i < mShuffleIndex.length; ++i) {
                    if (i == pos) {
                        continue;
                    }
                    int newVal = mShuffleIndex[i];
                    if (newVal > newPos) {
                        --newVal;
                    }
                    shuf[out++] = newVal;
                }
                mShuffleIndex = shuf;
                pos = newPos;
            }

            // Runs that start before the removed index are kept unchanged.
            if (pos > 0) {
                newItemDomainMap = new TreeMap<Integer, String>(mItemDomainMap.headMap(pos));
            } else {
                newItemDomainMap = new TreeMap<Integer, String>();
            }
            // A run starting exactly at the removed index survives only if the next item has the
            // same domain; otherwise the removed item was a one-item run, and any run after it
            // shifts down into this key. {0:A, 3:B} losing index 3 of 5 keeps {0:A, 3:B}.
            if (pos + 1 < size()) {
                String domain = mItemDomainMap.get(pos);
                if (domain != null && domain.equals(floorValue(mItemDomainMap, pos + 1))) {
                    newItemDomainMap.put(pos, domain);
                }
            }

            // Runs starting after the removed index move down by one.
            Map.Entry<Integer,String> entry = mItemDomainMap.higherEntry(pos);
            while (entry != null) {
                Integer key = entry.getKey();
                newItemDomainMap.put(key - 1, entry.getValue());
                entry = mItemDomainMap.higherEntry(key); // the next higher entry
            }
            // Read from the old map, before it is replaced, so the returned entry carries the
            // removed item's domain.
            String lastDomain = floorValue(mItemDomainMap, pos);
            if (lastDomain == null) {
                throw new IllegalStateException("missing mapping");
            }
            mItemDomainMap = newItemDomainMap;

            Object itemId = mItemIds.remove(pos);
            if (itemId == null) {
                throw new IllegalStateException("null itemId");
            }
            // Cache keys are underlying indexes, so this uses the already converted pos.
            MediaEntity cachedItem = mItemCache.remove(Integer.valueOf(pos));

            // Walks upward after size() has shrunk, pulling each cached entity down from i + 1 to
            // i; ascending order reads each source before it is overwritten, and gaps in the cache
            // carry down as gaps.
            int i = pos;
            while (i < size()) {
                if (mItemCache.containsKey(i + 1)) {
                    mItemCache.put(i, mItemCache.remove(i + 1));
                } else {
                    mItemCache.remove(i);
                }
                ++i;
            }
            qe = new QueueEntry(itemId, lastDomain, cachedItem);
        }

        return qe;
    }


    public int size() {
        synchronized (mLock) {
            return mItemIds.size();
        }
    }

    // pos[in] position relative to current shuffle state
    public void removeItem(int pos) {

        synchronized (mLock) {

            if (pos < 0 || pos > size()) {
                throw new ArrayIndexOutOfBoundsException(pos);
            }

            // Compared before removal and in play-order terms, like mCurrentPos itself.
            boolean removingCurrentPos = (mCurrentPos == pos);

            removeAt(pos); // removeAt will adjust pos as necessary

            // pos is unchanged here, since removeAt converts only its own copy, so the checks
            // below stay in play-order terms.
            if (removingCurrentPos) {
                int sz = size();
                if (sz == 0) {
                    onQueueEmpty();
                } else {
                    // When the removed current item was last, the new last item becomes current;
                    // otherwise the next item has slid into mCurrentPos. E.g. size 3 with current
                    // 2 removed leaves size 2 and current 1.
                    if (mCurrentPos == sz) {
                        --mCurrentPos;
                    }
                    // A different item now occupies the current slot, so a track change is
                    // announced.
                    notifyTrackChanged(4, false);
                }
            } else if (pos < mCurrentPos) {
                // Removing an item before the current one moves the current item down a slot.
                --mCurrentPos;
            }

            notifyObserversChanged();

            onQueueChanged();
        }
    }

    // fromPos relative to the previous shuffle state
    // toPos[in] relative to the new shuffle state
    public void moveItem(int fromPos, int toPos) {
        // Moving to the same slot changes nothing, so observers are not notified.
        if (fromPos == toPos) {
            return;
        }

        synchronized (mLock) {

            int sz = size();
            if (fromPos < 0 || fromPos > sz) {
                throw new ArrayIndexOutOfBoundsException(fromPos);
            }
            if (toPos < 0 || toPos >= sz) {
                throw new ArrayIndexOutOfBoundsException(toPos);
            }

            QueueEntry qe = removeAt(fromPos); // removeAt will adjust fromPos as necessary
            // The removed item is reinserted as a one-item collection in its own domain, so
            // insertMapped splits its run out if needed.
            List<Object> ids = Arrays.asList(qe.itemId);
            insertMapped(toPos, ids, qe.domain); // keeps the mapping and shuffleIndex in synch.
            // insertMapped leaves the new index uncached, so the entity carried out of removeAt
            // goes back under toPos, which for a single inserted item is both its underlying index
            // and its play slot.
            if (qe.cachedItem != null) {
                mItemCache.put(toPos, qe.cachedItem);
            }

            // adjust mCurrentPos if necessary
            if (fromPos == mCurrentPos) {
                // The moved item was current, so the current slot follows it.
                mCurrentPos = toPos;
            } else if (fromPos > mCurrentPos && toPos <= mCurrentPos) {
                // Moving an item from after the current one to at or before it pushes the current
                // item one slot later; current 3 with a move from 5 to 1 gives 4.
                ++mCurrentPos;
            } else if (fromPos < mCurrentPos && toPos >= mCurrentPos) {
                // Moving an item from before the current one to at or after it pulls the current
                // item one slot earlier; current 3 with a move from 1 to 4 gives 2.
                --mCurrentPos;
            }

            // Adapters get a single row move instead of a full rebind.
            notifyObserversMoved(fromPos, toPos);

            onQueueChanged();
        }
    }

    /**
     * Inserts at a play-order slot; the same track stays current because mCurrentPos shifts
     * whenever the insertion lands at or before it.
     */
    public void insertItems(int insertPos, Collection<? extends Object> items, Class domain) {

        synchronized (mLock) {

            int sz = size();
            if (insertPos < 0 || insertPos > sz) {
                throw new ArrayIndexOutOfBoundsException(insertPos);
            }

            // An empty queue has no run to split and an append needs no shifting, so both cases go
            // through appendItems, which also notifies.
            if (sz == 0 || insertPos == sz) {
                appendItems(items, domain);
                return; // done
            }

            String domainName = domain.getName();
            insertMapped(insertPos, items, domainName); // keeps maps in synch.
            // E.g. current 2 with three items inserted at 2 moves current to 5, still the same
            // track.
            if (insertPos <= mCurrentPos) {
                mCurrentPos += items.size();
            }

            notifyObserversChanged();
            onQueueChanged();
        }
    }

    /**
     * Ties background resources to the listener: a non-null listener creates the deletion receiver
     * and worker thread once, and null unregisters and stops them and empties the entity cache.
     */
    @Override
    public void setListener(Handler handler, Listener listener) {
        synchronized (mLock) {

            super.setListener(handler, listener);

            // mContext must be set before this call because the local broadcast manager is
            // obtained from it.
            if (mContext == null) {
                throw new IllegalStateException("setContext must be called before getItem");
            }
            LocalBroadcastManager localBroadcasts = LocalBroadcastManager.getInstance(mContext);

            if (listener != null) {
                if (mIntentReceiver == null) {
                    mIntentReceiver = new MediaDeletedReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.valreVel.action.MEDIA_DELETED");
                    localBroadcasts.registerReceiver(mIntentReceiver, intentFilter);
                }
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("ArrayPlayQueue");
                    mHandlerThread.start();
                    mBackHandler = new Handler(mHandlerThread.getLooper());
                    // The no-argument Handler binds to the calling thread's Looper, so this has to
                    // run on a thread that has one, such as the main thread.
                    mMainHandler = new Handler();
                }
            }
            else {
                if (mIntentReceiver != null) {
                    localBroadcasts.unregisterReceiver(mIntentReceiver);
                    mIntentReceiver = null;
                }
                // Dropped entities are reloaded later by getItem through their domains.
                mItemCache.clear();
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
                mBackHandler = null;
                mMainHandler = null;
            }
        }
    }

    /**
     * Advances one play-order slot. At the end it wraps only under RepeatMode.All; otherwise it
     * returns false and calls onQueueEnd only when fromUserAction is true.
     */
    @Override
    public boolean next(int context, boolean fromUserAction) {
        Log.d("ArrayPlayQueue", "next advancing=" + fromUserAction);
        synchronized (mLock) {
            if (mCurrentPos < size() - 1) {
                ++mCurrentPos;
                notifyTrackChanged(context, !fromUserAction);
                notifyObserversChanged();
            }
            else if (mRepeatMode == PlayQueue.RepeatMode.All) {
                mCurrentPos = 0;
                if (isShuffleEnabled()) {
                    // A fresh order for the next pass; unlike setShuffleEnabled it does not pin
                    // the previous track to slot 0, since play restarts there anyway.
                    mShuffleIndex = MiscUtils.randomPermutation(size());
                }
                notifyTrackChanged(context, !fromUserAction);
                notifyObserversChanged();
            }
            else {
                if (fromUserAction) {
                    onQueueEnd();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only when the superclass accepts the change, and returns false otherwise without
     * touching the order.
     */
    @Override
    public boolean setShuffleEnabled(boolean goShuffle) {
        synchronized (mLock) {
            if (super.setShuffleEnabled(goShuffle)) {
                if (goShuffle) {
                    // Turning shuffle on draws a new order and swaps the slot holding the current
                    // underlying index to the front, so the playing track stays current at slot 0;
                    // current 2 with order {3,0,2,1} becomes {2,0,3,1}.
                    mShuffleIndex = MiscUtils.randomPermutation(size());

                    // swap position 0 with the current position index
                    fix: for (int ix = 0; ix < mShuffleIndex.length; ++ix) {
                        if (mShuffleIndex[ix] == mCurrentPos && ix != 0) {
                            int tmp = mShuffleIndex[0];
                            mShuffleIndex[0] = mShuffleIndex[ix];
                            mShuffleIndex[ix] = tmp;
                            break fix;
                        }
                    }
                    mCurrentPos = 0;
                }
                else {
                    // Turning shuffle off converts the current slot back to its underlying index;
                    // the length check covers an empty queue, where slot 0 has no entry.
                    if (mShuffleIndex != null) {
                        // map the current position back to the unshuffled order
                        if (mCurrentPos < mShuffleIndex.length) {
                            mCurrentPos = mShuffleIndex[mCurrentPos];
                        }
                        mShuffleIndex = null;
                    }
                }
                notifyObserversChanged();

                onQueueChanged();
                return true;
            }
        }
        return false;
    }

    // return only the mediaIds for the desired domain
    // returns empty Object[] if no such domain is in the queue
    public Object[] getItemsOfClass(Class domainClass) {

        ArrayList<Object> items = new ArrayList<Object>();
        String className = domainClass.getName();

        synchronized (mLock) {
            for (int i = 0; i < size(); i++) {
                // Walks in play order, so the ids come back in the order they will play, while the
                // domain is looked up on the underlying index.
                int base = (mShuffleIndex != null) ? mShuffleIndex[i] : i;
                String domain = floorValue(mItemDomainMap, base);
                if (domain == null) {
                    throw new IllegalStateException("missing mapping");
                }
                if (domain.equals(className)) {
                    items.add(mItemIds.get(base));
                }
            }
        }

        return (Object[])items.toArray(new Object[items.size()]);
    }



    public int getCurrentPos() {
        synchronized (mLock) {
            return mCurrentPos;
        }
    }

    /**
     * Adds items after the last underlying index; with shuffle on they also follow every existing
     * slot, in their own order, so they play after what is already queued. mCurrentPos is not
     * moved.
     */
    public void appendItems(Collection<? extends Object> items, Class domain) {
        synchronized (mLock) {

            final int insertPos = size();
            final int numItems = items.size();

            // The domain of the current last item, or null on an empty queue; a run entry is added
            // only when it differs, so repeated appends of one domain stay a single run.
            String lastDomain = floorValue(mItemDomainMap, insertPos);
            mItemIds.addAll(items);
            if (lastDomain == null || !lastDomain.equals(domain.getName())) {
                mItemDomainMap.put(insertPos, domain.getName());
            }

            if (mShuffleIndex != null) {
                int [] shuf = new int [size()];
                int i;
                for (i=0; i < mShuffleIndex.length; ++i) {
                    shuf [i] = mShuffleIndex[i];
                }
                for (i=insertPos; i < insertPos+numItems; ++i) {
                    shuf [i] = i;
                }
                mShuffleIndex = shuf;
            }

            notifyObserversChanged();
            onQueueChanged();
        }
    }

    /**
     * Jumps to a play-order slot and returns true only when it differs from the current one.
     */
    public boolean setCurrentPos(int newpos) {
        synchronized (mLock) {

            if (newpos >= (size()) || (newpos < 0)) {
                throw new ArrayIndexOutOfBoundsException(newpos);
            }

            if (newpos != mCurrentPos) {

                // The code passed on is 1 for a move back one slot, 2 for a move forward one, and
                // 5 for any other jump; previous() also passes 1.
                int context = 5;
                if (newpos == mCurrentPos - 1) {
                    context = 1;
                }
                else if (newpos == mCurrentPos + 1) {
                    context = 2;
                }

                mCurrentPos = newpos;
                notifyTrackChanged (context, true);
                notifyObserversChanged();
				return true;
            }
        }

		return false;
    }

    /**
     * Fetches up to two items on each side of the current one while returning it, so neighbours
     * are cached before play reaches them. Current 0 in a queue of 10 loads slots 0, 1 and 2; an
     * empty queue loads nothing and returns null.
     */
    @Override
    public MediaEntity getCurrentItem() {
        synchronized (mLock) {
            MediaEntity entity = null;
            for (int i = (mCurrentPos - 2); i < Math.min(mCurrentPos + 3, size()); ++i) {
                if (i >= 0) {
                    MediaEntity item = getItem(i);
                    if (i == mCurrentPos) {
                        entity = item; // return the current MediaEntity after pre-fetching the rest of the queue
                    }
                }
            }
            return entity;
        }
    }

    // pos is relative to the current shuffle state
    // NOTE that this may return null
    public MediaEntity getItem(int pos) {
        MediaEntity entity;

        synchronized (mLock) {

            if (mContext == null) {
                throw new IllegalStateException("setContext must be called before getItem");
            }

            if (pos < 0 || pos >= size()) {
                throw new ArrayIndexOutOfBoundsException(pos);
            }

            // The cache and the domain lookup both work on the underlying index.
            if (mShuffleIndex != null) {
                pos = mShuffleIndex[pos];
            }

            entity = mItemCache.get(pos);
            // On a miss the item's domain loads it from its id; a null result is not cached, so
            // the next call tries again.
            if (entity == null) {
                MediaDomain mediaDomain = getMediaDomain(pos);
                if (mediaDomain != null) {
                    entity = mediaDomain.getItem(mItemIds.get(pos));
                    if (entity != null) {
                        mItemCache.put(pos, entity);
                    }
                }
            }

        }

        return entity;
    }


    /**
     * Queues items to play right after the current slot, or at the start of an empty queue,
     * through the same slot-based insert as insertItems.
     */
    public void addItems(Collection<? extends Object> items, Class domain) {
        synchronized (mLock) {
            int position;
            if (size() == 0) {
                position = 0;
            }
            else {
                position = mCurrentPos + 1;
            }
            insertItems(position, items, domain);
        }
    }

    /**
     * Returns null at the last slot even under repeat-all, since it does not look past the end.
     */
    @Override
    public MediaEntity getNextItem() {

        synchronized (mLock) {
            if (mCurrentPos + 1 < size()) {
                return getItem(mCurrentPos + 1);
            }
        }

        return null;
    }


    // pos is relative to the current shuffle state
    public MediaEntity getCachedItem(int pos) {
        // Cache-only lookup used when binding rows: unlike getItem it never loads, needs no
        // context and returns null on a miss.
        MediaEntity entity;
        synchronized (mLock) {

            if (pos < 0 || pos >= size()) {
                throw new ArrayIndexOutOfBoundsException(pos);
            }

            if (mShuffleIndex != null) {
                pos = mShuffleIndex[pos];
            }

            entity = mItemCache.get(pos);
        }
        return entity;
    }



    /**
     * Each of these four checks returns true unconditionally.
     */
    @Override
    public boolean canShuffle() {
        return true;
    }

    @Override
    public boolean canRepeat() {
        return true;
    }

    @Override
    public boolean canSkipNext() {
        return true;
    }

    @Override
    public boolean canSkipPrevious() {
        return true;
    }

    /**
     * Steps back one slot but stops at slot 0, with no wrap even under repeat.
     */
    @Override
    public boolean previous() {
        synchronized (mLock) {
            if (mCurrentPos > 0) {
                mCurrentPos--;
                notifyTrackChanged(1, true);
                notifyObserversChanged();
                return true;
            }
        }
        return false;
    }


    /**
     * Resolves an underlying index to its domain instance, creating and caching it on first use.
     * After logging, it returns null when the run map has no entry or the class cannot be
     * instantiated.
     */
    private MediaDomain getMediaDomain(int pos) {
        synchronized (mLock) {
            MediaDomain domain = null;
            String domainClassName = floorValue(mItemDomainMap, pos);
            if (domainClassName == null) {
                Log.e("ArrayPlayQueue", "getMediaDomain: error getting mapped value for pos=" + pos);
            } else {
                domain = (MediaDomain) mDomainMap.get(domainClassName);
                if (domain == null) {
                    try {
                        // getConstructors returns public constructors in no defined order, so a
                        // domain class needs exactly one public constructor, taking the Context.
                        Class domainClass = Class.forName(domainClassName);
                        // invoke the single-argument constructor
                        Constructor c = domainClass.getConstructors()[0];
                        Object ret = c.newInstance(mContext);
                        if (ret == null) {
                            Log.e("ArrayPlayQueue", "getMediaDomain: newInstance failed");
                        } else {
                            domain = (MediaDomain) ret;
                            mDomainMap.put(domainClassName, domain);
                        }
                    } catch (Exception e) {
                        // A failure while reporting is swallowed so the error is still logged.
                        try {
                            ErrorReporter.report(e);
                        }
                        catch (Exception e2) {}
                        Log.e("ArrayPlayQueue", "error loading MediaDomain class: " + domainClassName, e);
                    }
                }
            }
            return domain;
        }
    }


    // pos should be with respect to the current shuffle state and isShuffleEnabled()
    private Object getItemId2(int pos) {
        synchronized (mLock) {
            if (pos < 0 || pos >= size()) {
                throw new ArrayIndexOutOfBoundsException(pos);
            }
            // Supplies the adapter's stable ids, converting the slot through mShuffleIndex the
            // same way getItem does.
            int newpos = pos;
            if (mShuffleIndex != null) {
                newpos = mShuffleIndex[pos];
            }
            return mItemIds.get(newpos);
        }
    }

    /**
     * Stream layout, mirrored by writeObject: current slot, item count, each id, mapping count,
     * each start index and domain name, then the shuffle array only when shuffle is on. No default
     * field data is read, so the receiver, thread, handlers and caches start empty.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The collections have to exist before anything is added, since no constructor of this
        // class has run.
        initCollections();
        mCurrentPos = in.readInt();
        int numItems = in.readInt();
        for (int i = 0; i < numItems; i++) {
            mItemIds.add(in.readObject());
        }
        int numMappings = in.readInt();
        for (int i = 0; i < numMappings; i++) {
            int pos = in.readInt();
            String domain = in.readUTF();
            mItemDomainMap.put(pos, domain);
        }
        // the shuffle index is only present when shuffle is on
        if (isShuffleEnabled()) {
            // isShuffleEnabled() has to agree with whether writeObject found a shuffle array,
            // otherwise the stream is read out of step.
            int length = in.readInt();
            mShuffleIndex = new int[length];
            for (int i = 0; i < length; i++) {
                mShuffleIndex[i] = in.readInt();
            }
        }
    }

    private void initCollections() {
        mItemIds = new ArrayList<Object>();
        mDomainMap = new HashMap<String, MediaDomain>();
        mItemDomainMap = new TreeMap<Integer, String>();
        mItemCache = new HashMap<Integer, MediaEntity>();
    }

    /**
     * Writes under mLock so the list, run map and shuffle array are captured in one consistent
     * state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        synchronized (mLock) {
            out.writeInt(mCurrentPos);
            int numItems = size();
            out.writeInt(numItems);
            for (int i = 0; i < numItems; i++) {
                out.writeObject(mItemIds.get(i));
            }
            Set<Map.Entry<Integer, String>> mappings = mItemDomainMap.entrySet();
            out.writeInt(mappings.size());
            for (Map.Entry<Integer, String> entry : mappings) {
                out.writeInt(entry.getKey());
                out.writeUTF(entry.getValue());
            }
            if (mShuffleIndex != null) {
                int length = mShuffleIndex.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeInt(mShuffleIndex[i]);
                }
            }
        }
    }


    /**
     * RecyclerView adapter over an ArrayPlayQueue whose rows follow play order, use stable ids
     * from the queue's item ids, and load missing entities on the adapter's own worker thread.
     */
    public static class PlayQueueAdapter extends RecyclerView.Adapter {

        private Context context;
        private String artistPlaceholder;
        private ArrayPlayQueue playQueue;
        private Handler mainHandler;
        private Handler backHandler;
        private HandlerThread handlerThread;
        private DragStarter dragStarter;

        public PlayQueueAdapter(Context context, DragStarter dragStarter) {
            this.context = null;
            this.artistPlaceholder = null;
            this.playQueue = null;
            this.mainHandler = null;
            this.backHandler = null;
            this.handlerThread = null;
            this.dragStarter = null;

            this.context = context; 
            this.dragStarter = dragStarter;
            // Each adapter owns a worker thread that lives until release(); the no-argument
            // Handler binds to the constructing thread's Looper.
            this.handlerThread = new HandlerThread("ArrayPlayQueue");
            this.handlerThread.start();
            this.backHandler = new Handler(handlerThread.getLooper());;
            this.mainHandler = new Handler();
            // Stable ids keep rows tied to their items across moves; getItemId supplies them.
            this.setHasStableIds(true);
        }

        /**
         * Wires a row click to jump playback, an ACTION_DOWN on the icon to start a drag through
         * dragStarter, and the menu button to a popup whose remove entry drops the row's item.
         */
        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {

            // inflate the view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_queue_row, parent, false);
            final ItemViewHolder holder = new ItemViewHolder(view);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's position is read at click time, so it reflects moves made since
                    // binding.
                    playQueue.setCurrentPos(holder.getPosition());
                }
            });
            holder.iconView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            dragStarter.startDrag(holder);
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the icon's normal touch
                    // handling still runs.
                    return false;
                }
            });
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captured when the menu opens; the removal uses this slot even if the queue
                    // changes while the menu is showing.
                    final int position = holder.getPosition();
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.playqueue_remove:
                                    playQueue.removeItem(position);
                                    return true;
                                default:
                                    Log.d("ArrayPlayQueue", "onMenuItemClick unhandled: " + item.getTitle());
                            } 
                            return false;
                        }
                    });
                    popupMenu.inflate(R.menu.playqueue_item_popup_menu);
                    popupMenu.show();
                }
            });
            return holder;
        }

        /**
         * Detaches from the queue and stops the worker thread; afterwards bindHolder schedules no
         * loads because backHandler is null.
         */
        public void release() {
            if (playQueue != null) {
                playQueue.removeObserver(this);
                playQueue = null;
            }
            handlerThread.quit();
            handlerThread = null;
            backHandler = null;
            mainHandler = null;
        }

        /**
         * Binds from the cache first; on a miss it loads the entity on the worker thread and
         * rebinds on the main thread, skipping either step if the holder has been reused for
         * another position in the meantime.
         */
        public void bindHolder(ItemViewHolder holder, int position) {
            if (!bindItem(holder, position)) {
                if (backHandler != null) {
                    backHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.getPosition() != position) {
                                return;
                            }

                            // Fields are copied to locals because release() may clear them from
                            // the main thread while this runs.
                            ArrayPlayQueue pq = playQueue;
                            Handler main = mainHandler;
                            if (pq == null || main == null) {
                                return;
                            }
                            pq.getItem(position); // fetch the item to load it into the cache
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    // playQueue is checked again since release() or
                                    // setPlayQueue(null) may have run before this post executes.
                                    if (playQueue == null || holder.getPosition() != position) {
                                        return;
                                    }
                                    if (!bindItem(holder, position)) {
                                        Log.e("ArrayPlayQueue", "bindVH failed pos=" + position);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        /**
         * Fills a row from cached data only and returns false when the entity is not cached yet;
         * title and artist are then set to null so a reused row does not show its previous item.
         */
        private boolean bindItem(final ItemViewHolder holder, int position) {

            boolean isCurrent = (playQueue.getCurrentPos() == position);
            // Image level 1 marks the current slot and level 0 every other row.
            holder.iconView.setImageLevel(isCurrent ? 1 : 0);

            String title = null;
            String artist = null;
            MediaEntity entity = playQueue.getCachedItem(position);
            if (entity != null) {
                MediaMetadataCompat mmc = entity.getMetadata();
                title = mmc.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                artist = mmc.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                if (TextUtils.isEmpty(artist)) {
                    // The unknown-artist string is looked up once and reused for every row with an
                    // empty artist.
                    if (artistPlaceholder == null) {
                        artistPlaceholder = context.getString(R.string.unknown_artist);
                    }
                    artist = artistPlaceholder;
                }
            }

            holder.titleView.setText(title);
            holder.artistView.setText(artist);

            return (entity != null);
        }

        /**
         * Moves the observer registration from the old queue to the new one, so the old queue
         * stops notifying this adapter, then redraws everything; setting the same queue again does
         * nothing.
         */
        public void setPlayQueue(ArrayPlayQueue pq) {
            if (playQueue != pq) {
                if (playQueue != null) {
                    playQueue.removeObserver(this);
                }
                playQueue = pq;
                if (playQueue != null) {
                    playQueue.addObserver(this);
                }
                notifyDataSetChanged();
            }
        }

        public ArrayPlayQueue getPlayQueue() {
            return playQueue;
        }

        @Override
        public int getItemCount() {
            // An adapter without a queue shows no rows.
            return (playQueue == null ? 0 : playQueue.size());
        }

        /**
         * Long ids are used directly as stable ids; any other id type falls back to its hashCode.
         */
        @Override
        public long getItemId(int pos) {

            if (playQueue == null) {
                throw new IllegalStateException("null playQueue");
            }

            Object entryId = playQueue.getItemId2(pos);
            if (entryId == null) {
                throw new IllegalStateException("null itemId");
            }

            if (entryId instanceof Long) {
                return (Long) entryId;
            }

            return entryId.hashCode();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }
    }


    /**
     * Holds the views of one queue row; onItemSelected tints the row and onItemClear restores it.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {


        protected final Drawable defaultBackground;
        protected final ImageView iconView;
        protected final ImageView menuButton;
        protected final TextView titleView;
        protected final TextView artistView;

        public ItemViewHolder(View view) {
            super(view);

            // The original background is kept so onItemClear can put it back after the tint
            // replaced it.
            this.defaultBackground = itemView.getBackground();
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.titleView = (TextView) view.findViewById(R.id.line1);
            this.artistView = (TextView) view.findViewById(R.id.text2);
            this.menuButton = (ImageView) view.findViewById(R.id.menu_button);
        }

        @Override
        public void onItemSelected() {
            // Tints with the theme's primary colour at 10% alpha; when the colour resolves to 0,
            // the fallback passed here, translucent black with alpha 32 of 255 is used instead.
            int themeColor = ThemeUtils.resolveThemeColor(itemView.getContext(), R.attr.colorPrimary, 0);
            int effectColor;
            if (0 == themeColor) {
                effectColor = Color.argb(32, 0, 0, 0);
            }
            else {
                effectColor = ColorUtils.withAlpha(themeColor, 0.1f);
            }
            itemView.setBackgroundColor(effectColor);
        }

        @Override
        public void onItemClear() {
            itemView.setBackground(defaultBackground);
        }
    }

}
