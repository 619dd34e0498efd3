/*
 * Wraps a native ALAC encoder. The constructor creates the native object, and initialize passes
 * the stream format to it. encode hands input and output byte arrays with a size to native code
 * and returns its int result, and dispose frees the native object.
 */
package com.valreVel.media;

import android.util.Log;

import unnamed.NativeLibLoader;

final public class ALACEncoder {
  private static final String TAG = "ALACEncoder";
  private static boolean loaded = false;
  private long mNativeHandle = 0;

  static {
    try {
      // A link failure is logged, not rethrown, so the class still loads and loaded stays false.
      if (NativeLibLoader.load()) {
        loaded = true;
      }
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "error loading native library", e);
    }
  }

  public native void nativeCreate();
  public native void nativeDispose();
  public native void nativeInitialize(int sampleRate, int frames, int bitsPerSample,
                                      int numChannels);
  public native int nativeEncode(byte[] input, byte[] output, int size);

  public ALACEncoder() {
    nativeCreate();
  }

  public int encode(byte[] input, byte[] output, int size) {
    return nativeEncode(input, output, size);
  }

  public void dispose() {
    nativeDispose();
  }

  public void initialize(int sampleRate, int frames, int bitsPerSample,
                                      int numChannels) {
    nativeInitialize(sampleRate, frames, bitsPerSample, numChannels);
  }

}
