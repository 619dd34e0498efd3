package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow.OnDismissListener;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * DevicePicker is a widget which renders a device list for user selection.
 * The input device list is provided by one or more registered data sources,
 * whose devices are shown together in the destination picker UI.
 */
public class DevicePicker implements DeviceListContainer {
	/**
	 * Display-mode constants. The shown code never reads either one.
	 */
	private static final int SHOW_CUSTOM_DEVICES = 0;
	private static final int SHOW_ALL_DEVICES = 1;

	private static final String TAG = "DevicePicker";

	/**
	 * registered data sources
	 */
	private final List<DeviceDataSource> dataSources = new ArrayList<DeviceDataSource>();

	/**
	 * The internal data state variables:
	 * 0: data source is invalid, you cannot get device list
	 *    at this state. All data used by this object and its
	 *    data sources should be cleared.
	 * 1: data source is ready, you can get device list at
	 *    this state.
	 */
	private volatile int dataState = 0;
	
	/**
	 * The WPlay adapter which supplies the device list array.
	 */
	private final DeviceListArrayAdapter deviceListAdapter;

	/**
	 * listview actionListener
	 */
	private final AdapterView.OnItemClickListener actionListener;
	
	/**
	 * dismiss listener. to retrieve the 'dismiss' event from the dialog
	 */
	private final OnDismissListener dismissListener;

	/**
	 * Android application context
	 */
	private final Context context;
	
	/**
	 * View which is enabled only while devices are available.
	 */
	private final View view;

	/**
	 * Android view which acts as the anchor with respect to which the PopupWindow
	 * is positioned.
	 */
	private View anchorView;

	/**
	 * Dialog helper which wraps the devices list.
	 */
	private DialogUtil dialogUtil;

	/**
	 * Adapter count from the last onDeviceListChanged call. Comparing against it detects moves
	 * between an empty and a non-empty list.
	 */
	private int currentCount = 0;

	/**
	 * Listener to bubble up the device list and dialog events.
	 */
	private DeviceListListener listener;

	/**
	 * On connect, dataState becomes 1 and the adapter is set up. On disconnect, both are reset.
	 * Connect and disconnect failures are only logged and leave dataState as it was.
	 */
	private final WhisperLinkPlatformListener whisperLinkPlatformListener =
			new WhisperLinkPlatformListener() {
		@Override
		public void onDisconnected() {
			Log.debug(TAG, "onDisconnected");
			DevicePicker.this.onWhisperPlayDisconnected();
		}

		@Override
		public void onConnected() {
			Log.debug(TAG, "onConnected");
			DevicePicker.this.onWhisperPlayReady();
		}

		@Override
		public void onDisconnectFailed(int errorCode) {
			Log.debug(TAG, "onDisconnectFailed");
		}

		@Override
		public void onConnectFailed(int errorCode) {
			Log.debug(TAG, "onConnectFailed");
		}
	};

	private List<Device> initialDevices;

	private List<String> sids;

	/**
	 * Device picker list title of the dialog window.
	 */
	private String headerTitle;

	/**
	 * Device picker list subtitle of the dialog window.
	 */
	private String headerSubTitle;

    private boolean isMultiSelect = false;

    private View emptyView;

	public DevicePicker(Context context, View view) {
		Log.debug(TAG, "DevicePicker");
		this.context = context;
		this.view = view;
		dataState = 0;
		this.deviceListAdapter = new DeviceListArrayAdapter(context);
		this.deviceListAdapter.setContainer(this);
		actionListener = new ItemClickListener();
		dismissListener = new DismissListener();
		// A false result means the platform could not be bound, so dataState stays 0. It becomes 1
		// only when onConnected fires.
		boolean hasPlay = WhisperLinkPlatform.bind(context, whisperLinkPlatformListener);
		if (!hasPlay) {
			dataState = 0;
		}
		headerTitle = context.getResources().getString(Util.getResIdentifier(context, ResourceConstants.STRING, ResourceConstants.TITLE_TEXT));
		headerSubTitle = context.getResources().getString(Util.getResIdentifier(context, ResourceConstants.STRING, ResourceConstants.TITLE_DESCRIPTION));
	}

