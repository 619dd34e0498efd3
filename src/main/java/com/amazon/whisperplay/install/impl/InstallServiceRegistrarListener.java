/*
 * Receives registrar callbacks about services appearing and disappearing on remote devices and
 * forwards those with the install service id to WhisperPlayInstallServiceAdaptor. The adaptor
 * builds a callback server around an instance of this class. The processor from createProcessor
 * dispatches incoming registrar callbacks into serviceAdded and serviceRemoved. Events from the
 * local device are dropped, and additions seen over the "tcomm" transport are ignored, while
 * removals pass on any transport.
 */
package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import unnamed.TProcessor;

class InstallServiceRegistrarListener extends DefaultCallback implements RegistrarCb.Iface
{
    private static final String TAG = "InstallServiceListener";

    /**
     * InstallService id.
     */
    private static String mInstallServiceId;

    InstallServiceRegistrarListener(String installServiceId)
    {
        // The id is kept in a static field, so it is shared by every instance of this class.
        mInstallServiceId = installServiceId;
    }

    @Override
    public TProcessor createProcessor()
    {
        Log.d(TAG, "RegistrarCb: create install processor");

        return new RegistrarCb.Processor<InstallServiceRegistrarListener>(this);
    }

    @Override
    public void discoveryComplete(String transport)
    {
        Log.d(TAG, "RegistrarCb: install discovery complete");
    }

    @Override
    public Object getProcessorImpl()
    {
        return this;
    }

    @Override
    public void searchComplete(String transport)
    {
        Log.d(TAG, "RegistrarCb: search install complete");
    }

    @Override
    public void serviceAdded(Device device, Description service, String transport)
    {
        if (WhisperLinkUtil.isLocalDevice(device))
        {
            // Do not connect back to our own device for an install service.
            return;
        }
        
        // Only services whose sid equals the id given to the constructor are reported; the adaptor
        // passes "amzn.wp.install".
        if (service.getSid().equals(mInstallServiceId))
        {
            // Ignore services found over tcomm.
            if (transport.equals("tcomm"))
            {
                return;
            }

            Log.d(TAG, "RegistrarCb: install service added - " + device.getUuid() + " [" + transport + "]");

            // Notify our listeners.
            WhisperPlayInstallServiceAdaptor.deviceAdded(device);
        }
    }

    @Override
    public void serviceRemoved(Device device, Description service, String transport)
    {
        if (WhisperLinkUtil.isLocalDevice(device))
        {
            return;
        }

        // Unlike serviceAdded there is no transport check here, so losing the service on any
        // transport, tcomm included, reports the device as lost.
        if (service.getSid().equals(mInstallServiceId))
        {
            Log.d(TAG, "RegistrarCb: install route removed - " + device.getUuid() + " [" + transport + "]" + " remain routes" + String.valueOf(device.getRoutes()));

            // Notify our listeners.
            WhisperPlayInstallServiceAdaptor.deviceRemoved(device);
        }
    }
}
