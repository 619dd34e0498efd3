/*
 * Wraps one SharedPreferences file, named from the package name, with typed getters and setters
 * plus a process-wide ConcurrentHashMap that memoizes values by key. The getCached methods read
 * the map first and fill it from the file on a miss. The put methods write both the map and an
 * Editor that is applied asynchronously, and the remove methods clear both. The plain get readers
 * bypass the map; when the stored value has the wrong type, they delete it and return the default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {
  /**
   * Holds boxed Integer, Long, Float and Boolean values plus String and Set objects.
   * ConcurrentHashMap cannot hold null, which is why the String and Set paths never cache a null.
   * The map is shared by every caller and Context, so a key must be read back with the same type
   * it was cached with.
   */
  public static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap();

  /**
   * Clears only cached entries whose key starts with any of the given prefixes, iterating over a
   * snapshot of the keys. The file is untouched, so the next getCached call for such a key reloads
   * it from disk.
   */
  public static void evictCacheKeys(Context context, String[] keys) {
    String[] keyArr = (String[]) cache.keySet().toArray(new String[cache.size()]);

    int i = 0;
    for (int keyArrLength = keyArr.length; i < keyArrLength; ++i) {
      String key = keyArr[i];

      for (String otherKey : keys) {
        if (key.startsWith(otherKey)) {
          cache.remove(key);
          break;
        }
      }
    }
  }

  /**
   * A null from get means a miss. putIfAbsent keeps any value another thread cached meanwhile,
   * though this call still returns the value it read. A cached value of another type, such as a
   * Long from putLong, makes the Integer cast throw ClassCastException.
   */
  public static int getCachedInt(Context context, String key, int deflt) {
    int value;
    Object cached = cache.get(key);
    if (cached != null) {
      value = (Integer) cached;
    } else {
      value = getInt(context, key, deflt);
      cache.putIfAbsent(key, value);
    }

    return value;
  }

  /**
   * A null result, from an absent key with a null deflt, is not cached, so such a key is read from
   * the file on every call.
   */
  public static String getCachedString(Context context, String key, String deflt) {
    String value;
    if (cache.containsKey(key)) {
      value = (String) cache.get(key);
    } else {
      value = getString(context, key, deflt);
      if (value != null) {
        cache.putIfAbsent(key, value);
      }
    }

    return value;
  }

  /**
   * The cache is updated before apply(). apply updates the SharedPreferences in-memory copy at
   * once, while the disk write completes later.
   */
  public static void putInt(Context context, String key, int val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    editor.putInt(key, val);
    cache.put(key, val);
    editor.apply();
  }

  /**
   * Unlike hasPref, this also counts a key that is cached but missing from the file.
   */
  public static boolean isPrefSetOrCached(Context context, String key) {
    if (cache.containsKey(key)) {
      return true;
    } else {
      SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
      return pref.contains(key);
    }
  }

  public static Set<String> getCachedStringSet(Context context, String key, Set<String> deflt) {
    Set value;
    if (cache.containsKey(key)) {
      value = (Set) cache.get(key);
    } else {
      value = getStringSet(context, key, deflt);
      if (value != null) {
        cache.putIfAbsent(key, value);
      }
    }

    return value;
  }

  /**
   * Matches prefixes against the keys stored in the file, not the cache, and removes the matches
   * from both through removeKeys. Cached keys that are absent from the file stay in the cache.
   */
  public static void removeKeysWithPrefix(Context context, String[] prefix) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    ArrayList keysToRemove = new ArrayList();

    for (String key : pref.getAll().keySet()) {
      String[] prefixes = prefix;
      int prefixCount = prefix.length;

      for (int i = 0; i < prefixCount; ++i) {
        String otherKey = prefixes[i];
        if (key.startsWith(otherKey)) {
          keysToRemove.add(key);
          break;
        }
      }
    }

    // Skips opening an Editor when nothing matched.
    if (keysToRemove.size() > 0) {
      removeKeys(context, (String[]) keysToRemove.toArray(new String[keysToRemove.size()]));
    }
  }

  /**
   * All removals share one Editor and a single apply, so they are committed together.
   */
  public static void removeKeys(Context context, String[] keys) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    String[] keyArr = keys;
    int keyCount = keys.length;

    for (int i = 0; i < keyCount; ++i) {
      String key = keyArr[i];
      editor.remove(key);
      cache.remove(key);
    }

    editor.apply();
  }

  /**
   * A stored value of another type makes getInt throw ClassCastException. The entry is then
   * deleted from the file and deflt returned, so later reads see the default; the cache is not
   * touched.
   */
  public static int getInt(Context context, String key, int deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getInt(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  public static void putFloat(Context context, String key, float val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    editor.putFloat(key, val);
    cache.put(key, val);
    editor.apply();
  }

  /**
   * Keeps the text from the last dot onward, dot included, so the package "com.example.app" uses
   * the file ".app". A name without a dot is used whole.
   */
  private static String getPrefsFileName(Context context) {
    String packageName = context.getPackageName();
    int ix = packageName.lastIndexOf(".");
    if (ix != -1) {
      packageName = packageName.substring(ix);
    }

    return packageName;
  }

  /**
   * A null val removes the key from both file and cache instead of storing anything.
   */
  public static void putString(Context context, String key, String val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    if (val != null) {
      editor.putString(key, val);
      cache.put(key, val);
    } else {
      editor.remove(key);
      cache.remove(key);
    }

    editor.apply();
  }

  /**
   * Reads with the same type-mismatch cleanup as getInt.
   */
  public static boolean getBoolean(Context context, String key, boolean deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getBoolean(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  /**
   * Returns false without writing when neither the cache nor the file has the key; otherwise it
   * removes the key from both and returns true.
   */
  public static boolean removePref(Context context, String key) {
    if (!isPrefSetOrCached(context, key)) {
      return false;
    } else {
      SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      cache.remove(key);
      editor.apply();
      return true;
    }
  }

  /**
   * The cache keeps the caller's set object itself, and getCachedStringSet hands that same object
   * back, so mutating it afterwards changes what cached reads return.
   */
  public static void putStringSet(Context context, String key, Set<String> val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    if (val != null) {
      editor.putStringSet(key, val);
      cache.put(key, val);
    } else {
      editor.remove(key);
      cache.remove(key);
    }

    editor.apply();
  }

  public static float getFloat(Context context, String key, float deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getFloat(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  /**
   * Handles a miss like getCachedInt, but with a Long cast.
   */
  public static long getCachedLong(Context context, String key, long deflt) {
    long value;
    Object cached = cache.get(key);
    if (cached != null) {
      value = (Long) cached;
    } else {
      value = getLong(context, key, deflt);
      cache.putIfAbsent(key, value);
    }

    return value;
  }

  public static long getLong(Context context, String key, long deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getLong(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  public static String getString(Context context, String key, String deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getString(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  /**
   * Handles a miss like getCachedInt, but with a Float cast.
   */
  public static float getCachedFloat(Context context, String key, float deflt) {
    float value;
    Object cached = cache.get(key);
    if (cached != null) {
      value = (Float) cached;
    } else {
      value = getFloat(context, key, deflt);
      cache.putIfAbsent(key, value);
    }

    return value;
  }

  public static void putLong(Context context, String key, long val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    editor.putLong(key, val);
    cache.put(key, val);
    editor.apply();
  }

  /**
   * A null deflt with an absent key returns null, which getCachedStringSet then declines to cache.
   */
  public static Set<String> getStringSet(Context context, String key, Set<String> deflt) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);

    try {
      return pref.getStringSet(key, deflt);
    } catch (ClassCastException e) {
      android.content.SharedPreferences.Editor editor = pref.edit();
      editor.remove(key);
      editor.apply();
      return deflt;
    } catch (Exception e) {
      Log.e("PrefUtils", "failed to get pref: " + key, e);
      return deflt;
    }
  }

  public static boolean getCachedBoolean(Context context, String key, boolean deflt) {
    boolean value;
    Object cached = cache.get(key);
    if (cached != null) {
      value = (Boolean) cached;
    } else {
      value = getBoolean(context, key, deflt);
      cache.putIfAbsent(key, value);
    }

    return value;
  }

  public static void putBoolean(Context context, String key, boolean val) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    android.content.SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(key, val);
    cache.put(key, val);
    editor.apply();
  }

  /**
   * Checks only the file and ignores the cache.
   */
  public static boolean hasPref(Context context, String key) {
    SharedPreferences pref = context.getSharedPreferences(getPrefsFileName(context), 0);
    return pref.contains(key);
  }
}