	/**
	 * Enables the view only while the device list is not empty.
	 */
	private void checkAndUpdateState() {
		Log.debug(TAG, "checkAndUpdateState");
		if (view != null) {
			view.setEnabled(deviceListAdapter.getCount() > 0);
		}
	}

	/**
	 * Sets up the adapter and shows the device dialog on the UI thread,
	 * unless the dialog is already showing.
	 */
	private void invokeDeviceDialog() {
		Log.debug(TAG, "invokeDeviceDialog");
		// This is a cheap check on the caller's thread that skips posting while a dialog is
		// visible.
		if (dialogUtil != null && dialogUtil.isShowing()) {
			return;
		}

		Util.runOnUIThread(new Runnable() {
			public void run() {
				// Checked again on the UI thread because another posted run may have shown a
				// dialog between the post and this run.
				if (dialogUtil != null && dialogUtil.isShowing()) {
					return;
				}

				// Must run before the adapter is handed to the dialog, so the current service ids,
				// data sources, listener and multi-select flag are applied.
				setupAdapter();

				// A new helper is created for every opening. The popup or dialog type is chosen
				// again each time.
				dialogUtil = DialogUtil.getInstance(context);

				dialogUtil.invokeDeviceDialog(
						context,
						anchorView,
						deviceListAdapter,
						actionListener,
						dismissListener,
						headerTitle,
						headerSubTitle,
						emptyView);

				Log.perf(TAG, "DevicePicker_ShowDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
			}
		});
	}

	private void onWhisperPlayDisconnected() {
		Log.debug(TAG, "onWhisperPlayDisconnected");
		dataState = 0;
		deviceListAdapter.tearDown();
	}

	/**
	 * Detected the user dismisses the destination
	 * picker dialog. Then notify the DeviceListListener
	 * about it.
	 */
	private void sendDismissEvent() {
		Log.debug(TAG, "sendDismissEvent");
		// Called for every dismissal, including one started by dismissDialog.
		deviceListAdapter.onDetachFromWindow();
		if (listener != null) {
			listener.onDeviceDialogClose(
					anchorView,
					deviceListAdapter.getSelection(),
					deviceListAdapter.getServiceIdSelection());
		}
	}

	private class DismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			Log.debug(TAG, "OnDismissListener.onDismiss");
			sendDismissEvent();
		}
		
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			Log.debug(TAG, "onItemClick:" + position + ";" + id);
			deviceListAdapter.handleOnClick(view);
		}
	}

	private void setupAdapter() {
		// The listener is detached while the data sources are removed and re-added, and set back
		// only after the rebuild.
		deviceListAdapter.setListener(null);
		deviceListAdapter.removeAllDataSource();
		deviceListAdapter.setServiceIds(sids);
		for (DeviceDataSource source : dataSources) {
			deviceListAdapter.addDataSource(source);
		}

		deviceListAdapter.setListener(listener);
		deviceListAdapter.setMultiSelect(isMultiSelect);
		// With no initial devices, or an empty list, the field is replaced by a fixed-size
		// one-element list holding the local device. Later openings reuse that list.
		if (initialDevices == null || initialDevices.isEmpty()) {
			initialDevices = Arrays.asList(WhisperLinkUtil.getLocalDevice(false));
		}
		deviceListAdapter.setInitialDevices(initialDevices);
	}
	
	public void onWhisperPlayReady() {
		Log.debug(TAG, "onWhisperPlayReady");
		dataState = 1;

		deviceListAdapter.setUp();
	}

	/**
	 * Hook up the lifecycle for android. This method must be called when the
	 * activity starts.
	 */
	synchronized public void onAttachedToWindow() {
		Log.debug(TAG, "onAttachedToWindow");
		// Binding is repeated on every attach. If it fails, state drops to 0 and the adapter is
		// not set up until onConnected.
		boolean hasPlay = WhisperLinkPlatform.bind(context, whisperLinkPlatformListener);
		if (!hasPlay) {
			dataState = 0;
		}

		if(dataState == 1) {
			deviceListAdapter.setUp();
		}
	}
	
	@Override
	public View getView() {
		return view;
	}
	
	/**
	 * Hook up the lifecycle for android. This method must be called when the
	 * activity ends. Perform cleanup operation.
	 */
	synchronized public void tearDown() {
		Log.debug(TAG, "tearDown");
		// The adapter is torn down and state cleared before unbinding, so nothing uses a
		// disconnected platform.
		deviceListAdapter.tearDown();
		dataState = 0;
		WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
	}

	@Override
	public void onDeviceListChanged() {
		checkAndUpdateState();
		// Availability events fire only when the list changes between empty and non-empty. For
		// example, 0 to 3 sends true, 3 to 5 sends nothing, and 5 to 0 sends false.
		int old = currentCount;
		int newCount = deviceListAdapter.getCount();
		currentCount = newCount;
		Log.debug(TAG, "onDeviceListChanged, old:" + old + "; new:" + newCount);
		
		// Any Throwable from the dialog or listener is logged here and goes no further.
		try {
			if (dialogUtil != null) {
				dialogUtil.updateUI();
			}
			if (listener == null) {
				return;
			}
			if (old == 0 && newCount > 0) {
				listener.onDeviceAvailabilityChanged(view, true);
			} else if (newCount == 0 && old > 0) {
				listener.onDeviceAvailabilityChanged(view, false);
			}
		} catch (Throwable t) {
			Log.warning(TAG, "error invoking DeviceListListener event", t);
		}
	}

	/**
	 * Register the data source to retrieve device list data.
	 */
	public void addDeviceDataSource(DeviceDataSource source) {
		// The source is also kept in this picker so that setupAdapter can re-add it whenever the
		// dialog opens.
		dataSources.add(source);
		deviceListAdapter.addDataSource(source);
	}
	
	/**
	 * Unregister all data source.
	 */
	public void removeAllDeviceDataSource() {
		dataSources.clear();
		deviceListAdapter.removeAllDataSource();
	}

	/**
	 * Handle a click event.
	 */
	public void onClick(View clickAnchor) {
	    // The anchor is stored first because the posted runnable reads it later.
	    this.anchorView = clickAnchor;
		invokeDeviceDialog();
	}
	
	/**
	 * Sets the listener which receives the device list and dialog events.
	 */
	public void setListener(DeviceListListener listener) {
		this.listener = listener;
		deviceListAdapter.setListener(listener);
	}

	public DeviceListListener getListener() {
		return listener;
	}

    public void setComparator(Comparator<Device> comparator) {
        deviceListAdapter.setComparator(comparator);
    }

    public void showLocalDevice(boolean show) {
        deviceListAdapter.showLocalDevice(show);
    }

    public void setInitialDevices(List<Device> initialDevices) {
        // Applied only when the dialog is next opened.
        this.initialDevices = initialDevices;
    }

    public final void setTransports(Set<String> transports) {
        deviceListAdapter.setTransports(transports);
    }

    public void setServiceIds(List<String> sids) {
        // Kept so that setupAdapter re-applies the ids on every opening.
        this.sids = sids;
        deviceListAdapter.setServiceIds(sids);
    }

	/**
	 * Set the device picker title.
	 * @param title
	 *
	 */
	public void setTitleText(String title) {
		headerTitle = title;
	}

	/**
	 * Set the device picker subtitle.
	 * @param subtitle
	 *
	 */
	public void setSubTitleText(String subtitle) {
		headerSubTitle = subtitle;
	}

	/**
	 * Set the capability to let the user select multiple items.
	 * @param canMultiselect
	 */
	public void setMultipleSelect(boolean canMultiselect) {
		// Takes effect at the next opening, through setupAdapter.
		this.isMultiSelect = canMultiselect;
	}

    /**
     * Set the maximum number of rows of the device list.
     * @param maxRows
     */
    public void setMaxRows(int maxRows) {
        deviceListAdapter.setMaxRows(maxRows);
    }

    public void setCustomFilter(DeviceListFilter filter) {
        deviceListAdapter.setCustomFilter(filter);
    }

	@Override
	public void dismissDialog() {
		Log.debug(TAG, "dismissDialog");
		if (dialogUtil != null) {
			dialogUtil.dismiss();
			// Cleared so the next click creates a new helper.
			dialogUtil = null;
		}
	}

}
