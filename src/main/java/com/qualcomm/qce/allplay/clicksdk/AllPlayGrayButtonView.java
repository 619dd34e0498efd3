/*
 * Gray AllPlay button that inherits everything from AllPlayButtonView and overrides only
 * showNormalImage, so the gray drawable appears whenever no players are present.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Gray AllPlay button implementation.
 */
public class AllPlayGrayButtonView extends AllPlayButtonView {

 public AllPlayGrayButtonView(Context context) {
 super(context);
 }

 public AllPlayGrayButtonView(Context context, AttributeSet attrs) {
 super(context, attrs);
 }

 @Override
 protected void showNormalImage() {
 setImageResource(R.drawable.btn_allplay_normal_gray);
 }
 }
