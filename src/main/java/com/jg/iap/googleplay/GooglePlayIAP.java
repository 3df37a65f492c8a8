/*
 * Adapts a MyBillingManager connection to Google Play Billing to the MyBillingHelper interface and
 * relays its purchase callbacks to the BillingHub listener. Calls from BillingHub go straight to
 * the manager, and the manager reports back through the BillingUpdatesListener methods implemented
 * here. New purchases and queried past purchases both go through handlePurchase. It grants access
 * for the PURCHASED state and denies it for any other, passing the purchase time either way.
 */
package com.jg.iap.googleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jg.iap.BillingHub;
import com.jg.iap.MyBillingHelper;
import com.jg.iap.googleplay.billing.MyBillingManager;
import com.jg.toolbox.Logg;

import java.util.List;

/**
 * Handles business logic for Google Play Store IAPs.
 */
public class GooglePlayIAP implements MyBillingHelper, MyBillingManager.BillingUpdatesListener {

    public static final String TAG = "GooglePlayIAP.";

    BillingHub.BillingHubListener billingHubListener;
    MyBillingManager myBillingManager;

    public GooglePlayIAP(Activity activity, BillingHub.BillingHubListener billingHubListener) {
        this.billingHubListener = billingHubListener;

        // Passing this makes the manager call back into onPurchasesUpdated,
        // onQueryPurchasesResponse and the other listener methods of this instance.
        myBillingManager = new MyBillingManager(activity, this);

    }

    @Override
    public void initiatePurchase(String sku) {
        myBillingManager.initiatePurchaseFlow(sku);
    }

    @Override
    public void onResume() {
        myBillingManager.onResume();
    }

    @Override
    public void onDestroy() {
        myBillingManager.onDestroy();
    }


    @Override
    public boolean isReadyForPurchaseFlow() {
        // Ready only when the billing client is connected and the manager reports a valid SKU. The
        // connection check is evaluated first and short-circuits the SKU check.
        return isSetup() && myBillingManager.hasValidSku();
    }

    @Override
    public boolean isSetup() {
        return myBillingManager.isBillingConnected();
    }

    @Override
    public void onBillingClientSetupFinished() {
        Logg.billing("GooglePlayIAP.BillingUpdatesListener", "onBillingClientSetupFinished");
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Logg.billing("GooglePlayIAP.BillingUpdatesListener", "onConsumeFinished");
    }

    @Override
    public void onProductDetailsUpdated() {

    }

    /**
     * Handles every purchase reported after a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // A null or empty list, such as after a flow the user left without buying, sends no
        // callback, so current access stays as it was.
        if(purchases ==null || purchases.isEmpty()) {
            Logg.billing("GooglePlayIAP.onPurchasesUpdated", "User launched purchase flow but didn't buy anything.");
            return;
        }

        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    @Override
    public void onPurchaseAcknowledged() {
        Logg.billing("GooglePlayIAP.BillingUpdatesListener", "onPurchaseAcknowledged");
    }

    /**
     * Handles past purchases returned by a purchases query.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // An empty query result does not revoke access here, unlike the Amazon path, which denies
        // access on an empty receipt list.
        if(purchases ==null || purchases.isEmpty()) {
            Logg.billing("GooglePlayIAP.onQueryPurchasesResponse", "User doesn't have any past purchases to process.");
            return;
        }
        // Purchases are processed only when the result code is OK. Any other code drops the whole
        // list without a callback.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    void handlePurchase(Purchase purchase) {
        Logg.billing("GooglePlayIAP.handlePurchase", "We have a purchase with sku '" + purchase.getProducts() + "'");
        // Only the first product ID is reported, so a purchase covering several products yields
        // one access decision for that ID alone.
        String sku = purchase.getProducts().get(0);
        // Was there a problem on Google's end with the payment processing
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            Logg.billing("GooglePlayIAP.handlePurchase", "Purchase is valid. Processing purchase...pid="+sku);

            billingHubListener.handleUserAccess(sku, true, purchase.getPurchaseTime());

        } else {
            Logg.billing("GooglePlayIAP.handlePurchase", "We have a purchase but it hasn't completed properly. Downgrading...");
            // Any state other than PURCHASED, such as PENDING or UNSPECIFIED_STATE, lands here and
            // revokes access for the SKU.
            billingHubListener.handleUserAccess(sku, false, purchase.getPurchaseTime());
        }
    }
}
