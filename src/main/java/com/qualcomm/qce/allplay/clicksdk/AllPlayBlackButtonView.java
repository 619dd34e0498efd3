/*
 * Black AllPlay button that inherits everything from AllPlayButtonView and overrides only
 * showNormalImage, so the black drawable appears whenever no players are present.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

public class AllPlayBlackButtonView extends AllPlayButtonView {
   public AllPlayBlackButtonView(Context context) {
      super(context);
   }

   public AllPlayBlackButtonView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void showNormalImage() {
      this.setImageResource(R.drawable.btn_allplay_normal_black);
   }
}
