/*
 * Wraps another RecyclerView adapter and places banner AdViews among its rows. An AdPager decides
 * where the ads go and how many may exist. setWrappedAdapter resets state and starts loading. Each
 * successful load appends its view to loadedAds and schedules the next one on a main-looper
 * Handler until the placer's limit is reached, and failures retry with growing delays. Every
 * position-based call asks the placer whether the position holds an ad, and otherwise maps it back
 * to a wrapped-adapter position; any change in the wrapped adapter refreshes the whole list.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * An adapter wrapper for inserting AdMob ads.
 */
public class AdInsertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Adapter whose rows are shown between the ads; while it is null, getItemCount reports zero.
	 */
	private RecyclerView.Adapter wrappedAdapter = null;
	/**
	 * Ad units are picked by load index, and a load past the end of the list falls back to the
	 * first unit.
	 */
	private LinkedList<AdUnitEntry> adUnits = null;
	private Context context = null;

	/**
	 * View types from adTypeBase + 1 upward are reserved for ads, so the wrapped adapter's view
	 * types must stay below that value or its rows would be handled as ads.
	 */
	private int adTypeBase;
	/**
	 * Consecutive failed loads; reset after a success and when a new wrapped adapter is set.
	 */
	private int retryCount;
	/**
	 * Loaded ad views in load order; the placer maps an index here to a list position. It is also
	 * the monitor guarding this list and retryCount.
	 */
	private ArrayList<View> loadedAds = new ArrayList<>();
	private AdPager adPlacer = new AdPager();
	/**
	 * Created on the first scheduleLoad, so delayed loads run on the context's main thread.
	 */
	private Handler loadHandler = null;

	public static class AdUnitEntry {

		private String adUnitId;
		private AdSize adSize;

		public AdUnitEntry(String adUnitId, AdSize adSize) {
			this.adUnitId = adUnitId;
			this.adSize = adSize;
		}

		public String getAdUnitId() {
			return adUnitId;
		}

		public AdSize getAdSize() {
			return adSize;
		}

	}

	/**
	 * Lowest ad view type; ad n gets this value plus n, so each ad has its own type and its own
	 * view holder.
	 */
	private int getAdViewType() {
		return adTypeBase + 1;
	}

	/**
	 * Each change in the wrapped adapter refreshes the whole list instead of translating the range
	 * through the ad placement, because ads shift the positions that follow them.
	 */
	private RecyclerView.AdapterDataObserver wrappedObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			AdInsertAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			AdInsertAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			AdInsertAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			AdInsertAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			AdInsertAdapter.this.notifyDataSetChanged();
		}
	};

	public AdInsertAdapter(Context context, String adUnitId) {
		this.context = context;
		adUnits = new LinkedList<>();
		adUnits.add(new AdUnitEntry(adUnitId, AdSize.SMART_BANNER));
	}

	/**
	 * Loads one ad for the next slot. The success listener appends the view and schedules the
	 * following load, so ads load one after another until loadedAds holds as many views as the
	 * placer's limit.
	 */
	private void loadNextAd() {
		AdUnitEntry adUnit;
		synchronized (loadedAds) {
			int adsCount = loadedAds.size();
			if (adsCount >= adPlacer.getLimit()) return;
			// With only the unit added by the constructor, the first load (adsCount 0) takes index
			// 0 and every later load falls back to getFirst.
			if (adsCount < adUnits.size()) {
				adUnit = adUnits.get(adsCount);
			} else {
				adUnit = adUnits.getFirst();
			}
		}

		AdSize adSize = adUnit.getAdSize();

		final AdView adView = new AdView(context);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adUnit.getAdUnitId());
		adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		adView.setAdListener(new AdListener() {

			// The ad has been loaded
			@Override
			public void onAdLoaded() {
				Log.d("AdmobAdapterWrapper", "onAdLoaded");
				synchronized (loadedAds) {
					retryCount = 0;
					loadedAds.add(adView);
					// Chains the next load two seconds later; loadNextAd ends the chain at the
					// limit.
					scheduleLoad(2000);
					// Counts and positions depend on loadedAds.size(), so the whole list is
					// refreshed.
					notifyDataSetChanged();
				}
			}

			// The ad failed to load; retry a limited number of times
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("AdmobAdapterWrapper", "onAdFailedToLoad errorCode=" + errorCode);
				// Detaches the listener so this failed view reports nothing more; a retry builds a
				// new AdView.
				adView.setAdListener(null);
				synchronized (loadedAds) {
					// Post-increment: the first failure sets retryCount to 1 and retries after
					// 2000 ms, the second sets 2 and retries after 4000 ms. The third finds 2 < 2
					// false and schedules nothing until a success or a new wrapped adapter resets
					// the count.
					if (retryCount++ < 2) {
						scheduleLoad(retryCount * 2000);
					}
				}
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Takes no lock itself; its callers hold loadedAds when they call it.
	 */
	private int toWrappedPosition(int position) {
		return adPlacer.getOriginalPosition(position, loadedAds.size(), wrappedAdapter.getItemCount());
	}

	private void scheduleLoad(int delay) {
		if (loadHandler == null) loadHandler = new Handler(context.getMainLooper());
		loadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNextAd();
			}
		}, delay);
	}

	public void setAdTypeBase(int adTypeBase) {
		this.adTypeBase = adTypeBase;
	}

	public void setWrappedAdapter(RecyclerView.Adapter adapter) {
		if (wrappedAdapter != null) {
			wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
		}
		// Drops pending loads from the previous adapter; a null token removes every callback and
		// message on this handler.
		if (loadHandler != null) loadHandler.removeCallbacksAndMessages(null);
		loadedAds.clear();
		retryCount = 0;

		wrappedAdapter = adapter;

		if (wrappedAdapter != null) {
			wrappedAdapter.registerAdapterDataObserver(wrappedObserver);
			// RecyclerView rejects a change of stable-id mode while observers are registered, so
			// the wrapped adapter should be set before this adapter is attached.
			setHasStableIds(wrappedAdapter.hasStableIds());
			loadNextAd();
		}
	}

	public void addAdAtPosition(int position) {
		adPlacer.setInterval(position);
	}

	public void removeAdAtPosition(int position) {
		adPlacer.setOffset(position);
	}

	public void setAdPlacementStep(int step) {
		adPlacer.setLimit(step);
	}

	@Override
	public int getItemCount() {
		if (wrappedAdapter == null) return 0;

		synchronized (loadedAds) {
			int adCount = adPlacer.countAds(loadedAds.size(), wrappedAdapter.getItemCount());
			int count = 0;
			// An empty wrapped list shows no ads, even if some are loaded.
			if (wrappedAdapter.getItemCount() > 0)
				count = wrappedAdapter.getItemCount() + adCount;

			return count;
		}
	}

	@Override
	public long getItemId(int position) {
		long id;
		synchronized (loadedAds) {
			if (adPlacer.isAdPosition(position, loadedAds.size())) {
				id = adPlacer.getAdIndex(position);
				// Ad ids count down from Long.MAX_VALUE: ad 0 gets Long.MAX_VALUE and ad 1 gets
				// Long.MAX_VALUE - 1.
				return Long.MAX_VALUE - id;
			} else {
				return wrappedAdapter.getItemId(toWrappedPosition(position));
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		synchronized (loadedAds) {
			if (adPlacer.isAdPosition(position, loadedAds.size())) {
				return getAdViewType() + adPlacer.getAdIndex(position);
			} else {
				return wrappedAdapter.getItemViewType(toWrappedPosition(position));
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		synchronized (loadedAds) {
			// Ad holders are recognised by the view type that getItemViewType assigned from the
			// placer.
			if (holder.getItemViewType() >= getAdViewType()) {
				View ad = loadedAds.get(adPlacer.getAdIndex(position));

				final ViewGroup adAsParent = (ViewGroup) holder.itemView;
				int childCount = adAsParent.getChildCount();
				// Rebinding the ad a container already shows changes nothing; otherwise the
				// container is emptied and the ad is moved in.
				if (childCount == 0 || adAsParent.getChildAt(0) != ad) {
					if (childCount > 0) {
						adAsParent.removeAllViews();
					}
					// A view can have only one parent, so the ad leaves its previous container
					// before addView.
					if (ad.getParent() != null)
						((ViewGroup) ad.getParent()).removeView(ad);
					adAsParent.addView(ad);
				}
			} else {
				wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType >= getAdViewType()) {
			// Every ad type gets an ad_container view, whose root must be a ViewGroup because
			// onBindViewHolder casts itemView to one.
			View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_container, parent, false);
			AdContainerViewHolder adHolder = new AdContainerViewHolder(container);
			return adHolder;
		} else {
			return wrappedAdapter.onCreateViewHolder(parent, viewType);
		}
	}

	public static class AdContainerViewHolder extends RecyclerView.ViewHolder {

		public AdContainerViewHolder(View itemView) {
			super(itemView);
		}

	}

}
