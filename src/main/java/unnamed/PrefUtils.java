/*
 * Reads and writes int and string values in the "dTPlayer" SharedPreferences file, opened in
 * private mode (0). A value stored under a key with another type is removed, and the default is
 * returned. String writes are also mirrored into a static concurrent map, which the getters here
 * do not read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public final class PrefUtils {
    public static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

    static public int getIntPref(Context context, String key, int def) {
        final SharedPreferences prefs = context.getSharedPreferences("dTPlayer", 0);
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException cce) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            applyEditor(editor);
            return def;
        } catch (Exception e) {
            Log.e("PrefUtils", "failed to get pref: " + key, e);
            return def;
        }
    }

    static public String getStringPref(Context context, String key, String def) {
        final SharedPreferences prefs = context.getSharedPreferences("dTPlayer", 0);
        try {
            String ret = prefs.getString(key, def);
            return ret;
        } catch (ClassCastException cce) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            applyEditor(editor);
            return def;
        } catch (Exception e) {
            Log.e("PrefUtils", "failed to get pref: " + key, e);
            return def;
        }
    }

    /**
     * Any failure, including an exception thrown by apply itself, falls back to the synchronous
     * commit.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        // Use apply() when it is available, otherwise fall back to commit().
        try {
            SharedPreferences.Editor.class.getMethod("apply").invoke(editor);
        } catch (Exception e) {
            editor.commit();
        }
    }

    static public void putStringPref(Context context, String key, String value) {
        final SharedPreferences prefs = context.getSharedPreferences("dTPlayer", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        // ConcurrentHashMap rejects null values, so a null value removes the key from both the map
        // and the preferences.
        if (value != null) {
            editor.putString(key, value);
            cache.put(key, value);
        } else {
            editor.remove(key);
            cache.remove(key);
        }
        applyEditor(editor);
    }

}
