/*
 * Compile-time switches and tuning constants read across the toolbox, including ad pacing and
 * flags printed by the debug windows. These are constant expressions, so Java inlines them into
 * the classes that use them, and those classes must be recompiled after a change.
 */
package com.jg.toolbox;

public class BuildSettings {

    /**
     * Per-network ad switches; only ADMOB_ENABLED is on.
     */
    public static final boolean ADMOB_ENABLED = true;
    public static final boolean CHARTBOOST_ENABLED = false;
    public static final boolean ADCOLONY_ENABLED = false;
    public static final boolean ADMOB_INMOBI_MEDIATION_ENABLED = false;
    public static final boolean ADMOB_ADCOLONY_MEDIATION_ENABLED = false;
    public static final boolean ADMOB_CHARTBOOST_MEDIATION_ENABLED = false;
    public static final boolean ADMOB_MEDIATION_ENABLED = false;

    /**
     * Master ad switches; ADS_ENABLED is also printed by both debug windows.
     */
    public static final boolean ADS_ENABLED = true;
    public static final boolean ADS_BANNER_ENABLED = true;
    public static final boolean ADS_INTERSTITIAL_ENABLED = true;

    public static final boolean OVERRIDE_USERDATA_LOAD = false;



    public static final boolean TEST_ADS_ENABLED = false;

    public static final boolean TOAST_ADS_ENABLED = false;

    /**
     * Ad Timer. Time between ads in milliseconds. Define default and developer values.
     */
    public static final long AD_TIMER_THRESHOLD = 180 * 500;
    /**
     * AD_TIMER_THRESHOLD is 180 × 500 = 90000 ms, so AdTool.isTimeForAd keeps ads at least 90
     * seconds apart. This developer value is a third of that, 30000 ms.
     */
    public static final long DEVELOPER_AD_TIMER_THRESHOLD = AD_TIMER_THRESHOLD / 3;

    /**
     * RATE_APP_THRESHOLD is the number of times the
     * app is opened before prompting the user to rate the app.
     */
    public static final int RATE_APP_THRESHOLD = 8;

    /**
     * Amazon flag.
     */
    public static final boolean AMAZON_BUILD = false;

    public static final boolean BILLING_ENABLED = true;

    public static final boolean LOG_DEVICE_INFO = false;

    /**
     * Logging switches, all off here.
     */
    public static final boolean LOG_ENABLED = false;
    public static final boolean LOG_TOUCHES = false;
    public static final boolean LOG_BILLING = false;
    public static final boolean LOG_DELTA = false;
    public static final boolean LOG_GL_FPS = false;
    public static final boolean LOG_ADS = false;

    /**
     * The debug runnables loop on RunConfig.SHOW_DEBUG_WINDOW, not on this constant.
     */
    public static final boolean SHOW_DEBUG_WINDOW = false;

    public static final boolean DEVELOPER_MODE = false;
    public static final boolean DEVELOPER_MODE_FULL_VERSION = false;
    public static final boolean DEVELOPER_DIAMOND_MEMBER = false;
    public static final boolean DEVELOPER_MUSIC = false;

    public static final String SKU_GOOGLE_UPGRADE = "play.christmas.upgrade";

    /**
     * Boolean states paired with the upgrade SKU string above, all false here.
     */
    public static final boolean SKU_GOOGLE_UPGRADE_PURCHASED = false;
    public static final boolean SKU_GOOGLE_UPGRADE_UNAVAILABLE = false;
    public static final boolean SKU_GOOGLE_UPGRADE_CANCELED = false;
    public static final boolean SKU_GOOGLE_UPGRADE_REFUNDED = false;

    public static final boolean OVERRIDE_QUERY_UPGRADE = false;

    public static final boolean ACKNOWLEDGE_PURCHASES_SUBS = true;
    public static final boolean ACKNOWLEDGE_PURCHASES_INAPP = true;


}
