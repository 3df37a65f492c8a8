/*
 * Keeps purchase, renewal and cancellation flags as static booleans mirrored into
 * RunConfig.SHARED_PREF. load copies the stored values in, using false for absent keys, and needs
 * SHARED_PREF to be set before it runs. update writes the flags back from a new thread. upgrade
 * and downgrade switch RunConfig.FULL_VERSION and then save the billing flags, but FULL_VERSION
 * itself is not among the keys written here.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import android.content.SharedPreferences;

import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

public class DataBilling {
    public static String TAG = "DataBilling";

    /**
     * Neither load nor update touches this flag, so it is false again after every process start.
     */
    public static boolean BILLING_FLOW_INITIATED = false;
    public static boolean BILLING_PURCHASED_DIAMOND_YEARLY = false;
    public static boolean BILLING_PURCHASED_DIAMOND_MONTHLY = false;
    public static boolean BILLING_PURCHASED_EMERALD = false;
    public static boolean BILLING_RENEWED_DIAMOND_MONTHLY = false;
    public static boolean BILLING_RENEWED_DIAMOND_YEARLY = false;
    public static boolean BILLING_CANCELLED_DIAMOND_MONTHLY = false;
    public static boolean BILLING_CANCELLED_DIAMOND_YEARLY = false;


    public static void load() {
        Logg.log(TAG, "Loading...");
        BILLING_PURCHASED_DIAMOND_YEARLY = RunConfig.SHARED_PREF.getBoolean("billing_purchased_diamond_yearly", false);
        BILLING_PURCHASED_DIAMOND_MONTHLY = RunConfig.SHARED_PREF.getBoolean("billing_purchased_diamond_monthly", false);
        BILLING_PURCHASED_EMERALD = RunConfig.SHARED_PREF.getBoolean("billing_purchased_emerald", false);
        BILLING_RENEWED_DIAMOND_MONTHLY = RunConfig.SHARED_PREF.getBoolean("billing_renewed_diamond_monthly", false);
        BILLING_RENEWED_DIAMOND_YEARLY = RunConfig.SHARED_PREF.getBoolean("billing_renewed_diamond_yearly", false);
        BILLING_CANCELLED_DIAMOND_MONTHLY = RunConfig.SHARED_PREF.getBoolean("billing_cancelled_diamond_monthly", false);
        BILLING_CANCELLED_DIAMOND_YEARLY = RunConfig.SHARED_PREF.getBoolean("billing_cancelled_diamond_yearly", false);
    }

    public static void update() {
        final SharedPreferences.Editor editor = RunConfig.SHARED_PREF.edit();
        // The editor is taken on the caller's thread, but the fields are read only when the new
        // thread runs, so a change made just after this call can still be saved. apply then
        // updates the in-memory preferences at once and writes to disk in the background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (editor != null) {
                    editor.putBoolean("billing_purchased_diamond_yearly", BILLING_PURCHASED_DIAMOND_YEARLY);
                    editor.putBoolean("billing_purchased_diamond_monthly", BILLING_PURCHASED_DIAMOND_MONTHLY);
                    editor.putBoolean("billing_purchased_emerald", BILLING_PURCHASED_EMERALD);
                    editor.putBoolean("billing_renewed_diamond_monthly", BILLING_RENEWED_DIAMOND_MONTHLY);
                    editor.putBoolean("billing_renewed_diamond_yearly", BILLING_RENEWED_DIAMOND_YEARLY);
                    editor.putBoolean("billing_cancelled_diamond_yearly", BILLING_CANCELLED_DIAMOND_YEARLY);
                    editor.putBoolean("billing_cancelled_diamond_monthly", BILLING_CANCELLED_DIAMOND_MONTHLY);
                    editor.apply();
                }
            }
        }).start();
    }

    public static void upgrade() {
        Logg.log(TAG, "Upgrading...");
        RunConfig.FULL_VERSION = true;
        update();
    }

    public static void downgrade() {
        Logg.log(TAG, "Downgrading...");
        RunConfig.FULL_VERSION = false;
        // Only the in-memory value changes here: update below saves billing keys only, so
        // DataUI.update must run for this reset to reach storage.
        DataUI.UI_UPGRADE_SUCCESS_SHOWN = false;
        update();
    }

}
