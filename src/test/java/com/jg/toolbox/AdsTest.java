/*
 * Checks ad rules under Robolectric: which users AdTool admits, the 90-second spacing tracked in
 * the static AdTool.checkpoint, an AdMob interstitial loading, showing and reloading, destroy
 * cancelling a pending retry, and the toast ad. RunConfig and AdTool hold static state shared by
 * all tests, so the @Before method resets it each time: a free RUBY user, ads initialized,
 * checkpoint zero.
 */
package com.jg.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void freeUserWithAdsReady() {
        RunConfig.FULL_VERSION = false;
        RunConfig.USER_ACCESS = RunConfig.UserAccess.RUBY;
        RunConfig.MOBILE_ADS_INITIALIZED = true;
        AdTool.checkpoint = 0;
    }

    @Test
    public void gatekeeperAdmitsOnlyFreeRubyUsersAndTimerWaitsNinetySeconds() {
        assertTrue(AdTool.getAdsGatekeeperPermission("test"));
        RunConfig.FULL_VERSION = true;
        assertFalse(AdTool.getAdsGatekeeperPermission("test"));
        RunConfig.FULL_VERSION = false;
        RunConfig.USER_ACCESS = null;
        assertFalse(AdTool.getAdsGatekeeperPermission("test"));

        // With checkpoint 0 the first call returns false and moves the checkpoint off zero, so the
        // timer starts instead of firing at once; 80 s ago is still too soon, and 90.001 s ago is
        // enough.
        assertFalse(AdTool.isTimeForAd());
        assertNotEquals(0, AdTool.checkpoint);
        AdTool.checkpoint = System.currentTimeMillis() - 80000;
        assertFalse(AdTool.isTimeForAd());
        AdTool.checkpoint = System.currentTimeMillis() - 90001;
        assertTrue(AdTool.isTimeForAd());
    }

    @Test
    public void interstitialLoadsShowsOnlyWhenTimeAndLoadsTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInterstitialAdMob ad = new AdInterstitialAdMob(activity);
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());

        AdTool.checkpoint = System.currentTimeMillis();
        ad.showAdInterstitial(activity);
        assertTrue("not shown before the timer allows", ad.isLoaded());

        // A checkpoint of 1 ms after the epoch is long past 90 s, so the ad shows; afterward the
        // checkpoint must be within 5 s of now, and idling the looper lets the next ad load.
        AdTool.checkpoint = 1;
        ad.showAdInterstitial(activity);
        assertFalse("shown and dismissed", ad.isLoaded());
        assertTrue(System.currentTimeMillis() - AdTool.checkpoint < 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the next ad loads", ad.isLoaded());
    }

    @Test
    public void destroyCancelsTheRetryAfterAFailedLoad() {
        // Building the ad with ads uninitialized leaves it unloaded; the retry is then scheduled
        // by hand, and after 11 s of idling it still has not loaded, showing that destroy dropped
        // the retry.
        RunConfig.MOBILE_ADS_INITIALIZED = false;
        AdInterstitialAdMob ad = new AdInterstitialAdMob(Robolectric.buildActivity(Activity.class).setup().get());
        RunConfig.MOBILE_ADS_INITIALIZED = true;
        ad.delayedRequestAd(); // as onAdFailedToLoad does
        ad.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertFalse(ad.isLoaded());
    }

    @Test
    public void toastAdShowsAndRestartsTimer() {
        AdTool.showToastAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("Toast Ad", ShadowToast.getTextOfLatestToast());
        assertNotEquals(0, AdTool.checkpoint);
    }
}
