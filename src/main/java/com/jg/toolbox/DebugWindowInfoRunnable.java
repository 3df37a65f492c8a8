package com.jg.toolbox;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Must run off the UI thread, because it sleeps in a loop. While RunConfig.SHOW_DEBUG_WINDOW is
 * true, it refreshes the text on the UI thread every 500 ms. Once the flag is cleared, it removes
 * the view.
 */
class DebugWindowInfoRunnable implements Runnable {

    final Activity activity;
    final TextView debugWindow;
    final ViewGroup vg;

    DebugWindowInfoRunnable(Activity activity, TextView debugWindow, ViewGroup vg){
        this.activity = activity;
        this.debugWindow = debugWindow;
        this.vg = vg;
    }

    @Override
    public void run() {


        while(RunConfig.SHOW_DEBUG_WINDOW) {

            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String delta = "";
                        delta += "DEVELOPER_MODE = " + BuildSettings.DEVELOPER_MODE;
                        delta += "\n";
                        delta += "FULL_VERSION = " + RunConfig.FULL_VERSION;
                        delta += "\n";
                        delta += "USER_ACCESS = " + RunConfig.USER_ACCESS;
                        delta += "\n";
                        delta += "CONNECTED = " + InternetConnectionObserver.CONNECTED;
                        delta += "\n";
                        delta += "BILLING_ENABLED = " + BuildSettings.BILLING_ENABLED;
                        delta += "\n";
                        delta += "ACKNOWLEDGE_INAPP = " + BuildSettings.ACKNOWLEDGE_PURCHASES_INAPP;
                        delta += "\n";
                        delta += "ACKNOWLEDGE_SUBS = " + BuildSettings.ACKNOWLEDGE_PURCHASES_SUBS;
                        delta += "\n";
                        delta += "ADS_ENABLED = " + BuildSettings.ADS_ENABLED;
                        delta += "\n";
                        delta += "MOBILE_ADS_INITIALIZING = " + RunConfig.MOBILE_ADS_INITIALIZING;
                        delta += "\n";
                        delta += "MOBILE_ADS_INITIALIZED = " + RunConfig.MOBILE_ADS_INITIALIZED;
                        delta += "\n";
                        delta += "CHARTBOOST_INITIALIZED = " + RunConfig.CHARTBOOST_INITIALIZED;
                        delta += "\n";
                        delta += "TEST_ADS_ENABLED = " + BuildSettings.TEST_ADS_ENABLED;
                        delta += "\n";
                        // This call has a side effect: when the checkpoint is still 0, it starts
                        // the ad timer. So opening the window alone delays the first ad.
                        delta += "isTimeForAd = " + AdTool.isTimeForAd();
                        delta += "\n";
                        delta += "DENOMINATOR = " + RunConfig.DENOMINATOR;
                        delta += "\n";
                        delta += "HAS_VALID_SKU = " + RunConfig.BILLING_HAS_VALID_SKU;
                        delta += "\n";
                        delta += "BILLING_CONNECTED = " + RunConfig.BILLING_CONNECTED;
                        delta += "\n";
                        delta += "ADMOB_BANNER_LOADED = " + RunConfig.ADMOB_BANNER_LOADED;

                        debugWindow.setText(delta);
                    }
                });
                // Interrupts are swallowed, so only clearing the flag ends the loop.
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // The view is removed on the UI thread, since views may only be changed there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vg.removeView(debugWindow);
            }
        });
    }

}
