/*
 * Loads the PlatinumJNI native library on construction, with an optional name suffix from a system
 * property, and reports success through isLoaded.
 */
package com.lanbevex.platinum;

public class LibLoader
  {
  private static final String TAG = "LibLoader";
  boolean                     loaded = false;
  
  public LibLoader()
    {
    String libName = "PlatinumJNI";    
    String versionTag = System.getProperty("com.lanbevex.platinum.versionTag");
    
    if (versionTag != null)
      libName += versionTag;
    
    System.out.println(TAG+" Trying to load "+libName);
    // A failed load throws here, so loaded becomes true only after success.
    System.loadLibrary(libName);
    loaded = true;
    System.err.println(TAG+" Loaded Platinum library");
    }
  
  public boolean isLoaded()
    {
    return loaded;
    }
  }
