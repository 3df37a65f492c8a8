/*
 * Loads and shows a Google Mobile Ads interstitial, holding at most one loaded ad in
 * mInterstitialAd. The constructor starts the first load through requestAd. requestAd loads only
 * when ads are initialized, no unexpired request is in flight, and no ad is held. A failed load
 * retries ten seconds later on the main looper. Showing an ad restarts the shared AdTool timer,
 * and dismissing it clears the ad and loads the next one.
 */
package com.jg.toolbox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdInterstitialAdMob implements AdInterstitial {

    public static final String TAG = "AdInterstitialAdMob";
    /**
     * Null until onAdLoaded delivers an ad, and cleared again on dismissal or failure to show;
     * requestAd loads a replacement only while this is null.
     */
    private InterstitialAd mInterstitialAd = null;
    private AdListener mAdListener;
    private String mInterstitialAdUnitId;
    private FullScreenContentCallback mFullScreenContentCallback;
    Context mCtx;
    /**
     * Set when a load starts and cleared by both load callbacks and onAdClosed; with
     * requestCheckpoint it stops loads from overlapping.
     */
    public boolean isRequesting = false;
    long requestCheckpoint = 0;
    /**
     * Bound to the main looper, so retries from delayedRequestAd run on the UI thread whichever
     * thread scheduled them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdInterstitialAdMob(Context context, String interstitialAdUnitId, FullScreenContentCallback fullScreenContentCallback) {
        Logg.ads(TAG, "Constructor: AdInterstitialAdMob");
        mCtx = context;
        mInterstitialAdUnitId = interstitialAdUnitId;
        // A caller's callback replaces the default entirely, so the caller's code then decides
        // whether the ad is cleared and reloaded after showing.
        if(fullScreenContentCallback != null) {
            mFullScreenContentCallback = fullScreenContentCallback;
        } else {
            mFullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Logg.ads(TAG + AdTool.ADMOB_TAG, "onAdFailedToShowFullScreenContent");
                    Logg.toastLog(mCtx, TAG + AdTool.ADMOB_TAG, adError.getMessage());
                    // The ad must be dropped before requesting, because requestAd skips loading
                    // while mInterstitialAd is non-null.
                    mInterstitialAd = null;
                    requestAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Logg.ads(TAG + AdTool.ADMOB_TAG, "onAdShowedFullScreenContent");
                    // The next isTimeForAd gap is counted from the moment this ad appeared.
                    AdTool.setCheckpoint();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Logg.ads(TAG + AdTool.ADMOB_TAG, "onAdDismissedFullScreenContent");
                    onAdClosed();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logg.ads(TAG + AdTool.ADMOB_TAG, "onAdImpression");
                }
            };
        }
        // Runs last so the callback field is set before any load can complete; if ads are not
        // initialized yet, nothing loads until a later requestAd or showAdInterstitial call.
        requestAd();
    }
    public AdInterstitialAdMob(Context context) {
        this(context, IdVault.getAdMobIdInterstitial(), null);
    }

    public AdInterstitialAdMob(Context context, String interstitialAdUnitId) {
        this(context, interstitialAdUnitId, null);
    }

    @Override
    public void resume(Activity activity) {
        Logg.ads(TAG, "resume");
    }

    /**
     * Drops the ad and context, and cancels a pending retry; any later requestAd call would load
     * with a null context.
     */
    public void destroy() {
        Logg.ads(TAG, "destroy");
        mHandler.removeCallbacksAndMessages(null);
        mInterstitialAd = null;
        mCtx = null;
    }

    /**
     * Example: a load started at 10000 ms still counts as in flight at 11500 ms, but counts as
     * timed out at 12100 ms (2100 > 2000).
     */
    boolean isRequestTimedOut() {

        // TODO: If a request is started from another class, can this class know the time?
        return System.currentTimeMillis() - requestCheckpoint > 2000;
    }


    public void requestAd() {
        // Make sure mobileads.initialize() has completed
        if(! RunConfig.MOBILE_ADS_INITIALIZED) {
            Logg.ads(TAG, "requestAd(): MobileAds.initialize has not completed...exiting");
            return;
        }

        // A request older than two seconds is treated as abandoned: the flag is cleared and this
        // call starts a fresh load.
        if(isRequesting){
            if(! isRequestTimedOut()) {
                Logg.ads(TAG, "requestAd(): Request already in progress...exiting");
                return;
            }
            isRequesting = false;
            Logg.ads(TAG, "requestAd(): Request timed out.");
        }
        AdRequest.Builder builder = new AdRequest.Builder();

        // If we already have an interstitial loaded. Exit.
        if(mInterstitialAd == null) {
            Logg.ads(TAG, "requestAd(): mInterstitialAd is null...calling Interstitial.load()");
            // Flag and timestamp are set before load, so a second call that arrives while this one
            // is pending exits early.
            isRequesting = true;
            requestCheckpoint = System.currentTimeMillis();
            InterstitialAd.load(mCtx, mInterstitialAdUnitId, builder.build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            Logg.ads(TAG, "onAdLoaded");
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            isRequesting = false;
                            mInterstitialAd = interstitialAd;
                            // Each newly loaded ad needs the callback attached, or its show and
                            // dismiss events would not reach this class.
                            mInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Handle the error
                            isRequesting = false;
                            Logg.ads(TAG,"onAdFailedToLoad: error=" + loadAdError.getMessage());
                            // The retry goes through all of requestAd's guards again.
                            delayedRequestAd();
                        }
                    });
            Logg.ads(TAG, "requestAd(): Requesting interstitial ad");
        } else {
            Logg.ads(TAG, "requestAd(): We already have an interstitial loaded...exiting");
        }
    }

    void delayedRequestAd() {
        Logg.ads(TAG, "delayedRequestAd()");
        mHandler.postDelayed(this::requestAd, 10000);
    }

    @Override
    public void showAdInterstitial(Activity activity) {
        // When nothing is loaded, this call starts a load instead of showing, so an ad can appear
        // on a later call.
        if(mInterstitialAd == null) {
            Logg.ads(TAG, "showAdInterstitial(): mInterstitial is null");
            requestAd();
        } else {
            Logg.ads(TAG, "showAdInterstitial(): mInterstitial is loaded");
            // When it is too soon, the loaded ad is kept for a later call rather than discarded.
            if(AdTool.isTimeForAd()) {
                Logg.ads(TAG, "showAdInterstitial(): isTimeForAd = true");
                Logg.ads(TAG, "showAdInterstitial(): showing ad with adUnitId=" + mInterstitialAd.getAdUnitId());
                mInterstitialAd.show(activity);
            } else {
                Logg.ads(TAG, "showAdInterstitial(): isTimeForAd = false");
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null;
    }

    /**
     * The ad is cleared before requestAd, which would otherwise exit because an ad is still held.
     */
    public void onAdClosed() {
        Logg.ads(TAG, "closing ad");
        isRequesting = false;
        mInterstitialAd = null;
        AdTool.setCheckpoint();

        requestAd();
    }
}
