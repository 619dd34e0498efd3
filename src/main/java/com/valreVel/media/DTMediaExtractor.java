/*
 * Exposes a native media extractor. The static block runs one-time native setup when
 * NativeLibLoader.load returns true, and the constructor creates the native object. setDataSource
 * turns a Uri plus optional request headers into a path string for native code. Track counts,
 * track formats, sample reads into a ByteBuffer with a SampleInfo, and seeks all go straight to
 * native methods. release, which finalize also runs, disposes the native side and closes any
 * descriptor opened for a document Uri.
 */
package com.valreVel.media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.nio.ByteBuffer;
import java.util.Map;

import unnamed.NativeLibLoader;

@SuppressWarnings({"SameReturnValue", "UnusedDeclaration", "unused"})
public class DTMediaExtractor {
  static {
    if (NativeLibLoader.load()) {
      nativeInitialize();
    }
  }

  private long mNativeHandle = 0;

  private ParcelFileDescriptor descriptor = null;

  private native void nativeDispose();
  private native void nativeSetDataSource(String path, String headers);
  private static native void nativeInitialize();
  private native long nativeCreate();

  public static class SampleInfo {
    int flags;
    int index;
    long time;

    public int getFlags() {
      return flags;
    }

    public int getIndex() {
      return index;
    }

    public long getTime() {
      return time;
    }
  }

  public DTMediaExtractor() {
    nativeCreate();
  }

  public native int getTrackCount();
  public native MediaFormat getTrackFormat(int index);
  public native boolean readSample(ByteBuffer buf, SampleInfo sampleInfo);
  public native void seekTo(long us);

  public void release() {
    // A handle of 0 means there is no native object to dispose.
    if (mNativeHandle != 0) {
      nativeDispose();
    }
    // Close errors are swallowed and descriptor is reset to null, so a repeated call skips the
    // close.
    if (descriptor != null) {
      try {
        descriptor.close();
      } catch (Exception ignore) {
      }
      descriptor = null;
    }
  }

  public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws java.io.IOException {
    String headersStr = null;
    // Each header becomes a "Key: Value" line ending in CRLF, e.g. Range mapped to bytes=0- gives
    // "Range: bytes=0-\r\n". A null or empty map passes null.
    if (headers != null && headers.size() > 0) {
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
      }
      headersStr = builder.toString();
    }

    String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    // Document-provider Uris are opened through ContentResolver and passed as "pipe:" plus the fd
    // number, e.g. fd 57 gives "pipe:57". The descriptor stays open until release, and a second
    // call while it is held throws.
    if (path.startsWith("content://com.android.externalstorage.documents/document/")) {
      if (null != descriptor) {
        throw new IllegalStateException("setDataSource already called");
      }
      ContentResolver contentResolver = context.getContentResolver();
      descriptor = contentResolver.openFileDescriptor(uri, "r");
      path = "pipe:" + descriptor.getFd();
    }
    nativeSetDataSource(path, headersStr);
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      release();
    } finally {
      super.finalize();
    }
  }
}
