package com.valreVel.cloudPlayer;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.valreVel.helpers.RadioTimeHelper;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.BaseListActivity;
import unnamed.InterstitialAdManager;
import unnamed.LocalRouteProviderService;
import unnamed.MediaRouteManager;
import unnamed.PremiumUtils;
import unnamed.RadioFragment;
import unnamed.Prefs;

public class RadioActivity extends BaseListActivity implements SearchView.OnQueryTextListener, RadioFragment.Listener {

    private static final String LOGTAG = "RadioActivity";

    /**
     * Holds the time in milliseconds when an interstitial was last shown. Renaming the key loses
     * the stored time.
     */
    private static final String PREF_RADIO_LAST_INTERSTIAL_AD = "RadioLastInterstialAd";

    private static final int MSG_RADIO_BROWSE = 7192;
    private static final int MSG_PLAY = 7193;

    /**
     * the interstitial ad
     */
    private InterstitialAdManager interstitialAd = null;

    /**
     * The browse item waiting on the location permission request. It is resent and cleared in
     * onRequestPermissionsResult.
     */
    private RadioTimeHelper.BrowseItem pendingItem = null;

    /**
     * The cloud's favourites (users/{uid}/stations) of a signed-in TwistPass user, merged into the local
     * ones that the directory's Favorites row lists; removed with the screen.
     */
    private ListenerRegistration stationsRegistration = null;

    /**
     * the ad event listener
     */
    private AdListener adListener = new AdListener() {
        /**
         * Called when an ad is loaded.
         */
        @Override
        public void onAdLoaded() {
            Log.d(LOGTAG, "onAdLoaded");
        }

        /**
         * Called when an ad request failed.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e(LOGTAG, "onAdFailedToLoad errorCode=" + errorCode);
            // Clearing the manager means playBrowseItem never shows this ad. A new one is loaded
            // only when the activity is created again.
            interstitialAd = null;
        }

        /**
         * Called when an ad leaves the application (e.g., to go to the browser).
         */
        @Override
        public void onAdLeftApplication() {
            Log.d(LOGTAG, "onAdLeftApplication");
            interstitialAd = null;
        }

        /**
         * Called when an Activity is created in front of the app (e.g., an interstitial is shown, or an ad is clicked on).
         */
        @Override
        public void onAdOpened() {
            Log.d(LOGTAG, "onAdOpened");

            // remember when the last interstitial ad was shown
            Prefs.putLong(getApplicationContext(), PREF_RADIO_LAST_INTERSTIAL_AD, System.currentTimeMillis());
        }

        /**
         * Called when the user is about to return to the application after the ad has destroyed an Activity.
         */
        @Override
        public void onAdClosed() {
            Log.d(LOGTAG, "onAdClosed");

            interstitialAd = null;
        }
    };

    /**
     * Premium users never get the ad. The first call only records the current time and returns
     * false. After that, the ad is due more than 24 h (86,400,000 ms) after the last showing.
     */
    private static boolean isInterstitialDue(Context context) {
        // skip showing the interstitial ad if premium
        if (PremiumUtils.hasPremiumAccess(context))
            return false;

        // get the last time the interstitial was shown
        long lastShown = Prefs.getCachedLong(context, PREF_RADIO_LAST_INTERSTIAL_AD, 0);
        if (lastShown == 0) {
            // update the shared prefs so we don't show the ad on the first run
            lastShown = System.currentTimeMillis();
            Prefs.putLong(context, PREF_RADIO_LAST_INTERSTIAL_AD, lastShown);
        }

        return (System.currentTimeMillis() - lastShown) > (24 * 60 * 60 * 1000);
    }

    protected int getNavigationItemId() {
        return R.id.nav_radio;
    }

    protected int getTitleResId() {
        return R.string.radio_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();

        // the cloud's favourites come in before the directory's top level is read
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (PremiumUtils.hasTwistPassMonthly(context) && firebaseUser != null) {
            stationsRegistration = FirebaseFirestore.getInstance().collection("users").document(firebaseUser.getUid())
                    .collection("stations").addSnapshotListener(new RadioTimeHelper.StationsEventListener(context));
        }

        // instantiate fragment if this is a new creation
        if (savedInstanceState == null) {
            RadioFragment radioFragment = new RadioFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, radioFragment, "RadioFragment");
            transaction.commit();
        }

