/*
 * Records which one-time UI screens have been shown, as static booleans. load fills them from
 * RunConfig.SHARED_PREF, using false for absent keys, and update writes them back under the same
 * keys. Callers set a field and then call update. DataBilling.downgrade clears
 * UI_UPGRADE_SUCCESS_SHOWN without calling this class's update.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import android.content.SharedPreferences;

import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

public class DataUI {
    public static String TAG = "DataUI";

    public static boolean UI_UPGRADE_SUCCESS_SHOWN = false;
    public static boolean UI_DIAMOND_SUCCESS_SHOWN = false;
    public static boolean UI_EMERALD_SUCCESS_SHOWN = false;
    public static boolean UI_DIAMOND_DOWNGRADE_TO_EMERALD_SHOWN = false;
    public static boolean UI_WELCOME_SCREEN_SHOWN = false;


    public static void load() {
        Logg.log(TAG, "Loading...");
        UI_WELCOME_SCREEN_SHOWN = RunConfig.SHARED_PREF.getBoolean("ui_welcome_screen_shown", false);
        UI_UPGRADE_SUCCESS_SHOWN = RunConfig.SHARED_PREF.getBoolean("ui_upgrade_success_shown", false);
        UI_DIAMOND_SUCCESS_SHOWN = RunConfig.SHARED_PREF.getBoolean("ui_diamond_success_shown", false);
        UI_EMERALD_SUCCESS_SHOWN = RunConfig.SHARED_PREF.getBoolean("ui_emerald_success_shown", false);
        UI_DIAMOND_DOWNGRADE_TO_EMERALD_SHOWN = RunConfig.SHARED_PREF.getBoolean("ui_diamond_downgrade_to_emerald_shown", false);
    }

    public static void update() {
        final SharedPreferences.Editor editor = RunConfig.SHARED_PREF.edit();
        // Field values are taken when the new thread runs, not when update is called, and apply
        // returns without waiting for the disk write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (editor != null) {
                    editor.putBoolean("ui_upgrade_success_shown", UI_UPGRADE_SUCCESS_SHOWN);
                    editor.putBoolean("ui_diamond_success_shown", UI_DIAMOND_SUCCESS_SHOWN);
                    editor.putBoolean("ui_emerald_success_shown", UI_EMERALD_SUCCESS_SHOWN);
                    editor.putBoolean("ui_diamond_downgrade_to_emerald_shown", UI_DIAMOND_DOWNGRADE_TO_EMERALD_SHOWN);
                    editor.putBoolean("ui_welcome_screen_shown", UI_WELCOME_SCREEN_SHOWN);
                    editor.apply();
                }
            }
        }).start();
    }
}
