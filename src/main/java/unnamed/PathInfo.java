/*
 * Static helpers for Android storage paths: free and total byte counts from StatFs, a reflective
 * lookup of a storage volume by uuid, and string operations that strip segments, extensions and
 * parents. resolveExistingPath builds candidate paths with skipPathSegments and keeps the first
 * one that isReadableFile accepts. getPathRelativeToExternal cuts off the shared-storage root,
 * which it takes from the app's external files directories. VolumeInfo carries the result of
 * findVolumeInfo, and no state is kept between calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PathInfo {
  /**
   * Returns block size times free blocks, or -1 when StatFs cannot be built for the path. The cast
   * to long happens before the multiply, so large volumes do not overflow int arithmetic.
   */
  public static long getBytesFreeInStorage(String path) {
    try {
      StatFs statFs = new StatFs(path);
      return (long) statFs.getBlockSize() * statFs.getFreeBlocks();
    } catch (Exception e) {
      Log.e("PathUtils", "bytesFreeOnInternalStorage error", e);
    }

    return -1;
  }

  /**
   * Uses the same long multiply as getBytesFreeInStorage but with the total block count; -1
   * signals failure.
   */
  public static long getTotalBytesInStorage(String path) {
    try {
      StatFs statFs = new StatFs(path);
      return (long) statFs.getBlockSize() * statFs.getBlockCount();
    } catch (Exception e) {
      Log.e("PathUtils", "totalSizeOfInternalStorage error", e);
    }

    return -1;
  }

  // Looks up the volume by uuid (or "primary") through the hidden StorageVolume API.
  public static VolumeInfo findVolumeInfo(Context context, String target) {
    try {
      StorageManager storageManager = (StorageManager) context.getSystemService(
          Context.STORAGE_SERVICE);

      Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
      Method getVolumeListMethod = null;
      Method getVolumesMethod = null;

      // getStorageVolumes returns a List and is tried first. When it is absent, the older
      // getVolumeList, which returns an array, is used instead. The Array-based loop below handles
      // both because the List is turned into an array.
      try {
        getVolumeListMethod = storageManager.getClass().getMethod("getStorageVolumes");
      } catch (Exception ignore) {
        getVolumesMethod = storageManager.getClass().getMethod("getVolumeList");
      }

      Method getUuidMethod = storageVolumeClazz.getMethod("getUuid");
      Method getPathMethod = storageVolumeClazz.getMethod("getPath");
      Method isPrimaryMethod = storageVolumeClazz.getMethod("isPrimary");

      // createAccessIntent is optional; when it cannot be found, the returned VolumeInfo carries a
      // null intent instead of failing the whole lookup.
      Method createAccessIntentMethod = null;
      try {
        createAccessIntentMethod = storageVolumeClazz.getMethod("createAccessIntent",
            String.class);
      } catch (Exception ignore) {
      }

      Object result = getVolumeListMethod != null
          ? ((List) getVolumeListMethod.invoke(storageManager)).toArray()
          : getVolumesMethod.invoke(storageManager);

      for (int i = 0, length = Array.getLength(result); i < length; i++) {
        Object storageVolumeElement = Array.get(result, i);
        String uuid = (String) getUuidMethod.invoke(storageVolumeElement);
        boolean primary = (Boolean) isPrimaryMethod.invoke(storageVolumeElement);
        // The primary volume matches the literal target "primary"; any other volume must match by
        // uuid, and a null uuid never matches. The first match in list order wins.
        if ((primary && "primary".equals(target)) || (uuid != null && uuid.equals(target))) {
          // The argument is a one-element array holding null, so reflection passes a single null
          // String rather than no arguments.
          Intent intent = createAccessIntentMethod != null ? (Intent) createAccessIntentMethod.invoke(
              storageVolumeElement, new Object[] { null }) : null;
          return new PathInfo.VolumeInfo(uuid,
              (String) getPathMethod.invoke(storageVolumeElement), primary, intent);
        }
      }
    } catch (Exception e) {
      // Any reflection or invocation failure is logged and ends the search, so null means either
      // no match or an error.
      Log.e("PathUtils", "getVolumePath error", e);
    }

    return null;
  }

  // Tries the path without its first 3 segments under each root, then without its first 4.
  public static String resolveExistingPath(String filePath, File[] candidateRoots) {
    // skipPathSegments with 2 drops three leading segments, and the leading slash counts as an
    // empty one. For example, "/storage/emulated/0/Music/a.mp3" becomes "0/Music/a.mp3".
    String strippedFilePath = skipPathSegments(filePath, 2);
    Iterator strippedFilePathIterator = Arrays.asList(candidateRoots).iterator();

    while (true) {
      File root;
      String expectedPath;
      do {
        if (!strippedFilePathIterator.hasNext()) {
          // Every root has failed for the first stripping, so the scan restarts over all roots
          // with one more segment removed ("Music/a.mp3" in the example). Roots are tried in array
          // order, and null comes back only when this pass also finds nothing readable.
          strippedFilePath = skipPathSegments(filePath, 3);
          strippedFilePathIterator = Arrays.asList(candidateRoots).iterator();

          while (true) {
            do {
              if (!strippedFilePathIterator.hasNext()) {
                return null;
              }

              root = (File) strippedFilePathIterator.next();
              expectedPath = root.getPath() + File.separator + strippedFilePath;
            } while (!isReadableFile(expectedPath));

            return expectedPath;
          }
        }

        root = (File) strippedFilePathIterator.next();
        expectedPath = root.getPath() + File.separator + strippedFilePath;
      } while (!isReadableFile(expectedPath));

      return expectedPath;
    }
  }

  /**
   * Removes times + 1 leading segments, each ending at a '/'. It stops early and returns what is
   * left when no slash remains: "a/b" with times 2 gives "b". It returns null when a slash is the
   * last character: "a/b/" leaves "b/" after one cut, then hits that case.
   */
  public static String skipPathSegments(String filePath, int times) {
    for (int i = 0; i < times + 1; ++i) {
      int indexOfSlash = filePath.indexOf("/");
      if (indexOfSlash == -1) {
        return filePath;
      }

      if (indexOfSlash + 1 == filePath.length()) {
        return null;
      }

      filePath = filePath.substring(indexOfSlash + 1);
    }

    return filePath;
  }

  public static String getPathRelativeToExternal(Context context, String filePath) {
    ArrayList rootPaths = new ArrayList();
    File[] externalFilesDirs;
    int lastIndexOfAndroid;
    // getExternalFilesDirs needs KITKAT. Each non-null entry contributes its prefix up to and
    // including the slash before "/Android", so "/storage/emulated/0/Android/data/pkg/files" gives
    // "/storage/emulated/0/".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      externalFilesDirs = context.getExternalFilesDirs(null);
      if (externalFilesDirs != null) {
        File[] filesDir = externalFilesDirs;
        int dirCount = externalFilesDirs.length;

        for (lastIndexOfAndroid = 0; lastIndexOfAndroid < dirCount; ++lastIndexOfAndroid) {
          File externalFilesDir = filesDir[lastIndexOfAndroid];
          if (externalFilesDir != null) {
            String externalFileDirPath = externalFilesDir.getPath();
            int externalFileDirAndroidIndex = externalFileDirPath.indexOf("/Android");
            if (externalFileDirAndroidIndex != -1) {
              rootPaths.add(externalFileDirPath.substring(0, externalFileDirAndroidIndex + 1));
            }
          }
        }
      }
    }

    // Falls back to the single external files directory when the loop collected no root.
    if (rootPaths.size() == 0) {
      File externalFilesDir = context.getExternalFilesDir(null);
      if (externalFilesDir != null) {
        String path = externalFilesDir.getPath();
        lastIndexOfAndroid = path.indexOf("/Android");
        if (lastIndexOfAndroid != -1) {
          rootPaths.add(path.substring(0, lastIndexOfAndroid + 1));
        }
      }
    }

    Iterator iterator = rootPaths.iterator();

    // Only the first matching root is removed; a path under none of them is kept whole apart from
    // the leading slash cut below.
    while (iterator.hasNext()) {
      String root = (String) iterator.next();
      if (filePath.startsWith(root)) {
        filePath = filePath.substring(root.length());
        break;
      }
    }

    if (filePath.startsWith("/")) {
      filePath = filePath.substring(1);
    }

    return filePath;
  }

  /**
   * Both nonexistent and unreadable paths give false; an existing readable directory gives true as
   * well as a file.
   */
  public static boolean isReadableFile(String filePath) {
    File file = new File(filePath);
    return file.exists() && file.canRead();
  }

  /**
   * Returns the lowercased text after the last dot, so "photo.JPG" gives "jpg". It returns null
   * when there is no dot or the dot ends the string.
   */
  public static String getFileExtension(String filePath) {
    int lastIndexOfDot = filePath.lastIndexOf('.');
    return lastIndexOfDot != -1 && lastIndexOfDot + 1 != filePath.length() ? filePath.substring(
        lastIndexOfDot + 1).toLowerCase() : null;
  }

  /**
   * The extension goes to MimeTypeMap as written, without the lowercasing done by
   * getFileExtension. deflt comes back when there is no dot, nothing after it, or no mapping.
   */
  public static String getMimeType(String path, String deflt) {
    String mimeType = deflt;
    int lastIndexOfDot = path.lastIndexOf(".");
    if (lastIndexOfDot != -1) {
      int pathLength = path.length();
      if (pathLength - lastIndexOfDot > 1) {
        String extension = path.substring(lastIndexOfDot + 1, pathLength);
        String mimeTypeCandidate = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension);
        if (mimeTypeCandidate != null) {
          mimeType = mimeTypeCandidate;
        }
      }
    }

    return mimeType;
  }

  public static String getMimeTypeOrDefault(String filePath) {
    return getMimeType(filePath, "application/octet-stream");
  }

  /**
   * Cuts at the last dot only, so "a.tar.gz" becomes "a.tar"; a string without a dot is returned
   * unchanged.
   */
  public static String stripExtension(String path) {
    int lastIndexOfDot = path.lastIndexOf(".");
    return lastIndexOfDot == -1 ? path : path.substring(0, lastIndexOfDot);
  }

  /**
   * Returns null both when there is no slash and when the last slash is at index 0, as in "/file".
   * "/a/b" gives "/a".
   */
  public static String getParentPath(String filePath) {
    int lastIndexOfSlash = filePath.lastIndexOf("/");
    return lastIndexOfSlash != -1 && lastIndexOfSlash != 0 ? filePath.substring(0,
        lastIndexOfSlash) : null;
  }

  /** Whether the path lies on shared storage (internal or a card), where the app's files are. */
  public static boolean isStoragePath(String path) {
    // Each prefix ends in a slash, so a bare "/storage", or the external directory path itself,
    // does not match.
    String external = android.os.Environment.getExternalStorageDirectory().getPath();
    return path.startsWith(external + "/") || path.startsWith("/storage/") || path.startsWith("/sdcard/")
        || path.startsWith("/mnt/");
  }

  /**
   * Plain result holder for findVolumeInfo. accessIntent is null where createAccessIntent was
   * unavailable, and uuid may be null for a volume matched as primary.
   */
  public static class VolumeInfo {
    public String uuid;
    public String path;
    public boolean primary;
    public Intent accessIntent;

    public VolumeInfo(String uuid, String path, boolean primary, Intent accessIntent) {
      this.uuid = uuid;
      this.path = path;
      this.primary = primary;
      this.accessIntent = accessIntent;
    }
  }
}
