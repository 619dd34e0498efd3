/*
 * A CheckBoxPreference whose constructors all end in initLayout. That swaps the checkbox widget
 * for the preference_widget_switch_compat layout while keeping the checked-state handling.
 */
package com.valreVel.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class SwitchCompatPreference extends CheckBoxPreference {
  public SwitchCompatPreference(Context context) {
    this(context, null);
  }

  public SwitchCompatPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 16842895);
  }

  public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initLayout();
  }

  /**
   * Only for API 21 and later, where the four-argument CheckBoxPreference constructor exists.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initLayout();
  }

  private void initLayout() {
    setWidgetLayoutResource(com.valreVel.cloudPlayer.R.layout.preference_widget_switch_compat);
  }
}
