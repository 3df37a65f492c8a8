/*
 * Starts the app at the menu screen. onCreate sets the shared preferences before the Data classes
 * load and prepares assets. It builds a BillingHub whose callback turns a grant or loss of the
 * upgrade SKU into DataBilling.upgrade or downgrade. Mobile ads start only when RunConfig shows no
 * start in progress or done, and the global interstitial is set up in the SDK's completion
 * callback. The lifecycle methods forward to billing, the interstitial and music, and the onClick
 * handlers open the games or the upgrade purchase.
 */
package com.jg.spongeminds.preschoolchristmas;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.jg.iap.BillingHub;
import com.jg.spongeminds.preschoolchristmas.data.DataAssets;
import com.jg.spongeminds.preschoolchristmas.data.DataBilling;
import com.jg.spongeminds.preschoolchristmas.data.DataUI;
import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.spongeminds.preschoolchristmas.data.DataUserPref;
import com.jg.toolbox.AdInterstitialGlobal;
import com.jg.toolbox.AdTool;
import com.jg.toolbox.BuildSettings;
import com.jg.toolbox.DebugWindow;
import com.jg.toolbox.InternetConnectionObserver;
import com.jg.toolbox.RunConfig;

/**
 * The start: loads saved data and fonts, starts billing, ads, the connection observer and music,
 * and opens the menu.
 */
public class MainActivity extends AppCompatActivity {

    BillingHub billingHub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before the Data classes load, so any of them reading RunConfig.SHARED_PREF finds it
        // in place.
        RunConfig.SHARED_PREF = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        DataUser.load();
        DataUI.load();
        DataBilling.load();
        DataUserPref.load();
        DataAssets.prepareAssets(getAssets());
        // Keeps the highest volume step of this device's music stream.
        RunConfig.DEVICE_MAX_VOLUME = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        InternetConnectionObserver.register(getApplicationContext());

        billingHub = new BillingHub(this, (sku, granted, purchaseTime) -> {
            // Reports for any other SKU are ignored.
            if (!BuildSettings.SKU_GOOGLE_UPGRADE.equals(sku)) return;
            // A false grant downgrades, so the upgrade follows the hub's latest report for the
            // SKU.
            if (granted) DataBilling.upgrade();
            else DataBilling.downgrade();
        });

        // The two flags stop a second start while one is running or after one has finished, for
        // example when this activity is created again.
        if (BuildSettings.ADS_ENABLED && !RunConfig.MOBILE_ADS_INITIALIZING && !RunConfig.MOBILE_ADS_INITIALIZED) {
            RunConfig.MOBILE_ADS_INITIALIZING = true;
            MobileAds.initialize(getApplicationContext(), status -> {
                RunConfig.MOBILE_ADS_INITIALIZING = false;
                RunConfig.MOBILE_ADS_INITIALIZED = true;
                // Interstitial setup waits until the SDK reports that its initialisation is
                // complete.
                AdInterstitialGlobal.getInstance().initAdInterstitial(getApplicationContext());
            });
        }
        if (BuildSettings.SHOW_DEBUG_WINDOW) DebugWindow.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingHub.onResume();
        // Runs on every resume, so coming back to the menu from a game reaches it too.
        AdTool.showInterstitial(this);
        Music.getInstance().onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Music.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hub made in onCreate is told when the activity ends.
        billingHub.onDestroy();
    }

    public void onClickColoringBook(View view) {
        startActivity(new Intent(this, ColoringBook.class));
    }

    public void onClickMatching(View view) {
        startActivity(new Intent(this, Matching.class));
    }

    public void onClickPuzzle(View view) {
        // The puzzle gets the user's saved difficulty and the name of its image asset.
        startActivity(new Intent(this, PuzzleActivity.class)
                .putExtra("difficulty", DataUser.puzzle_difficulty).putExtra("image", "puzzle_numbers.png"));
    }

    public void onClickWhatsDifferent(View view) {
        startActivity(new Intent(this, WhatsDifferentActivity.class));
    }

    public void onClickUpgrade(View view) {
        // Taps made before the hub is ready for a purchase flow do nothing.
        if (billingHub.isReadyForPurchaseFlow()) {
            billingHub.initiatePurchase(BuildSettings.SKU_GOOGLE_UPGRADE);
        }
    }
}
