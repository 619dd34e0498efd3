/*
 * Edits audio file tags through native libraries that the static block loads in order. The
 * constructor creates the native object, open selects a file, the setters stage field values, and
 * save writes them and reports success. Track and disc numbers are read back first so any existing
 * total after a slash is kept.
 */
package com.valreVel.media;

import android.text.TextUtils;
import android.util.Log;

@SuppressWarnings({"SameReturnValue", "JniMissingFunction", "UnusedDeclaration"})
final public class TagEditor {
  private static final String TAG = "TagEditor";
  private long mNativeHandle = 0;
  // Loaded in this order. A link failure stops the loop and is only logged.
  private static final String[] LIBRARIES = {"gnustl_shared", "taglib_cp", "tageditor_cp"};

  static {
    try {
      for (String lib : LIBRARIES) {
        System.loadLibrary(lib);
      }
    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "error loading native library", e);
    }
  }

  private native void setTrack(String track, int trackNumber);
  private native void setDiscString(String disc);
  private native String getTrackString();
  private native String getDiscString();
  private native void nativeCreate();
  private native void nativeDispose();
  public native void open(String path);
  public native void setTitle(String title);
  public native void setAlbum(String album);
  public native void setArtist(String artist);
  public native void setAlbumArtist(String albumArtist);
  public native void setComposer(String composer);
  public native void setYear(int year);
  public native void setGenre(String genre);
  public native void setRating(int rating);
  public native boolean save();

  public TagEditor() {
    nativeCreate();
  }

  public void release() {
    if (mNativeHandle != 0) {
      nativeDispose();
    }
  }

  public void setTrackNumber(int track) {
    String currentTrack = getTrackString();
    String newTrack = String.valueOf(track);
    if (!TextUtils.isEmpty(currentTrack)) {
      // The slash and everything after it are kept, e.g. current "3/12" and track 5 give "5/12".
      // With no slash or no current value the result is just "5". The plain int is also passed to
      // setTrack.
      int i = currentTrack.indexOf("/");
      if (i != -1) {
        newTrack = newTrack + currentTrack.substring(i);
      }
    }
    setTrack(newTrack, track);
  }

  public void setDiscNumber(int disc) {
    String currentDisc = getDiscString();
    String newDisc = String.valueOf(disc);
    if (!TextUtils.isEmpty(currentDisc)) {
      int i = currentDisc.indexOf("/");
      if (i != -1) {
        // Same rule as for tracks, e.g. current "1/2" and disc 2 give "2/2".
        newDisc = newDisc + currentDisc.substring(i);
      }
    }
    setDiscString(newDisc);
  }
}
