/*
 * Asks the attached TV to switch on through HDMI-CEC One Touch Play, reaching a system HDMI
 * service by reflection. The FOS4 service name and interface are tried first, and the FOS5 pair
 * only if that attempt returns false. A warning is logged only when both fail. Each attempt loads
 * ServiceManager, fetches the service binder by name, wraps it with the interface's
 * Stub.asInterface and calls its no-argument one-touch method.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

final class HDMIUtil {
  private static final String TAG                         = "HDMIUtil";

  private static final String SERVICE_MANAGER = "android.os.ServiceManager";
  
  // Manager and Service constants for FOS4
  private static final String DEVICE_HDMI_SERVICE_FOS4 = "amazon_audio_video";    
  private static final String HDMI_SERVICE_MANAGER_FOS4 = "com.amazon.device.settings.IAmazonSystemSettingsManager";    

  // Manager and Service constants for FOS5
  private static final String DEVICE_HDMI_SERVICE_FOS5 = "AmazonHdmiService";    
  private static final String HDMI_SERVICE_MANAGER_FOS5 = "com.amazon.android.service.hdmi.IAmazonHdmiServiceManager";    

  /**
   * Turns on the attached TV if it supports the CEC One Touch Playback feature.
   */
  protected static final void turnOnTVIfSupported() {
    boolean has_hdmi_support;
    
    has_hdmi_support = turnOnTVIfSupportedImpl(DEVICE_HDMI_SERVICE_FOS4, 
                                      HDMI_SERVICE_MANAGER_FOS4);
    if (!has_hdmi_support) {
      has_hdmi_support = turnOnTVIfSupportedImpl (DEVICE_HDMI_SERVICE_FOS5,
                                        HDMI_SERVICE_MANAGER_FOS5);
    }

    if (false == has_hdmi_support) {
      Log.w(TAG, "Could not turn on TV using CEC OTP");
    }
  }
  
  private static boolean turnOnTVIfSupportedImpl (String service,
                                                  String manager) {
    try{
      Class<?> serviceManagerClass = ClassLoader.getSystemClassLoader().loadClass(SERVICE_MANAGER);
      Class<?> iamazonHdmiClass = ClassLoader.getSystemClassLoader().loadClass(manager);
      // "$Stub" is the binary name of the nested Stub class, whose static asInterface turns a raw
      // IBinder into the interface.
      Class<?> iamazonHdmiStubClass = ClassLoader.getSystemClassLoader().loadClass(manager+"$Stub");
      
      // loadClass throws ClassNotFoundException rather than returning null, so a missing class
      // ends in the catch block and false.
      if (serviceManagerClass == null || iamazonHdmiClass == null || iamazonHdmiStubClass ==null){
        return false;
      }
      Method server = serviceManagerClass.getMethod("getService", new Class[] {String.class});
      // A null parameter-type array selects the no-argument method.
      Method asynchronousCECOneTouchCmd = iamazonHdmiClass.getMethod("sendAsynchronousCECOneTouchCmd", (Class<?>[]) null);

      Method asInterface = iamazonHdmiStubClass.getMethod("asInterface", new Class[] {IBinder.class});
      if (server == null || asInterface == null || asynchronousCECOneTouchCmd == null) {
        return false;
        
      }
      // getService and asInterface are static, hence the null receiver.
      IBinder obj = (IBinder) server.invoke(null, service);   
      Object iamazonHdmi = asInterface.invoke(null,obj);
      
      if(iamazonHdmi!= null) {
        Log.d(TAG, "Sending One Touch Playback command to the TV");
        asynchronousCECOneTouchCmd.invoke(iamazonHdmi, (Object[])null);         
        // True means only that the call returned without an exception, not that the TV actually
        // came on.
        return true;
      }
    } catch (Exception e) {
      // Any reflective or binder failure, including an exception thrown inside the invoked method,
      // returns false so the next service pair can be tried.
      Log.d(TAG, "Exception when trying to turn on TV using CEC OTP");
    }

    return false;
  }  
}
