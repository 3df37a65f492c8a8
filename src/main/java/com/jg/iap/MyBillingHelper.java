/*
 * Operations each store backend implements, so BillingHub can forward calls to either.
 */
package com.jg.iap;

public interface MyBillingHelper {

    void initiatePurchase(String sku);

    void onResume();

    void onDestroy();

    boolean isReadyForPurchaseFlow();

    boolean isSetup();

}
