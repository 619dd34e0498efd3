package com.valreVel.cloudPlayer;

import unnamed.BaseWidgetProvider;

/**
 * Supplies the large widget layout to the shared widget-provider behaviour.
 */
public class LargeWidgetProvider extends BaseWidgetProvider {

  protected int getLayoutId() {
    return R.layout.app_widget_large;
  }
}
