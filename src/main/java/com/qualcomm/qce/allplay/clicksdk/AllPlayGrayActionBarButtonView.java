/*
 * Action bar button that subclasses ActionBarButtonView, passes both constructors straight through
 * and adds showNormalIcon, which sets the gray AllPlay action bar drawable.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ActionBarButtonView;
import unnamed.R;

public class AllPlayGrayActionBarButtonView extends ActionBarButtonView {
   public AllPlayGrayActionBarButtonView(Context context) {
      super(context);
   }

   public AllPlayGrayActionBarButtonView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   protected void showNormalIcon() {
      this.setImageResource(R.drawable.btn_allplay_actionbar_normal_gray);
   }
}
