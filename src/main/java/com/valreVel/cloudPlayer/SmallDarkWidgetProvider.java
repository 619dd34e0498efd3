/*
 * Small widget reusing SmallWidgetProvider with the dark layout swapped in.
 */
package com.valreVel.cloudPlayer;

public class SmallDarkWidgetProvider extends SmallWidgetProvider {

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_widget_small_dark;
    }
}
