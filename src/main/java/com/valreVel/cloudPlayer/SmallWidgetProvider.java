/*
 * Small home-screen widget: BaseWidgetProvider behavior with the app_widget_small layout.
 */
package com.valreVel.cloudPlayer;

import unnamed.BaseWidgetProvider;

public class SmallWidgetProvider extends BaseWidgetProvider {

    protected int getLayoutId()
    {
        return R.layout.app_widget_small;
    }
}
