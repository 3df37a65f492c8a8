/*
 * Activity-based twin of the GL debug window, showing version, access, billing and
 * ad-initialization state. While RunConfig.SHOW_DEBUG_WINDOW is true, its loop posts a UI-thread
 * refresh every 500 ms. Once the flag clears, it posts removal of the TextView from vg. run()
 * blocks in that loop, so it needs its own thread.
 */
package com.jg.toolbox;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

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


        // Checked once per pass after a 500 ms sleep, so closing can lag by up to half a second;
        // an interrupt is swallowed and never ends the loop.
        while(RunConfig.SHOW_DEBUG_WINDOW) {

            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All values are read from RunConfig and BuildSettings statics on the UI
                        // thread at each refresh.
                        String text = "";
                        text += "DEVELOPER_MODE = " + BuildSettings.DEVELOPER_MODE;
                        text += "\n";
                        text += "FULL_VERSION = " + RunConfig.FULL_VERSION;
                        text += "\n";
                        text += "USER_ACCESS = " + RunConfig.USER_ACCESS;
                        text += "\n";
                        text += "CONNECTED = " + InternetConnectionObserver.CONNECTED;
                        text += "\n";
                        text += "BILLING_ENABLED = " + BuildSettings.BILLING_ENABLED;
                        text += "\n";
                        text += "ACKNOWLEDGE_INAPP = " + BuildSettings.ACKNOWLEDGE_PURCHASES_INAPP;
                        text += "\n";
                        text += "ACKNOWLEDGE_SUBS = " + BuildSettings.ACKNOWLEDGE_PURCHASES_SUBS;
                        text += "\n";
                        text += "ADS_ENABLED = " + BuildSettings.ADS_ENABLED;
                        text += "\n";
                        text += "MOBILE_ADS_INITIALIZING = " + RunConfig.MOBILE_ADS_INITIALIZING;
                        text += "\n";
                        text += "MOBILE_ADS_INITIALIZED = " + RunConfig.MOBILE_ADS_INITIALIZED;
                        text += "\n";
                        text += "CHARTBOOST_INITIALIZED = " + RunConfig.CHARTBOOST_INITIALIZED;
                        text += "\n";
                        text += "TEST_ADS_ENABLED = " + BuildSettings.TEST_ADS_ENABLED;
                        text += "\n";
                        // When no checkpoint has been set, this refresh starts the ad timer as a
                        // side effect.
                        text += "isTimeForAd = " + AdTool.isTimeForAd();
                        text += "\n";
                        text += "DENOMINATOR = " + RunConfig.DENOMINATOR;
                        text += "\n";
                        text += "HAS_VALID_SKU = " + RunConfig.BILLING_HAS_VALID_SKU;
                        text += "\n";
                        text += "BILLING_CONNECTED = " + RunConfig.BILLING_CONNECTED;
                        text += "\n";
                        text += "ADMOB_BANNER_LOADED = " + RunConfig.ADMOB_BANNER_LOADED;

                        // Each refresh replaces the whole text instead of appending to it.
                        debugWindow.setText(text);
                    }
                });
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Queued behind any pending refresh, so the last update lands before the view is removed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vg.removeView(debugWindow);
            }
        });
    }

}
