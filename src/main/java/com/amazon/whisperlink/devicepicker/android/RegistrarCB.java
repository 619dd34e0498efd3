package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;

import unnamed.TProcessor;

/**
 *
 * It encapsulates a callback object, which will be passed to WP Link to receive
 * remote method callback. "serviceAdded" and "serviceRemoved" will be the callback
 * methods invoked, when the requested service comes and goes respectively. The
 * data will then be passed to the DefaultDeviceDataSource.
 *
 */
public class RegistrarCB extends DefaultCallback implements RegistrarCb.Iface {

	private static final String TAG = "RegistrarCB";
	private DefaultDeviceDataSource defaultDataSource;
	/**
	 * Every added or removed service and every search completion is forwarded to this data source.
	 */
	public RegistrarCB(DefaultDeviceDataSource defaultDataSurce) {
		this.defaultDataSource = defaultDataSurce;
	}

	@Override
	public TProcessor createProcessor() {
        Log.debug(TAG, "RegistrarCb: create processor");
		// The processor dispatches incoming remote calls to the methods of this object.
		return new RegistrarCb.Processor<RegistrarCB>(this);
	}

    @Override
    public void discoveryComplete(String explorerId) {
        // Only logged. Unlike searchComplete, it is not forwarded to the data source.
        Log.debug(TAG, "RegistrarCb: discovery complete using explorer=" + explorerId);
    }

    @Override
    public Object getProcessorImpl() {
    	return this;
    }

    @Override
    public void searchComplete(String explorerId) {
        Log.debug(TAG, "RegistrarCb: search complete using explorer=" + explorerId);
        defaultDataSource.searchComplete();
    }

	@Override
	public void serviceAdded(Device device, Description service,
			String explorerId) {
		// The device and service are dereferenced here, so a null argument throws before anything
		// is forwarded.
		Log.debug(TAG, "service Added. Device=" + device.uuid + ", description=" + service.sid);
		// Opens the perf span for adding a device to the dialog.
		Log.perf(TAG, "DevicePicker_AddToDialog", "Perf Logging", Log.LogHandler.PerfIndicator.START);
		defaultDataSource.serviceAdded(device, service, explorerId);
	}

	@Override
	public void serviceRemoved(Device device, Description service,
			String explorerId) {
        Log.debug(TAG, "RegistrarCb: new service removed. Device=" +
                device.uuid + ", description=" + service.sid);
        defaultDataSource.serviceRemoved(device, service, explorerId);

	}
}
