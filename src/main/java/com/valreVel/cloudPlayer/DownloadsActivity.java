/*
 * Shows the download task list held by DownloadService and lets the user act on it. The activity
 * adds a DownloadsFragment on first creation and maps its menu actions to bulk DownloadService
 * calls. The fragment loads the current tasks into a DownloadsAdapter, registers itself as a
 * service TaskListener so additions, moves and removals reach the adapter, and opens a play queue
 * of completed downloads when one is clicked. Each DownloadViewHolder subscribes to the progress
 * of the task it shows and redraws its status row. Swipe removes a task and drag reorders it, with
 * custom drawing behind the swiped row and over the gap it leaves.
 */
package com.valreVel.cloudPlayer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;
import com.valreVel.providers.NGPodcastStore;
import com.zendesk.sdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BaseViewHolder;
import unnamed.ItemTouchCallback;
import unnamed.ObjectListAdapter;
import unnamed.StringUtils2;
import unnamed.ThemeUtils;

public class DownloadsActivity extends BaseActivity {

    /**
     * Adapter over DownloadService.DownloadTask items; stable ids let RecyclerView keep row
     * identity across the add, move and remove calls made by the fragment.
     */
    static class DownloadsAdapter extends ObjectListAdapter {
        private OnItemClickListener listener = null;

        public DownloadsAdapter(OnItemClickListener listener) {
            this.listener = listener;
            setHasStableIds(true);
        }

