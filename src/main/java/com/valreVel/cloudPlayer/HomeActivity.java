/*
 * Chooses the first screen. On first launch it hands off to FirstLaunchActivity. Otherwise it
 * forwards to the activity named by the default-screen setting, passes on the caller's categories
 * and data, and closes itself. When the setting matches no known screen, it stays open and acts as
 * the albums screen it extends.
 */
package com.valreVel.cloudPlayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

import unnamed.AppSettings;
import unnamed.Prefs;

public class HomeActivity extends AlbumsActivity {

  /**
   * Maps the stored default-screen string to its activity by exact, case-sensitive match; for
   * example, "radio" gives RadioActivity. Any other value, including null, yields an intent for
   * defValue, or null when defValue is null.
   */
  private static Intent createLaunchIntent(Context context, Class<?> defValue) {
    String defaultScreen = AppSettings.getDefaultScreen(context);
    if ("songs".equals(defaultScreen)) {
      return new Intent(context, SongsActivity.class);
    }
    if ("artists".equals(defaultScreen)) {
      return new Intent(context, ArtistsActivity.class);
    }
    if ("playlists".equals(defaultScreen)) {
      return new Intent(context, PlaylistsActivity.class);
    }
    if ("composers".equals(defaultScreen)) {
      return new Intent(context, ComposersActivity.class);
    }
    if ("genres".equals(defaultScreen)) {
      return new Intent(context, GenresActivity.class);
    }
    if ("folders".equals(defaultScreen)) {
      return new Intent(context, FoldersActivity.class);
    }
    if ("radio".equals(defaultScreen)) {
      return new Intent(context, RadioActivity.class);
    }
    if ("podcasts".equals(defaultScreen)) {
      return new Intent(context, PodcastsActivity.class);
    }
    if ("videos".equals(defaultScreen)) {
      return new Intent(context, VideosActivity.class);
    }
    return (defValue == null) ? null : new Intent(context, defValue);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getApplicationContext();
    // The first-launch flag is written before FirstLaunchActivity starts, and App.skipFirstLaunch
    // bypasses the check entirely.
    if (!App.skipFirstLaunch && FirstLaunchActivity.isFirstLaunch(context)) {
      Prefs.putBoolean(context, firstLaunchPrefKey, true);
      startActivity(new Intent(context, FirstLaunchActivity.class));
      finish();
    } else {
      Intent intent = createLaunchIntent(context, null);
      if (intent != null) {
        // Categories and data are copied so a launcher or view intent reaches the chosen screen
        // with the same categories and URI.
        Intent callerIntent = getIntent();
        if (callerIntent != null) {
          Set<String> categories = callerIntent.getCategories();
          if (categories != null) {
            for (String category : categories) {
              intent.addCategory(category);
            }
          }
          Uri data = callerIntent.getData();
          if (data != null) {
            intent.setData(data);
          }
        }
        startActivity(intent);
        finish();
      }
    }
  }
}