        // create an interstitial ad if needed
        if (isInterstitialDue(context)) {
            // Loaded up front but shown only after a successful play.
            interstitialAd = new InterstitialAdManager(this);
            interstitialAd.setAdUnitId(context.getString(R.string.interestial_ad_unit_id));
            interstitialAd.setAdListener(adListener);
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        }
    }

    @Override
    protected void onDestroy() {
        if (stationsRegistration != null) {
            stationsRegistration.remove();
        }
        super.onDestroy();
    }

    /**
     * Audio items are played. Any other item opens a deeper directory level.
     */
    public void playBrowseItem(RadioTimeHelper.BrowseItem item) {
        if (item.isAudio()) {
            final Context context = getApplicationContext();

            // turn the browse item into a play queue
            RadioTimeHelper.RadioPlayQueue q = new RadioTimeHelper.RadioPlayQueue(item.guide_id);

            // check if we are on the local or a cast route and if so, allow play
            MediaRouteManager.Route route = routeManager.getSelectedRoute();
            ComponentName cn = route.getProvider().getComponentName();
            boolean localPlayer = cn.equals(new ComponentName(context, LocalRouteProviderService.class));
            // Cast routes are recognised only by this class-name suffix.
            boolean castPlayer = cn.getClassName().endsWith(".CastMediaRouteProviderService");

            // check if the selected route can play live audio
            boolean liveAudio = route.supportsControlCategory("android.media.intent.category.LIVE_AUDIO");
            // The local player, a cast route, or any route that advertises live audio plays the
            // queue directly.
            if (liveAudio || localPlayer || castPlayer) {
                play(q, true);

                if ((interstitialAd != null) && (interstitialAd.isLoaded()))
                    interstitialAd.show();
            }
            else {
                // pause if currently playing
                if (mediaController.getPlaybackState().getState() == 3)
                    transportControls.pause();

                // The route can't play live audio, so playback is paused and the route is dropped.
                // The queue is played later through MSG_PLAY instead of here.
                routeManager.unselectRoute(2);

                // send the play queue
                sendMessage(MSG_PLAY, q, false);

                // show a toast to let the user know what just happened
                Toast toast = Toast.makeText(this, R.string.radio_route_switched, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Logged for every audio item, whichever route played it.
            App.logEvent(context, "dt_radio_play");
        }
        else {
            String key = item.key;

            // check if we need permission first to handle the local radio directory
            if ("local".equals(key) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                pendingItem = item;
                // This request code must match the one checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String [] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0x10fd);
                return;
            }

            // recurse into categories, etc.
            sendMessage(MSG_RADIO_BROWSE, item, mBackgroundMessages);
        }
    }
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RADIO_BROWSE: {

                RadioTimeHelper.BrowseItem item = (RadioTimeHelper.BrowseItem)msg.obj;

                // Each level replaces the current fragment on the back stack, so Back returns to
                // the previous level.
                RadioFragment f = new RadioFragment();
                f.setBrowseUrl(item.URL, item.text);

                android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, f, null);
                transaction.addToBackStack(null);
                try {
                    // commit throws IllegalStateException once the activity state is saved. The
                    // navigation is then logged and dropped.
                    transaction.commit();
                }
                catch (IllegalStateException e) {
                    Log.e(LOGTAG, "commit error", e);
                }

                break;
            }

            case MSG_PLAY: {
                play((PlayQueue)msg.obj, true);
                break;
            }

            default:
                return super.handleMessage(msg);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Browsing goes ahead whatever the grant results were, and the pending item is used only
        // once.
        if ((requestCode == 0x10fd) && (pendingItem != null)) {
            sendUiMessage(MSG_RADIO_BROWSE, pendingItem);
            pendingItem = null;
        }
    }

}
