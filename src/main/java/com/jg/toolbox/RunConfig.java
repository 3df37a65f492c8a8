/*
 * Plain mutable statics read and written from anywhere in the process with no locking. Their
 * values persist between tests in one run, so tests assign them directly, for example FULL_VERSION
 * and SHARED_PREF before each coloring book test.
 */
package com.jg.toolbox;

import android.content.SharedPreferences;

/**
 * State of the running app, shared by all its parts.
 */
public class RunConfig {

    public enum UserAccess { RUBY }

    /**
     * Null until something assigns it; tests give it a preferences file from the application
     * context.
     */
    public static SharedPreferences SHARED_PREF;

    public static boolean FULL_VERSION = false;
    public static UserAccess USER_ACCESS = UserAccess.RUBY;

    public static boolean MOBILE_ADS_INITIALIZING = false;
    public static boolean MOBILE_ADS_INITIALIZED = false;
    public static boolean CHARTBOOST_INITIALIZED = false;
    public static boolean ADMOB_BANNER_LOADED = false;
    public static int DENOMINATOR = 1;

    public static boolean BILLING_CONNECTING = false;
    public static boolean BILLING_CONNECTED = false;
    public static boolean BILLING_HAS_VALID_SKU = false;

    /**
     * Left at the int default of 0 until assigned.
     */
    public static int DEVICE_MAX_VOLUME;
    /**
     * Starts from the build flag at class load and can be toggled at run time without touching the
     * build setting.
     */
    public static boolean SHOW_DEBUG_WINDOW = BuildSettings.SHOW_DEBUG_WINDOW;
    public static boolean SHOW_LOADING = false;
}
