/*
 * Tests AdInsertAdapter wrapped around a plain Rows adapter. Ad placement is set through three
 * setters, and the adapter wraps 25 rows. Ad loading is driven by idling the main looper: one ad
 * loads at once and the second after the clock is advanced 10 seconds. The test then checks the
 * combined count, the ids and view types, that an ad row's holder holds an AdView, and that the
 * total follows the wrapped count as it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdInsertAdapterTest {
    /** A plain list of count rows whose ids are their positions. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Left mutable and not final, so the test can shrink the list without any notify call and
         * see the wrapper follow the new count.
         */
        int count;

        Rows(int count) {
            this.count = count;
            // Stable ids let the wrapper's getItemId report row ids, which here equal the row
            // positions.
            setHasStableIds(true);
        }

        public int getItemCount() {
            return count;
        }

        public long getItemId(int position) {
            return position;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void adsLoadOneByOneAndSitBetweenTheRowsUpToTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        AdInsertAdapter adapter = new AdInsertAdapter(context, "test-unit");
        adapter.setAdTypeBase(100);
        adapter.removeAdAtPosition(3);   // the first ad before row 3
        adapter.addAdAtPosition(10);     // then one every 10 rows
        adapter.setAdPlacementStep(2);   // two ads at most
        Rows rows = new Rows(25);
        adapter.setWrappedAdapter(rows);

        // The first idle loads only the first ad, giving 25 + 1 = 26; advancing 10 seconds loads
        // the second, giving 27.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(27, adapter.getItemCount());

        // rows 0-2, ad 0, rows 3-12, ad 1, rows 13-24
        assertEquals(2, adapter.getItemId(2));
        // Ad ids count down from Long.MAX_VALUE, so ad 0 gets MAX_VALUE and ad 1 gets MAX_VALUE -
        // 1, well clear of the small row ids.
        assertEquals(Long.MAX_VALUE, adapter.getItemId(3));
        assertEquals(3, adapter.getItemId(4));
        assertEquals(12, adapter.getItemId(13));
        assertEquals(Long.MAX_VALUE - 1, adapter.getItemId(14));
        // The second ad's view type is 102, above the base of 100 set earlier.
        assertEquals(101 + 1, adapter.getItemViewType(14));
        // Position 26 is the last of 25 rows + 2 ads = 27 items and holds row 24.
        assertEquals(24, adapter.getItemId(26));

        // an ad row holds its banner
        FrameLayout parent = new FrameLayout(context);
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public wrappers, so this
        // goes through the adapter's normal create and bind path.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        adapter.bindViewHolder(holder, 3);
        assertEquals(AdView.class, ((ViewGroup) holder.itemView).getChildAt(0).getClass());

        // a short list has room for the first ad only; an empty one shows none
        rows.count = 8;
        // With 8 rows only the ad before row 3 fits, since the next would follow row 12: 8 + 1 = 9
        // items, and position 8 holds row 7.
        assertEquals(9, adapter.getItemCount());
        assertEquals(7, adapter.getItemId(8));
        rows.count = 0;
        // With no rows the wrapper shows no ad either.
        assertEquals(0, adapter.getItemCount());
    }
}
