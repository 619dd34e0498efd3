/*
 * Wraps a native metadata retriever that returns tag strings, embedded artwork bytes and a frame
 * at a given time. Before each data source is set, initIcu makes sure an ICU data directory exists
 * in the app's private storage. On first use it copies the data file out of the APK assets, then
 * gives the directory path to native code once per process. setDataSource builds a CRLF-separated
 * header string and a path, opening document Uris through ContentResolver as a pipe descriptor.
 * release, also run from finalize, disposes the native object and closes that descriptor.
 */
package com.valreVel.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import unnamed.MiscUtils;
import unnamed.NativeLibLoader;
import unnamed.StorageUtils;

@SuppressWarnings({"SameReturnValue", "unused"})
public class DTMediaMetadataRetriever {
  private static final String TAG = "DTMediaMetadataRetriever";
  static {
    if (NativeLibLoader.load()) {
      nativeInitialize();
    }
  }

  private long mNativeHandle = 0;

  private native void nativeDispose();
  private native void nativeSetDataSource(String path, String headers);
  private native static void nativeSetIcuDir(String path);
  private static native void nativeInitialize();
  private native long nativeCreate();

  public DTMediaMetadataRetriever() {
    nativeCreate();
  }

  // Static, so the directory is handed to native code at most once per process. It is only set
  // after nativeSetIcuDir returns without throwing, so an exception leaves it false and the next
  // setDataSource retries.
  private static boolean icuInitialized = false;
  private ParcelFileDescriptor descriptor = null;

  private void initIcu(Context inContext) {
    if (icuInitialized) {
      return;
    }
    InputStream is = null;
    try {
      File icuDir = new File(StorageUtils.getPrivateDir(inContext), "icu");
      File dataFile = new File(icuDir, "icudt55l.dat");
      boolean ok = true;
      // Runs only when the data file is absent. A mkdirs failure is only logged and the copy
      // proceeds anyway.
      if (!dataFile.exists()) {
        if (!icuDir.mkdirs()) {
          Log.e(TAG, "error creating icu directory");
        }
        is = inContext.getAssets().open("gresk");
        ok = StorageUtils.copyToFile(is, dataFile);
        if (!ok) {
          Log.e(TAG, "error copying icu data file to " + dataFile.getPath());
        }
      }
      // Reached even when the copy failed, since ok is only logged.
      nativeSetIcuDir(icuDir.getPath());
      icuInitialized = true;
    } catch (Exception e) {
      Log.e(TAG, "icu error", e);
    } finally {
      MiscUtils.closeQuietly(is);
    }
  }

  public void release() {
    if (mNativeHandle != 0) {
      nativeDispose();
    }
    MiscUtils.closeQuietly(descriptor);
    // Clearing descriptor lets a later setDataSource on a document Uri pass the already-called
    // check.
    descriptor = null;
  }

  public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
    initIcu(context);

    String headersStr = null;
    if (headers != null && headers.size() > 0) {
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
      }
      headersStr = builder.toString();
    }

    String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    // The document is opened read-only and passed as "pipe:<fd>", formatted with Locale.US so the
    // digits stay ASCII. A missing document becomes an IllegalArgumentException.
    if (path.startsWith("content://com.android.externalstorage.documents/document/")) {
      if (null != descriptor) {
        throw new IllegalStateException("setDataSource already called");
      }
      ContentResolver contentResolver = context.getContentResolver();
      try {
        descriptor = contentResolver.openFileDescriptor(uri, "r");
      } catch (FileNotFoundException e) {
        throw new IllegalArgumentException(e);
      }
      path = String.format(Locale.US, "pipe:%d", descriptor.getFd());
    }
    nativeSetDataSource(path, headersStr);
  }

  public native String extractMetadata(String metadataType);
  public native byte[] getEmbeddedPicture();
  public native byte[] getFrameAtTime(long time);

  @Override
  protected void finalize() throws Throwable {
    try {
      release();
    } finally {
      super.finalize();
    }
  }

}
