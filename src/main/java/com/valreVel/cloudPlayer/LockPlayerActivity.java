/*
 * Shows a player over the lock screen with a clock that updates every minute. onResume starts the
 * clock by posting an update message. handleMessage redraws the clock and schedules the next
 * update for the start of the following minute. onPause removes the pending message so no updates
 * run while paused. On Android M and later the activity closes itself when the device is secure
 * but already unlocked.
 */
package com.valreVel.cloudPlayer;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.BaseLockActivity;

public class LockPlayerActivity extends BaseLockActivity {

  private static final int MSG_UPDATE_CLOCK = 643453;

  private TextView clockView = null;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_lock_player;
  }

  @Override
  public void onBackPressed() {
    super.exitLock();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    final Window window = getWindow();
    // Lets the window appear above the lock screen and dismiss a non-secure keyguard, full screen
    // with dimmed system bars.
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    super.onCreate(savedInstanceState);
    clockView = (TextView) findViewById(R.id.clock);
  }

  @Override
  protected void onPause() {
    handler.removeMessages(MSG_UPDATE_CLOCK);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      // A secure device that is already unlocked needs no lock-screen player.
      if ((kgm.isDeviceSecure()) && (!kgm.isDeviceLocked())) {
        finish();
        return;
      }
    }

    sendMessage(MSG_UPDATE_CLOCK);
  }

  @Override
  protected boolean handleMessage(final Message msg) {
    Context context = getApplicationContext();
    switch (msg.what) {
      case MSG_UPDATE_CLOCK: {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        String timeString = DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_TIME);
        // Splits at the first space to drop any AM/PM suffix or prefix, e.g. "9:05 PM" becomes
        // "9:05".
        int ampIndex = timeString.indexOf(' ');
        if (ampIndex != -1) {
          // A leading digit means the marker follows the time, so the part before the space is
          // kept; otherwise the part after it is kept, e.g. "PM 9:05" becomes "9:05".
          timeString = Character.isDigit(timeString.charAt(0))
              ? timeString.substring(0, ampIndex) : timeString.substring(ampIndex + 1);
        }
        clockView.setText(timeString);
        // Example: at 9:05:42.300, adding a minute gives 9:06:42.300, and zeroing seconds and
        // milliseconds gives 9:06:00.000. The next update therefore comes in 17.7 s, at the minute
        // change.
        cal.setTimeInMillis(cal.getTimeInMillis() + DateUtils.MINUTE_IN_MILLIS);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        long then = cal.getTimeInMillis();
        sendMessageDelayed(MSG_UPDATE_CLOCK, then - System.currentTimeMillis());
        return true;
      }
    }
    // Other messages go to the base activity's handler.
    return super.handleMessage(msg);
  }
}
