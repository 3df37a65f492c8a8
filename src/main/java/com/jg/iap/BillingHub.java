/*
 * Chooses one store billing backend when constructed and forwards every call to it through
 * MyBillingHelper. The choice is Amazon when BuildSettings.AMAZON_BUILD is set and Google Play
 * otherwise. The listener given to the constructor goes straight into that backend, which reports
 * access decisions back through handleUserAccess. Owners relay activity lifecycle events through
 * onResume and onDestroy.
 */
package com.jg.iap;

import android.app.Activity;
import android.content.Context;

import com.jg.iap.amazon.AmazonIAP;
import com.jg.iap.googleplay.GooglePlayIAP;
import com.jg.toolbox.BuildSettings;
import com.jg.toolbox.Logg;

/**
 * Facade for Google Play and Amazon Billing libraries.
 */
public class BillingHub {

    public static final String TAG = "BillingHub";

    final BillingHubListener billingHubListener;
    /**
     * Assigned once in the constructor and never null afterwards, so every forwarding method below
     * can call it directly.
     */
    MyBillingHelper myBillingHelper;

    public BillingHub(Activity activity, BillingHubListener billingListener) {
        this.billingHubListener = billingListener;
        if (BuildSettings.AMAZON_BUILD) initAmazonIAP(activity);
        else initGoogleBilling(activity);
    }

    private void initGoogleBilling(Activity activity) {
        myBillingHelper = new GooglePlayIAP(activity, billingHubListener);
    }

    private void initAmazonIAP(Context context) {
        myBillingHelper = new AmazonIAP(context, billingHubListener);
    }

    public void initiatePurchase(String sku) {
        myBillingHelper.initiatePurchase(sku);
    }

    public void onResume() {
        Logg.log(TAG, "onResume");
        myBillingHelper.onResume();
    }

    public void onDestroy() {
        Logg.log(TAG, "onDestroy");
        myBillingHelper.onDestroy();
    }

    public boolean isReadyForPurchaseFlow() {
        return myBillingHelper.isReadyForPurchaseFlow();
    }

    public boolean isSetup() {
        return myBillingHelper.isSetup();
    }

    public interface BillingHubListener {
        /**
         * purchaseTime is in epoch milliseconds. Some Amazon revoke paths pass 0, and an empty SKU
         * when no receipts exist.
         */
        void handleUserAccess(String sku, boolean granted, long purchaseTime);
    }
}
