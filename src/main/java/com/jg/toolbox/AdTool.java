/*
 * Static ad helpers sharing one process-wide checkpoint that paces interstitials. showInterstitial
 * applies the access gate, the initialization check and the timer in turn, then hands the show to
 * AdInterstitialGlobal on the UI thread.
 */
package com.jg.toolbox;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class AdTool {

    public static final String TAG = "AdTool";
    public static final String CHARTBOOST_TAG = ".Ads.Chartboost";
    public static final String ADMOB_TAG = ".Ads.AdMob";
    public static final String ADCOLONY_TAG = ".Ads.AdColony";
    public static long checkpoint;


    /**
     * The first call only starts the clock and returns false, so no ad shows until a full
     * threshold has passed. Example: with 90000 ms, a checkpoint at 1000 ms allows ads from 91001
     * ms on.
     */
    public static boolean isTimeForAd() {
        if (checkpoint == 0) {
            setCheckpoint();
            return false;
        }
        return System.currentTimeMillis() - checkpoint > BuildSettings.AD_TIMER_THRESHOLD;
    }

    public static void setCheckpoint() {
        Logg.ads(TAG, "resetting checkpoint");
        checkpoint = System.currentTimeMillis();
    }

    public static void showInterstitial(Activity activity) {
        if(! getAdsGatekeeperPermission(TAG + "showInterstitial")) return;

        if(! RunConfig.MOBILE_ADS_INITIALIZED) { //todo toast debug conditional too
            Logg.ads(TAG, "showInterstitial(): Google build. Mobile ads not initialized");
            return;
        }
        if(! isTimeForAd()) {
            Logg.ads(TAG, "showInterstitial(): Not time for ad");
            return;
        }

        // AdInterstitialAdMob checks isTimeForAd again before it actually displays the ad.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                AdInterstitialGlobal.getInstance().showAdInterstitial(activity);
            }
        });
    }

    // TODO: This will be better at the billing manager level
    public static boolean getAdsGatekeeperPermission(String tag) {
        // Full-version users are refused first; everyone else passes only with RUBY access.
        if(RunConfig.FULL_VERSION) {
            Logg.ads(TAG, tag + ".AdsGatekeeper(): Access denied. User upgraded.");
            return false;
        }
        if(RunConfig.USER_ACCESS !=  RunConfig.UserAccess.RUBY) {
            Logg.ads(TAG, tag + ".AdsGatekeeper(): Access denied. User is not a RUBY member");
            return false;
        }
        Logg.ads(TAG, tag + ".AdsGatekeeper(): Access granted.");
        return true;
    }

    public static void showToastAd(Context context) {
        Toast.makeText(context, "Toast Ad", Toast.LENGTH_SHORT).show();
        // Resetting the timer makes the toast count as a shown ad.
        AdTool.setCheckpoint();
    }

}
