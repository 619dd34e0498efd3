/*
 * Receives service registry callbacks and reports remote devices that offer the tracked service id
 * to WhisperplayControllerAdaptor as added or removed. Both handlers skip the local device and
 * other service ids, and additions on the transport named "tcomm" are also skipped. Discovery and
 * search completion are only logged.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import unnamed.TProcessor;

/**
 * Class RegistrarListener
 * implements Whisperlink's RegistrarCb interface.
 *
 */
class RegistrarListener extends DefaultCallback implements RegistrarCb.Iface{
    /**
     * Static, so the id given to the most recent constructor applies to every instance.
     */
    private static String mServiceId = null;
    private static final String TAG = "RegistrarListener"; 

    RegistrarListener(String serviceId) {
        mServiceId = serviceId;
    }
        
    @Override
    public TProcessor createProcessor() {
        Log.d(TAG, "RegistrarCb: create processor");
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }
    
    @Override
    public void discoveryComplete(String searchId) {
        Log.d(TAG, "RegistrarCb: discovery complete");
    }
    
    @Override
    public Object getProcessorImpl() {
        return this;
    }
    
    @Override
    public void searchComplete(String searchId) {
        Log.d(TAG, "RegistrarCb: search complete entered" );
    }
    
    @Override
    public void serviceAdded(Device device, Description description, String transport) {
        // The local device and other service ids produce no report.
        if(WhisperLinkUtil.isLocalDevice(device) || !description.getSid().equals(mServiceId))
            return;
              
        // Additions on the "tcomm" transport are ignored, while removals are forwarded whatever
        // the transport.
        if(transport.equals("tcomm"))
            return;
        
        Log.d(TAG, "RegistrarCb: service added - " + device.getUuid() + " [" + transport + "]");
        WhisperplayControllerAdaptor.deviceAdded(device);
    }
    
    public void serviceRemoved(Device device, Description description, String transport) {
        if(WhisperLinkUtil.isLocalDevice(device) || !description.getSid().equals(mServiceId))
            return;
        // Logs the device's remaining routes along with the removal, then reports the device as
        // removed.
        Log.d(TAG, "RegistrarCb: route removed - " + device.getUuid() + " [" + transport + "]" 
               + " remain routes" + String.valueOf(device.getRoutes()));
          
        WhisperplayControllerAdaptor.deviceRemoved(device);
    }
}
