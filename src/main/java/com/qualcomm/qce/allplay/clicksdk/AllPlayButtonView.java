/*
 * Image button that opens a player list dialog when clicked and shows whether players are
 * available: the checked image when PlayerManager reports players, otherwise a normal image that
 * subclasses replace. While animating, the foreground image is cleared and an animated background
 * runs instead; stopping removes that background and recomputes the image. setChecked,
 * playAnimation and stopAnimation post their work to the view's queue, so it runs on the UI thread
 * in the order posted. A static list holds every button currently attached to a window.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.util.Vector;

import unnamed.PlayerManager;
import unnamed.PlayerListDialog;
import unnamed.R;

public class AllPlayButtonView extends ImageButton implements OnClickListener {

    /**
     * Each button is added on attach and removed on detach; getAllPlayButtonViews hands out this
     * same list.
     */
    static Vector<AllPlayButtonView> allButtonViews = new Vector<AllPlayButtonView>();

    private Context context;
    private PlayerListDialog dialog;
    protected int mode;

    public AllPlayButtonView(Context context) {
        super(context);
        setContext(context);
        mode = 0;
        updateAppearance();
    }

    public AllPlayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        mode = 0;
        updateAppearance();
    }

    private void setContext(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    /**
     * A non-null background means the animation is installed, so checking leaves it alone.
     * Unchecking goes through stopAnimation, which posts again and then picks the image from
     * PlayerManager rather than from this flag.
     */
    private void refreshState(boolean checked)
    {
        if (checked) {
            // if not in animation state, show the checked image
            if (getBackground() == null) {
                showCheckedImage();
            }
        } else {
            // stop any running animation and restore the regular appearance
            stopAnimation();
        }
    }
    
    public static Vector<AllPlayButtonView> getAllPlayButtonViews() {
        return allButtonViews;
    }

    protected void showCheckedImage() {
        setImageResource(R.drawable.btn_allplay_checked);
    }

    /**
     * The flag is captured now and applied later on the UI thread.
     */
    public void setChecked(final boolean checked) {
        post(new Runnable() {
            
            @Override
            public void run() {

                refreshState(checked);
            }
        });
    }

    protected void showNormalImage() {
        setImageResource(R.drawable.btn_allplay_normal_white);
    }

    protected void showAnimationBackground() {
        setBackgroundResource(R.drawable.allplay_button_anim);
    }

    public void playAnimation()
    {
        post(new Runnable() {
            @Override
            public void run() {
                Drawable d = getBackground();
                AnimationDrawable frameAnimation = null;
                // Returning while the current animation runs keeps repeated calls from restarting
                // it.
                if (d != null && d instanceof AnimationDrawable) {
                    frameAnimation = (AnimationDrawable)d;
                }

                // already animating
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    return;
                }

                // clear the foreground image so the animated background shows
                setImageResource(0);
                showAnimationBackground();
                d = getBackground();
                // If the resource did not produce an AnimationDrawable, the image stays cleared
                // and nothing starts.
                if (d != null && d instanceof AnimationDrawable) {
                    frameAnimation = (AnimationDrawable)d;
                } else {
                    return;
                }

                if (frameAnimation != null) {
                    frameAnimation.start();
                }
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
    
    public void stopAnimation()
    {
        post(new Runnable() {
            @Override
            public void run() {
                Drawable d = getBackground();
                AnimationDrawable frameAnimation = null;
                if (d != null && d instanceof AnimationDrawable) {
                    frameAnimation = (AnimationDrawable)d;
                }
                // Only a running animation is stopped and has its background removed;
                // updateAppearance runs in every case.
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                    setBackgroundResource(0);
                }

                updateAppearance();
            }
        });
    }

    /**
     * Called from both constructors, so a new button starts with the image that matches the
     * current player state.
     */
    protected void updateAppearance() {
        boolean hasPlayers = PlayerManager.getInstance().hasPlayers();
        if (hasPlayers) {
            showCheckedImage();
        } else {
            showNormalImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching both records the button in the shared list and registers it with
        // PlayerManager.
        allButtonViews.add(this);
        PlayerManager.getInstance().registerButton(this);
    }

    @Override
    public void onClick(View v) {
        // Each click creates a new dialog and replaces the stored one, so only the latest is
        // dismissed on detach.
        dialog = PlayerListDialog.create(context);
        dialog.open();
    }

    // dismiss the player list dialog if this button goes away
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        allButtonViews.remove(this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
