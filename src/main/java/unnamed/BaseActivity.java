package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.R;

/**
 * Base of the app's screens: an optional content layout and title, messages handled on the main thread
 * or on a background thread, and the purchase hooks.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Delivers to handleMessage on the main thread.
     */
    protected Handler messageHandler;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return BaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * The content layout set in onCreate; 0 leaves it to the subclass.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The title set in onCreate; 0 keeps the activity's label.
     */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme of the settings, before super.onCreate so that the views inflated there take it.
        Integer themeId = AppSettings.getAppThemeResId(getApplicationContext());
        if (themeId != null) setTheme(themeId);
        super.onCreate(savedInstanceState);
        messageHandler = new Handler(Looper.getMainLooper(), callback);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        int titleResId = getTitleResId();
        if (titleResId != 0) {
            setTitle(titleResId);
        }
    }

    @Override
    protected void onDestroy() {
        messageHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
                backgroundThread = null;
                backgroundHandler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Handles a message sent through sendMessage and its kin, on the thread it was sent to. Returns
     * whether it was handled.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    private synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread(getClass().getSimpleName());
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper(), callback);
        }
        return backgroundHandler;
    }

    public void sendMessageDelayed(int what, Object obj, boolean background, long delayMillis) {
        Handler handler = background ? getBackgroundHandler() : messageHandler;
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    public void sendMessage(int what, Object obj, boolean background) {
        sendMessageDelayed(what, obj, background, 0);
    }

    public void sendUiMessage(int what, Object obj) {
        sendMessage(what, obj, false);
    }

    public void sendBackgroundMessage(int what, Object obj) {
        sendMessage(what, obj, true);
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a text from any thread.
     */
    public void showMessageText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a notice that stays longer than a message when longDuration is set.
     */
    public void showNotice(boolean longDuration, int resId) {
        Toast.makeText(this, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The alert dialog theme that matches the screen's theme, light or dark.
     */
    public int getDialogTheme() {
        TypedValue value = new TypedValue();
        boolean light = getTheme().resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0;
        return light ? R.style.Theme_AppCompat_Light_Dialog_Alert : R.style.Theme_AppCompat_Dialog_Alert;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLoudnessSetting();
    }

    /**
     * Called when the loudness normalization setting may have changed outside the screen (on resume,
     * after a purchase), for screens that show it.
     */
    protected void refreshLoudnessSetting() {
    }

    /**
     * Tints a drawable with the theme's control colour.
     */
    protected Drawable tintDrawable(Drawable drawable) {
        if (drawable != null) {
            ColorUtils.setTint(drawable, ThemeUtils.resolveThemeColor(this, R.attr.colorControlNormal, 0xff757575));
        }
        return drawable;
    }

    /**
     * Starts buying a product from the app store. The store is not part of this build (see
     * BillingService): what is already bought is reported, anything else is refused with a message.
     */
    public void launchPurchase(String sku) {
        if (BillingService.isPurchased(this, sku)) {
            onPurchaseStateChanged();
        } else {
            showMessage(R.string.purchase_unavailable);
        }
    }

    /**
     * Called when the purchases of this install changed.
     */
    protected void onPurchaseStateChanged() {
        refreshLoudnessSetting();
    }

    /**
     * Called when the licence state is known, for screens that show it.
     */
    protected void updateLicenseViews() {
    }

    // Podcasts and downloads: members their screens call.

    /** The screen's floating action button and toolbar, when its layout has them (set by the subclass). */
    protected FloatingActionButton fab;
    protected Toolbar toolbar;

    public void sendEmptyMessage(int what) {
        sendUiMessage(what, null);
    }

    public void sendMessage(int what) {
        sendUiMessage(what, null);
    }

    /** Sends a message with an argument to handleMessage on the main thread. */
    public void postMessage(int what, Object obj, int arg1) {
        messageHandler.sendMessage(messageHandler.obtainMessage(what, arg1, 0, obj));
    }

    public void sendMessage(int what, Object obj, int arg1) {
        postMessage(what, obj, arg1);
    }

    /** The toolbar's elevation in pixels; a screen whose artwork runs under the toolbar gives 0. */
    protected float getDefaultElevation() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Hands the queue to the player service, playing it or not: the service's local binder gives the
     * service, whose setPlayQueue(PlayQueue, boolean) takes the queue (reached by name, as SongsFragment does).
     */
    public void openQueue(PlayQueue queue, boolean play) {
        openQueue(this, queue, play);
    }

    /** The same from any context (SongsFragment and FolderBrowseFragment use it). */
    public static void openQueue(Context context, final PlayQueue queue, final boolean play) {
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent().setClassName(appContext, "com.valreVel.cloudPlayer.AudioPlayerService");
        appContext.startService(intent);
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    Object service = binder.getClass().getMethod("getService").invoke(binder);
                    service.getClass().getMethod("setPlayQueue", PlayQueue.class, boolean.class).invoke(service, queue, play);
                } catch (Exception e) {
                    Log.e("BaseActivity", "cannot hand the queue to the player", e);
                }
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
