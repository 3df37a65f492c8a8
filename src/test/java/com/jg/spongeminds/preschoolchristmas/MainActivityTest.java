/*
 * These Robolectric tests launch the main activity the way the launcher would and check what
 * start-up does. They cover the visible menu buttons and the screens two of them open, saved
 * preferences copied into static data holders, billing and ad state, the music pausing, and the
 * interstitial timer across resumes. RunConfig, AdTool and BillingClient.OWNED_PURCHASES are
 * static, so they would carry over between tests; freshStart resets the flags before each test and
 * clearStore empties the purchases after it. Every test goes through launch, which drains the main
 * looper so work posted during start-up has run before anything is asserted.
 */
package com.jg.spongeminds.preschoolchristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jg.spongeminds.preschoolchristmas.data.DataAssets;
import com.jg.spongeminds.preschoolchristmas.data.DataBilling;
import com.jg.spongeminds.preschoolchristmas.data.DataUI;
import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.spongeminds.preschoolchristmas.data.DataUserPref;
import com.jg.toolbox.AdInterstitialGlobal;
import com.jg.toolbox.AdTool;
import com.jg.toolbox.BuildSettings;
import com.jg.toolbox.RunConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshStart() {
        // Registers media info for the music resource URI so the shadow player can prepare and
        // play it: a duration of 2000000 ms and no preparation delay. The URI is built the same
        // way as the package name plus the raw resource id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + "com.jg.spongeminds.preschoolchristmas" + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(2000000, 0));
        // Each test starts in the free version with mobile ads not yet initialised. A checkpoint
        // of 0 is what the interstitial test's first resume starts the ad timer from.
        RunConfig.FULL_VERSION = false;
        RunConfig.MOBILE_ADS_INITIALIZING = false;
        RunConfig.MOBILE_ADS_INITIALIZED = false;
        AdTool.checkpoint = 0;
    }

    @After
    public void clearStore() {
        // Purchases added by one test must not make the next launch see an owned upgrade.
        BillingClient.OWNED_PURCHASES.clear();
    }

    /**
     * The explicit MAIN/LAUNCHER intent gives the activity the same intent it receives from the
     * home screen.
     */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.jg.spongeminds.preschoolchristmas", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs tasks posted during setup, such as billing or ad callbacks, so the returned
        // activity has finished starting.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The start command (see README): shows the main screen in target/main-screen.png and prints its buttons. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMenu() throws Exception {
        MainActivity activity = launch().get();
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size. FileOutputStream throws if the target directory does not exist.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder buttons = new StringBuilder();
        collectButtons(activity.findViewById(R.id.menu), buttons);
        System.out.println("Main screen (target/main-screen.png) buttons:" + buttons);

        // The order follows collectButtons' depth-first walk under R.id.menu. Hidden buttons are
        // not listed.
        assertEquals(" [Coloring Book] [Memory Game] [Puzzle] [Spot the Difference] [Upgrade]", buttons.toString());
        activity.findViewById(R.id.coloring_book).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // only the activity it started.
        assertEquals(ColoringBook.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.matching).performClick();
        assertEquals(Matching.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(DataAssets.CLOUDY);
        assertTrue(RunConfig.DEVICE_MAX_VOLUME > 0);
        assertTrue(RunConfig.BILLING_CONNECTED);
        assertTrue(RunConfig.MOBILE_ADS_INITIALIZED);
        assertTrue(AdInterstitialGlobal.getInstance().isLoaded());
        assertTrue(Music.getInstance().mp.isPlaying());
        // Calling onPause directly must stop the shared Music player, which was playing after
        // launch.
        activity.onPause();
        assertFalse(Music.getInstance().mp.isPlaying());
    }

    /**
     * Walks the tree depth first and appends " [text]" for each Button. It returns before
     * recursing when a view is not VISIBLE, so the buttons inside a hidden or gone container are
     * left out as well.
     */
    static void collectButtons(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) out.append(" [").append(((Button) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void startLoadsSavedData() {
        // The preferences are written to the file named after the package and committed
        // synchronously before launch, so start-up has values to load into DataUser, DataUI,
        // DataBilling and DataUserPref.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jg.spongeminds.preschoolchristmas", Context.MODE_PRIVATE).edit()
                .putInt("memory_guesses", 21).putFloat("memory_time", 33f).putBoolean("ui_welcome_screen_shown", true)
                .putBoolean("billing_purchased_emerald", true).putBoolean("sound", false).commit();
        launch();
        assertEquals(21, DataUser.memory_guesses);
        assertEquals(33f, DataUser.memory_time, 0);
        assertTrue(DataUI.UI_WELCOME_SCREEN_SHOWN);
        assertTrue(DataBilling.BILLING_PURCHASED_EMERALD);
        assertFalse(DataUserPref.SOUND);
    }

    @Test
    public void upgradeWithUnpaidStoreKeepsFreeVersionWithAds() {
        MainActivity activity = launch().get();
        // The store must be ready before the click, or the check would pass without any purchase
        // flow having run.
        assertTrue(activity.billingHub.isReadyForPurchaseFlow());
        activity.findViewById(R.id.upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RunConfig.FULL_VERSION);
        assertTrue(AdTool.getAdsGatekeeperPermission("test"));
    }

    @Test
    public void ownedUpgradeMakesFullVersionAndStopsAds() throws Exception {
        // The purchase is placed in the store before launch, so the start-up query finds the
        // upgrade SKU already owned.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"" + BuildSettings.SKU_GOOGLE_UPGRADE
                + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "signature"));
        launch();
        assertTrue(RunConfig.FULL_VERSION);
        assertFalse(AdTool.getAdsGatekeeperPermission("test"));
    }

    @Test
    public void interstitialShowsOnResumeOnlyOnceTheTimerAllows() {
        // The first pause/resume only starts the timer, and the second comes too soon, so the ad
        // stays loaded both times. Moving the checkpoint back by AD_TIMER_THRESHOLD + 1 ms makes
        // the elapsed time exceed the threshold by 1 ms. The third resume therefore shows the ad,
        // and after dismissal it is no longer loaded.
        ActivityController<MainActivity> controller = launch();
        controller.pause().resume();
        assertTrue("the first check only starts the timer", AdInterstitialGlobal.getInstance().isLoaded());
        controller.pause().resume();
        assertTrue(AdInterstitialGlobal.getInstance().isLoaded());
        AdTool.checkpoint = System.currentTimeMillis() - BuildSettings.AD_TIMER_THRESHOLD - 1;
        controller.pause().resume();
        assertFalse("shown and dismissed", AdInterstitialGlobal.getInstance().isLoaded());
    }
}
