package com.valreVel.cloudPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BaseActivity;
import unnamed.PremiumUtils;

/**
 * The store: offers the upgrade, bought through BaseActivity.launchPurchase. Started with "Root"
 * when it is the first screen after onboarding.
 */
public class StoreActivity extends BaseActivity {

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
                launchPurchase(PremiumUtils.mainSku);
            }
        });
    }
}
