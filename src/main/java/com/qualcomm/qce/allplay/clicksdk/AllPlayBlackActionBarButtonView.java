/*
 * Action bar button that subclasses ActionBarButtonView, passes both constructors straight through
 * and adds showNormalIcon, which sets the black AllPlay action bar drawable as its image.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ActionBarButtonView;
import unnamed.R;

public class AllPlayBlackActionBarButtonView extends ActionBarButtonView {
   public AllPlayBlackActionBarButtonView(Context context) {
      super(context);
   }

   public AllPlayBlackActionBarButtonView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   protected void showNormalIcon() {
      this.setImageResource(R.drawable.btn_allplay_actionbar_normal_black);
   }
}
