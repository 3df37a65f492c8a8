/*
 * Process-wide holder for one AdInterstitial, created as the AdMob-backed implementation on the
 * first initAdInterstitial call and reached through getInstance.
 */
package com.jg.toolbox;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdInterstitialGlobal {
    static final String TAG = "AdInterstitialGlobal";
    private AdInterstitial adInterstitial;

    /**
     * The holder class is initialized only on the first getInstance call, which is when INSTANCE
     * gets built.
     */
    private static final class SingletonHolder {
        private static final AdInterstitialGlobal INSTANCE = new AdInterstitialGlobal();
    }

    public static AdInterstitialGlobal getInstance() {
        return AdInterstitialGlobal.SingletonHolder.INSTANCE;
    }

    public void initAdInterstitial(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (adInterstitial != null) { return; }
        adInterstitial = new AdInterstitialAdMob(context);
    }
    public void setCallback(FullScreenContentCallback fullScreenContentCallback) {
    }
    public void showAdInterstitial(Activity activity) {
        if(! RunConfig.MOBILE_ADS_INITIALIZED) { return; }
        Logg.ads(TAG, "showAdInterstitial");
        // initAdInterstitial must have run first; unlike isLoaded, this has no null check.
        adInterstitial.showAdInterstitial(activity);
    }

    public boolean isLoaded() {
        if (adInterstitial == null) { return false; }
        return adInterstitial.isLoaded();
    }

    public void resume(Activity activity) {
    }
}
