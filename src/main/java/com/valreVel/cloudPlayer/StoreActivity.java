package com.valreVel.cloudPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.BillingService;
import unnamed.FeaturesFragment;
import unnamed.PremiumUtils;
import unnamed.StoreProduct;

/**
 * The store: offers the upgrade and hosts the features list of the product list, bought through
 * BaseActivity.launchPurchase. Started with "Root" when it is the first screen after onboarding.
 */
public class StoreActivity extends BaseActivity implements FeaturesFragment.FeaturesHost {
    /** The product list; the setting "Url:" + this points it elsewhere (AppSettings.getServiceUrl). */
    public static final String productsUrl = "https://store.example/products";

    public static void launch(Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store;
    }

    @Override
    protected int getTitleResId() {
        return R.string.store_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.store_upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the product a gate names (SettingsActivity.showStore), else the upgrade
                String sku = getIntent().getStringExtra("Sku");
                launchPurchase(sku != null ? sku : PremiumUtils.mainSku);
            }
        });
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.features_container, new FeaturesFragment(), "FeaturesFragment").commit();
    }

    /** Started as the first screen after onboarding ("Root"), the store leads on to the app when left. */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("Root", false))
            startActivity(new Intent(this, HomeActivity.class));
        super.finish();
    }

    /** Read on the list's worker thread; null when the product list can't be had. */
    @Override
    public InputStream getFeatureStream() {
        try {
            return new URL(AppSettings.getServiceUrl(this, productsUrl)).openStream();
        } catch (Exception e) {
            Log.e("StoreActivity", "product list error", e);
            return null;
        }
    }

    /** Marks what the billing service holds for this install as owned. */
    @Override
    public ArrayList<StoreProduct> applyFilter(ArrayList<StoreProduct> features, boolean alwaysFetch) {
        for (StoreProduct product : features)
            if (product.mProductId != null && BillingService.isPurchased(this, product.mProductId))
                product.mPurchased = true;
        return features;
    }

    /** A product with a product id is bought in the app; others are left to the list (their store page). */
    @Override
    public boolean handleFeatureClick(StoreProduct product) {
        if (product.mProductId == null)
            return false;
        launchPurchase(product.mProductId);
        return true;
    }

    @Override
    protected void onPurchaseStateChanged() {
        super.onPurchaseStateChanged();
        FeaturesFragment features = (FeaturesFragment) getFragmentManager().findFragmentByTag("FeaturesFragment");
        if (features != null)
            features.scheduleRefresh();
    }
}
