/*
 * Shows the feature list and keeps it current. Loading runs on a private HandlerThread:
 * loadRunnable asks the host activity for a stream and parses it with FeatureFetcher. The result
 * goes through FeatureFilter and then the host's applyFilter, and is posted to the main thread
 * into the adapter. onCreate must build the handlers before onActivityCreated posts the first
 * load. A receiver for package adds and removals reloads through scheduleRefresh, and onDestroy
 * unregisters it and stops the thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class FeaturesFragment extends Fragment implements FeaturesAdapter.OnFeatureClickListener
{
	/**
	 * The hosting activity supplies the data stream, an extra filter and optional click handling.
	 * Without it nothing loads, and type 1 clicks fall back to the store link.
	 */
	public interface FeaturesHost
	{
		InputStream getFeatureStream();
		/**
		 * The returned list replaces the filtered one. loadRunnable always passes false for
		 * alwaysFetch.
		 */
		ArrayList<StoreProduct> applyFilter(ArrayList<StoreProduct> features, boolean alwaysFetch);
		/**
		 * Returning true means the host handled the click, so the fragment skips its default
		 * action.
		 */
		boolean handleFeatureClick(StoreProduct product);
	}

	private BroadcastReceiver packageReceiver = null;
	/**
	 * Runs loadRunnable away from the main thread. It is created in onCreate and quit in
	 * onDestroy.
	 */
	private HandlerThread workerThread = null;
	private Handler workerHandler = null;
    /**
     * Bound to the main looper because onCreate creates it on the main thread. It carries results
     * back to the adapter.
     */
    private Handler mainHandler = null;
    private RecyclerView recyclerView = null;
    private FeaturesAdapter adapter = null;

	public FeaturesFragment() {
		workerThread = null;
		workerHandler = null;
		mainHandler = null;

		packageReceiver = null;
	}

	/**
	 * Runs on the worker thread. If the fragment is detached, the run ends silently. A missing
	 * stream or a parse failure leaves the shown list unchanged.
	 */
	Runnable loadRunnable = new Runnable() {
		  public void run() {
		      Activity activity = getActivity();
		      if (activity != null) {
			      Context context = activity.getApplicationContext();
	
					boolean alwaysFetch = false;

				ArrayList<StoreProduct> features = null;
	
				InputStream has_stream = null;

			    if (features == null && activity instanceof FeaturesHost) {

			    	has_stream = ((FeaturesHost)activity).getFeatureStream();

			    	if (has_stream != null) {
					    features = FeatureFetcher.parseFeatures(has_stream);
			    	}
			    }
	
				if (features != null) {
					// Called on the worker thread, so both filters, including the host's
					// applyFilter, run off the main thread.
					applyFeatures(context, features, alwaysFetch);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    workerThread = new HandlerThread("FeaturesFragment");
		workerThread.start();

		workerHandler = new Handler(workerThread.getLooper());
		// A Handler built with no arguments binds to the calling thread's looper, which here is
		// the main thread.
		mainHandler = new Handler();
	}

	private void applyFeatures(Context context, ArrayList<StoreProduct> features, boolean alwaysFetch) {
		features = FeatureFilter.filterFeatures(context, features);

		Activity activity = getActivity();

		if (activity != null && activity instanceof FeaturesHost) {
			features = ((FeaturesHost)activity).applyFilter(features, alwaysFetch);
		}

		final ArrayList<StoreProduct> result = features;
		// The adapter is touched only on the main thread. If the view has no adapter yet, the
		// result is dropped.
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
	    	  if (adapter != null) {
				adapter.setItems(result);
	    	  }
		    }
		});
	}

	/**
	 * Debounces reloads: a pending load is removed before the new one is posted 200 ms later, so a
	 * burst of package broadcasts causes one load 200 ms after the last. Nothing happens before
	 * the view has created the adapter.
	 */
	public void scheduleRefresh() {
		if (workerHandler != null && adapter != null) {
			workerHandler.removeCallbacks(loadRunnable);
			workerHandler.postDelayed(loadRunnable, 200);
		}
	}

	@Override
	public void onFeatureClick(StoreProduct product) {
	    Activity activity = getActivity();
	    if (activity != null) {
	    	// Purchased products only get a centered toast, with no navigation.
	    	if (product.mPurchased) {
				Toast msg = Toast.makeText(activity, R.string.already_installed, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, 0, 0);
				msg.show();
	        } else {
	        	if (!(activity instanceof FeaturesHost) || !((FeaturesHost)activity).handleFeatureClick(product)) {
					if (product.mType == 1) {
						Uri uri = null;
						if (product.mGaCampaignUrls != null && product.mGaCampaignUrls.size() > 0) {
							uri = Uri.parse(product.mGaCampaignUrls.get(0));
						} else if (product.mPackageName != null) {
							uri = Uri.parse(String.format("market://details?id=%s", product.mPackageName));
						}
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Clears the launched store screen from this task when the task is
							// reset.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							intent.setData(uri);

							// startActivity throws when no app handles the URI, so the error is
							// caught and logged.
							try {
								activity.startActivity(intent);
							} catch (Exception e) {
								Log.e("FeaturesFragment", "error launching Play Store", e);
							}
						}
					}
	        	}
	        }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_features, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// The receiver is registered on the application context, and onDestroy unregisters it from
		// that same context.
		final Context context = activity.getApplicationContext();

		// The first load is posted here, which relies on onCreate having already built
		// workerHandler.
		workerHandler.post(loadRunnable);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter matches only if it declares that
		// scheme.
		filter.addDataScheme("package");
		packageReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	scheduleRefresh();
		    }
		};
		context.registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    recyclerView = (RecyclerView) view.findViewById(R.id.list);
	    final Context context = recyclerView.getContext().getApplicationContext();

		recyclerView.addItemDecoration(new GridSpacingDecoration(context, context.getResources().getDimensionPixelSize(R.dimen.horizontal_item_spacing)));
		recyclerView.setHasFixedSize(false);

		// use a linear layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

	    // The adapter exists only from here on, and scheduleRefresh and result delivery check for
	    // it.
	    adapter = new FeaturesAdapter(this);
	    recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		// Unregisters only while an activity is still attached.
		if (activity != null && packageReceiver != null) {
	    	Context context = activity.getApplicationContext();
			context.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		// Drops pending loads before quitting the thread so none start against a destroyed
		// fragment.
		workerHandler.removeCallbacksAndMessages(null);
		workerThread.quit();
		super.onDestroy();
	}
}
