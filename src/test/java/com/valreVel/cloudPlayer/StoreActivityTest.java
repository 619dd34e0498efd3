package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.server.ProductListServer;
import unnamed.FeaturesFragmentTest;
import unnamed.PremiumUtils;
import unnamed.Prefs;
import unnamed.TestPurchases;

/** The store lists the product list's products, marks what is owned and buys through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private ProductListServer server;

    @After
    public void tearDown() {
        TestPurchases.clear();
        Prefs.cache.clear();
        server.stop();
    }

    /** Waits until the list shows the given text in the footer of its first row ("" for none). */
    private static RecyclerView waitForList(StoreActivity store, int count, String premiumFooter) throws Exception {
        RecyclerView list = store.findViewById(unnamed.R.id.list);
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            // the list reloads 200 ms (of the looper clock) after a purchase
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            if (list.getAdapter().getItemCount() == count && list.getChildCount() > 0 && premiumFooter.equals(footer(list.getChildAt(0))))
                break;
        }
        return list;
    }

    private static String footer(View row) {
        return row.findViewById(unnamed.R.id.footer).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(unnamed.R.id.footer_title)).getText().toString() : "";
    }

    @Test
    public void listsTheProductListMarksWhatIsOwnedAndBuysThroughBilling() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new ProductListServer(0);
        JSONArray products = new JSONObject(FeaturesFragmentTest.PRODUCTS).getJSONArray("results");
        for (int i = 0; i < products.length(); i++)
            server.add(products.getJSONObject(i));
        Prefs.putString(context, "Url:" + StoreActivity.productsUrl, server.url() + "products");
        PackageInfo key = new PackageInfo();
        key.packageName = "com.valreVel.androidPlayerProKey";
        key.versionName = "1.0";
        shadowOf(context.getPackageManager()).installPackage(key);

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        RecyclerView list = waitForList(store, 3, "");
        // unpaid: the plugin that isn't installed is dropped; only the installed key is owned
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Premium", ((TextView) list.getChildAt(0).findViewById(unnamed.R.id.title)).getText().toString());
        assertEquals("", footer(list.getChildAt(0)));
        assertEquals("Installed", footer(list.getChildAt(1)));
        assertEquals("", footer(list.getChildAt(2)));

        // the billing stand-in answers unpaid: the purchase is refused, the gates stay shut
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumUtils.isPremium(context));

        // a test's paid state: the purchase goes through, the list marks it and the gates open
        TestPurchases.pay();
        list.getChildAt(0).performClick();
        list = waitForList(store, 3, "Purchased");
        assertEquals("Purchased", footer(list.getChildAt(0)));
        assertTrue(PremiumUtils.hasPremiumAccess(context));
    }

    @Test
    public void theStoreShownFirstAfterOnboardingLeadsOnToTheAppWhenLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new ProductListServer(0);
        Prefs.putString(context, "Url:" + StoreActivity.productsUrl, server.url() + "products");
        // as FirstLaunchActivity starts it when the trial's end offers the store
        Intent store = new Intent(context, StoreActivity.class).putExtra("Root", true);
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, store).setup().get();
        activity.finish();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
