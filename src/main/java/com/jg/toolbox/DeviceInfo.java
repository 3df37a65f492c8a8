/*
 * Chooses a bitmap sample size from the display's longest side and keeps it in a static field for
 * image loading.
 */
package com.jg.toolbox;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /**
     * inSampleSize for full-screen images drawn at 2048 px: 1 on large displays, more on small ones.
     */
    public static int BITMAP_SAMPLE_SIZE = 1;

    public static void load(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int longest = Math.max(dm.widthPixels, dm.heightPixels);
        BITMAP_SAMPLE_SIZE = 1;
        // Doubles while twice the current size still fits in 2048: a 1024 px side gives 2, a 480
        // px side gives 4, and a 1280 px side stays at 1.
        while (longest * BITMAP_SAMPLE_SIZE * 2 <= 2048) {
            BITMAP_SAMPLE_SIZE *= 2;
        }
        if (BuildSettings.LOG_DEVICE_INFO) {
            Logg.log("DeviceInfo", dm.widthPixels + "x" + dm.heightPixels + " BITMAP_SAMPLE_SIZE=" + BITMAP_SAMPLE_SIZE);
        }
    }
}