        /**
         * Click listeners read viewHolder.item at click time rather than capturing a task, so they
         * stay correct after the holder is rebound to another task.
         */
        public DownloadViewHolder createDownloadViewHolder(ViewGroup parent, int viewType) {
            final DownloadViewHolder viewHolder = new DownloadViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(viewHolder.item);
                }
                }
            });
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel button is hidden once a task is done, stopped or failed, so this
                    // only fires for a task still in progress.
                    viewHolder.item.cancel();
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button is shown only for stopped or failed tasks, and asks the task to
                    // retry.
                    viewHolder.item.retry();
                }
            });
            return viewHolder;
        }

        /**
         * Clearing the item unregisters the holder from its old task, so a recycled row stops
         * receiving that task's progress callbacks; swiped is reset so the removal decoration does
         * not treat a reused row as swiped.
         */
        public void recycleViewHolder(DownloadViewHolder viewHolder) {
            super.onViewRecycled(viewHolder);
            viewHolder.swiped = false;
            viewHolder.setItem(null);
        }

        /**
         * setItem must run before the update calls, since both return early while item is null.
         */
        public void bindItem(DownloadViewHolder viewHolder, int position) {
            DownloadService.DownloadTask item = (DownloadService.DownloadTask) getItem(position);
            viewHolder.setItem(item);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.updateStatusViews();
            viewHolder.updateProgress();
        }

        @Override
        public long getItemId(int position) {
            // Derived from the task key's hash, so the same task keeps the same id wherever it
            // moves in the list.
            return ((DownloadService.DownloadTask)getItem(position)).getKey().hashCode();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DownloadViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDownloadViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleViewHolder((DownloadViewHolder) holder);
        }

        public interface OnItemClickListener {
            void onItemClick(DownloadService.DownloadTask item);
        }

        /**
         * Row view that listens to its bound task; state and progress callbacks redraw the
         * matching views.
         */
        public static class DownloadViewHolder extends BaseViewHolder implements DownloadService.TaskProgressListener {
            protected final TextView titleView;
            protected final TextView subtitleView;
            protected final ImageView statusIcon;
            protected final ImageButton cancelButton;
            protected final ImageButton deleteButton;
            protected final ProgressBar progressBar;
            private DownloadService.DownloadTask item;
            private boolean swiped;

            public DownloadViewHolder(final View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.line1);
                subtitleView = (TextView) itemView.findViewById(R.id.line2);
                statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
                cancelButton = (ImageButton) itemView.findViewById(R.id.cancel_button);
                deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
                progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);

                // Tints the three icon views with one color via SRC_IN, so each icon's shape is
                // kept and its pixels take the tint.
                int tintColor = android.support.v4.content.ContextCompat.getColor(itemView.getContext(), com.valreVel.cloudPlayer.R.color.download_icon_tint);
                for (ImageView v : new ImageView[] {statusIcon, cancelButton, deleteButton}) {
                    v.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }

            /**
             * Moves the listener registration from the old task to the new one; rebinding the same
             * task does nothing, so the holder is never added twice to one task, and passing null
             * only detaches.
             */
            protected void setItem(DownloadService.DownloadTask item) {
                if(this.item != item) {
                    if(this.item != null) {
                        this.item.removeListener(this);
                    }
                    this.item = item;
                    if(this.item != null) {
                        this.item.addListener(this);
                    }
                }
            }

            @Override
            public void onStateChanged() {
                updateStatusViews();
            }

            @Override
            public void onProgressChanged() {
                updateProgress();
            }

            /**
             * Sets visibility from the task's four state flags: the status icon only when done,
             * the progress bar only when paused, cancel unless done, stopped or failed, and the
             * retry button only when stopped or failed.
             */
            public void updateStatusViews() {
                if (item == null) {
                    return;
                }
                boolean paused = item.isPaused();
                boolean done = item.isDone();
                boolean stopped = item.isStopped();
                boolean failed = item.isFailed();
                statusIcon.setVisibility(done ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(paused ? View.VISIBLE : View.GONE);
                cancelButton.setVisibility(done || stopped || failed ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(stopped || failed ? View.VISIBLE : View.GONE);
                if (failed) {
                    // A failed task shows its error message in the download_failed string, colored
                    // red over its whole length.
                    SpannableString errorString = new SpannableString(itemView.getContext().getString(R.string.download_failed, item.getError().getMessage()));
                    errorString.setSpan(new ForegroundColorSpan(Color.RED), 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subtitleView.setText(errorString);
                } else {
                    CharSequence line2 = item.getSubtitle();
                    // When a size string is available the subtitle becomes "size · subtitle": for
                    // "1.2 MB", sizeLength is 7, the accent color spans 0 to 6 (the size text) and
                    // bold spans 7 to 8, which is the middle dot after the space.
                    String sizeText = StringUtils2.formatBytes(item.getSize());
                    if (sizeText != null) {
                        int sizeLength = sizeText.length() + 1;
                        int color = ThemeUtils.resolveThemeColor(itemView.getContext(), R.attr.colorAccent, Color.BLACK);
                        SpannableString line2Span = new SpannableString(String.format("%s \u00b7 %s", sizeText, line2));
                        line2Span.setSpan(new ForegroundColorSpan(color), 0, sizeLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        line2Span.setSpan(new StyleSpan(Typeface.BOLD), sizeLength, sizeLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        line2 = line2Span;
                    }
                    subtitleView.setText(line2);
                }
                // Only finished downloads can be clicked, so onItemClick is reached only for tasks
                // that are done.
                itemView.setClickable(done);
            }

            /**
             * Zero progress switches the bar to indeterminate; otherwise the fraction is scaled to
             * the bar's max, e.g. max 100 and progress 0.37 give 37. The scaled value is set only
             * while the task reports paused, and 0 otherwise.
             */
            public void updateProgress() {
                if (item == null) {
                    return;
                }
                float progress = item.getProgress();
                progressBar.setIndeterminate(progress == 0);
                progressBar.setProgress(item.isPaused() ? (int) (progressBar.getMax() * progress) : 0);
            }
        }
    }

    public int getTitleResId() {
        return R.string.downloads;
    }

    @Override
    protected int getLayoutId() {
        return com.valreVel.cloudPlayer.R.layout.activity_downloads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding here only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.contents, new DownloadsFragment(), "DownloadsFragment");
            t.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.valreVel.cloudPlayer.R.menu.menu_downloads, menu);

        // Returns the superclass result, so showing the menu is left to BaseActivity's decision.
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context ctx = getApplicationContext();
        switch (item.getItemId()){
        // Bulk actions go straight to DownloadService; the list updates through the fragment's
        // TaskListener callbacks rather than here.
        case R.id.action_clear_completed_downloads:
            DownloadService.removeTasksMatching(DownloadService.completedFilter);
            return true;

        case R.id.action_retry_failed_downloads:
            DownloadService.retryFailedTasks(ctx);
            return true;

        case R.id.action_cancel_all_downloads:
            DownloadService.cancelAll();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bridges DownloadService and the RecyclerView: service events edit the adapter, and adapter
     * clicks open playback.
     */
    public static class DownloadsFragment extends BaseFragment
            implements DownloadService.TaskListener, DownloadsAdapter.OnItemClickListener {
        private RecyclerView recyclerView = null;
        private DownloadsAdapter adapter = null;

        @Override
        public void onAdded(DownloadService.DownloadTask task) {
            adapter.addItem(task);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.moveItem(fromPosition, toPosition);
        }

        @Override
        public void onRemoved(DownloadService.DownloadTask task) {
            adapter.removeItem(task);
        }

        /**
         * Builds a queue of every completed download in service order and starts it at the clicked
         * one.
         */
        @Override
        public void onItemClick(DownloadService.DownloadTask selected) {
            BaseActivity activity = (BaseActivity) getActivity();
            if(activity == null) {
                return;
            }
            ArrayPlayQueue queue = new ArrayPlayQueue();
            int startPos = 0;
            // Type 1 tasks are queued as podcast entries, type 2 as media entries, and any other
            // type is skipped with continue, so it never sets startPos.
            for(DownloadService.DownloadTask item : DownloadService.filterTasks(DownloadService.completedFilter)) {
                List<Long> entryList = Arrays.asList(item.entryId);
                switch (item.getType()) {
                case 1:
                    queue.appendItems(entryList, NGPodcastStore.Domain.class);
                    break;
                case 2:
                    queue.appendItems(entryList, NGMediaStore.Domain.class);
                    break;
                default:
                    continue;
                }
                // After appending the selected task, startPos takes the queue's last index; e.g.
                // if each append adds one entry and completed tasks are A (type 2), B (type 3), C
                // (type 1), clicking C gives startPos 1. If the selected task is not in the list,
                // playback starts at 0.
                if(item == selected) {
                    startPos = queue.size() - 1;
                }
            }
            queue.setCurrentPos(startPos);
            activity.openQueue(queue, true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_recycler, container, false /* attachToRoot */);
            recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

            return rootView;
        }

        /**
         * The service listener is removed first so no callback reaches the adapter after the
         * RecyclerView is released below.
         */
        @Override
        public void onDestroyView() {
            DownloadService.removeListener(this);
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
            recyclerView = null;

            super.onDestroyView();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Uses the application context for the layout manager so it holds no reference to the
            // activity.
            Context ctx = recyclerView.getContext().getApplicationContext();
            recyclerView.setHasFixedSize(true);

            adapter = new DownloadsAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

            // Items are loaded before the adapter is attached and the service listener is added
            // last, at the end of this method, so callbacks only arrive once the adapter holds the
            // current tasks.
            adapter.setItems(DownloadService.getTasks());
            recyclerView.setAdapter(adapter);

            // Rows can be dragged up or down to reorder and swiped either way to delete.
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
                private Drawable icon;
                private Drawable background;
                private int iconMargin;

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // Skips holders whose row is no longer in the adapter, such as one already
                    // being removed.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    View itemView = viewHolder.itemView;

                    // The red background, delete icon and margin are created on first draw and
                    // reused, since a context is only available from the item view.
                    if (background == null) {
                        background = new ColorDrawable(Color.RED);
                    }
                    if(icon == null) {
                        Context ctx = itemView.getContext();
                        icon = android.support.v4.content.ContextCompat.getDrawable(ctx, R.drawable.ic_delete_white_24dp);
                        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        iconMargin = ctx.getResources().getDimensionPixelSize(com.valreVel.cloudPlayer.R.dimen.download_swipe_icon_margin);
                    }

                    int backLeft = 0, backRight = 0, backTop = itemView.getTop(), backBottom = itemView.getBottom();
                    int iconLeft = 0, iconRight = 0;
                    int iconSize = icon.getIntrinsicWidth();

                    // A left swipe (negative dX) fills from the row's right edge back by the swipe
                    // distance with the icon pinned near the right; e.g. right 1080 and dX -200
                    // give a background from 880 to 1080. A right swipe fills from 0 to dX with
                    // the icon near the left.
                    if (dX < 0) {
                        backLeft = itemView.getRight() + (int) dX;
                        backRight = itemView.getRight();

                        iconRight = itemView.getRight() - iconMargin;
                        iconLeft = iconRight - iconSize;
                    } else {
                        backLeft = 0;
                        backRight = (int) dX;

                        iconLeft = backLeft + iconMargin;
                        iconRight = iconLeft + iconSize;
                    }

                    background.setBounds(backLeft, backTop, backRight, backBottom);
                    background.draw(c);

                    // Centers the icon vertically; a row from 300 to 420 with a 72 pixel icon
                    // gives iconTop 300 + (120 - 72) / 2 = 324.
                    int iconTop = itemView.getTop() + (itemView.getBottom() - itemView.getTop() - iconSize) / 2;
                    int iconBottom = iconTop + iconSize;

                    icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                    icon.draw(c);

                    // The background and icon are drawn before the superclass moves the row, so
                    // the row slides over them.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Only the service's task order is changed here; onMoved above is the
                    // fragment's path for moving adapter items.
                    DownloadService.moveTask(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                    ((DownloadsAdapter.DownloadViewHolder)viewHolder).swiped = true;
                    // The swiped flag is set before the removal so the item decoration can tell
                    // this removal came from a swipe.
                    DownloadService.removeTask(((DownloadsAdapter.DownloadViewHolder)viewHolder).item);
                }
            });
            helper.attachToRecyclerView(recyclerView);
            // Fills the gap left by a swiped-away item with a fading background while the remove animation runs
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private Drawable background = new ColorDrawable(Color.RED);
                private Long animationStartTime = null;

                @Override
                public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
                    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                    if (itemAnimator == null || !itemAnimator.isRunning()) {
                        animationStartTime = null;
                        return;
                    }
                    float opacity = 1;
                    if(animationStartTime == null) {
                        // On the first running frame, the first pending removal decides whether to
                        // draw at all; removals not caused by a swipe are left alone.
                        DownloadsAdapter.DownloadViewHolder vh = (DownloadsAdapter.DownloadViewHolder)findFirstPendingRemoval(itemAnimator);
                        if(vh == null || !vh.swiped) {
                            return;
                        }
                        Log.d("WTF", "weeee!");
                        animationStartTime = System.currentTimeMillis();
                    } else {
                        // Opacity falls linearly over the animator's remove duration and stays at
                        // 0 after; e.g. with a 120 ms duration, 60 ms elapsed gives 0.5, so alpha
                        // 127.
                        opacity = 1 - Math.min((System.currentTimeMillis() - animationStartTime) / (float)itemAnimator.getRemoveDuration(), 1.0f);
                    }
                    View above = null;
                    View below = null;
                    int l,t,r,b;
                    int childCount = recyclerView.getLayoutManager().getChildCount();
                    // Rows sliding up after the removed one have negative translation and rows
                    // sliding down have positive; the last upward row and first downward row bound
                    // the gap.
                    for(int i=0; i<childCount; i++) {
                        View view = recyclerView.getLayoutManager().getChildAt(i);
                        if(view.getTranslationY() < 0) {
                            above = view;
                        } else if(view.getTranslationY() > 0 && below == null) {
                            below = view;
                        }
                    }
                    // With only one side moving, the gap runs between that row's laid-out edge and
                    // its translated edge; with neither, the rectangle has zero height.
                    if(above == null || below == null) {
                        if(above != null) {
                            b = above.getBottom();
                            t = b + (int)above.getTranslationY();
                        } else if (below != null) {
                            t = below.getTop();
                            b = below.getTop() + (int)below.getTranslationY();
                        } else {
                            t = 0;
                            b = 0;
                        }
                    } else {
                        // With both sides moving, the gap lies between the translated bottom of
                        // the row above and the translated top of the row below.
                        t = above.getBottom() + (int)above.getTranslationY();
                        b = below.getTop() + (int)below.getTranslationY();
                    }
                    l = 0;
                    r = recyclerView.getWidth();

                    background.setBounds(l, t, r, b);
                    background.setAlpha((int)(opacity * 255.0f));
                    background.draw(canvas);

                    super.onDraw(canvas, recyclerView, state);
                }
            });

            DownloadService.addListener(this);
        }
    }

    /**
     * Reads DefaultItemAnimator's private pending-removal list by reflection and returns its first
     * holder; an empty list, a different animator class or any reflection failure yields null,
     * which the decoration treats as nothing to draw.
     */
    private static RecyclerView.ViewHolder findFirstPendingRemoval(RecyclerView.ItemAnimator itemAnimator) {
        try {
            Field field = DefaultItemAnimator.class.getDeclaredField("mPendingRemovals");
            field.setAccessible(true);
            ArrayList<RecyclerView.ViewHolder> objects = (ArrayList<RecyclerView.ViewHolder>)field.get(itemAnimator);
            return objects == null || objects.size() <= 0 ? null : (RecyclerView.ViewHolder)objects.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
