/*
 * Subclasses the platform MultiSelectListPreference so that state restore does not throw. It looks
 * up the platform's nested SavedState class by reflection and unwraps that state itself. Restore
 * errors are logged at debug level instead of propagating.
 */
package com.valreVel.preference;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

public class MultiSelectListPreference extends android.preference.MultiSelectListPreference {
  private static Class<?> savedStateClass = null;

  static {
    try {
      // If the lookup fails, savedStateClass stays null, and every state, null included, goes to
      // the plain super call.
      savedStateClass = Class.forName("android.preference.MultiSelectListPreference$SavedState");
    } catch (Exception ignore) {
    }
  }

  public MultiSelectListPreference(Context context) {
    super(context, null);
  }

  public MultiSelectListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr, 0);
  }

  public MultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {

    if (state != null && state.getClass().equals(savedStateClass)) {
      try {
        // Hands the parent only the wrapped super state, bypassing the platform's own handling of
        // its SavedState.
        super.onRestoreInstanceState(((BaseSavedState) state).getSuperState());
      } catch (Exception e) {
        Log.d("MultiSelectListPreference", "onRestoreInstanceState SuperState error", e);
      }
    } else {
      try {
        super.onRestoreInstanceState(state);
      } catch (Exception e) {
        Log.d("MultiSelectListPreference", "onRestoreInstanceState error", e);
      }
    }
  }

}
