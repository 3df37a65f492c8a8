/*
 * Connects to the Amazon Appstore purchasing service and turns its asynchronous responses into
 * access decisions for the BillingHub listener. Construction registers an inner listener and
 * immediately requests user data and purchase updates, and onResume repeats that request.
 * Responses arrive on MyPurchasingListener. It caches the user ID and marketplace in userIapData
 * and routes receipts through handleReceipt to handleEntitlementPurchase and
 * grantEntitlementPurchase. Only ENTITLED receipts are acted on, and only a SKU that maps to
 * MySku.UPGRADE is granted.
 */
package com.jg.iap.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.jg.iap.BillingHub;
import com.jg.iap.MyBillingHelper;
import com.jg.toolbox.Logg;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles all operations of Amazon IAP SDK. Assumes only Entitlement
 * products will be available.
 */
public class AmazonIAP implements MyBillingHelper {

    public static final String TAG = "AmazonIAP";

    /**
     * Assigned a new instance in the constructor and final, so isSetup is true for every
     * constructed object.
     */
    private final MyPurchasingListener myPurchasingListener;
    /**
     * Cached user ID and marketplace. It is replaced only when a different user ID arrives and
     * cleared when user data is reported as not supported.
     */
    private UserIapData userIapData;

    final BillingHub.BillingHubListener billingHubListener;

    public AmazonIAP(Context context, BillingHub.BillingHubListener billingHubListener) {
        Logg.log(TAG, "Initializing AmazonIAP.");
        myPurchasingListener = new MyPurchasingListener();
        this.billingHubListener = billingHubListener;
        // The listener is registered before any request is made, so the responses triggered by
        // runQuerySequence have a receiver.
        PurchasingService.registerListener(context, myPurchasingListener);
        runQuerySequence();
    }

    /**
     * First check recent user ID to make sure we are requesting for the
     * right purchase data.
     * <p/>
     * If there is no user ID set, getUserData API will set one.
     * If there is a user ID, it will check if it's the same.
     */
    void runQuerySequence() {
        Logg.log(TAG, "Calling PurchasingService.getUserData");
        // Both requests return immediately. Their results arrive later in onUserDataResponse and
        // onPurchaseUpdatesResponse on the inner listener.
        PurchasingService.getUserData();
        Logg.log(TAG, "Calling PurchasingService.getPurchaseUpdates");
        // Passing true asks for the full purchase history rather than only changes since the last
        // call, so every owned entitlement is reported again each time.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void initiatePurchase(String sku) {
        Logg.log(TAG, "Initiating purchase for sku=" + sku);
        // Nothing is returned here. The outcome comes back asynchronously to onPurchaseResponse.
        PurchasingService.purchase(sku);
    }

    @Override
    public void onResume() {
        // Querying again on resume picks up purchases or a user switch made while the activity was
        // paused.
        runQuerySequence();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * @return true if PurchasingListener is set up.
     */
    @Override
    public boolean isSetup() {
        return (myPurchasingListener != null);
    }

    @Override
    public boolean isReadyForPurchaseFlow() {
        return false;
    }


    /**
     * @return IAP Data for this user, or null if no Amazon user id is known.
     */
    public UserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Called after {@link PurchasingService} responds with user data.
     * <p/>
     * This will set a new {@link UserIapData} in local cache.
     */
    public void setAmazonUserId(final String amazonUserId, final String amazonMarketplace) {
        // A null ID clears the cache. The inner null check only skips an assignment that would
        // change nothing.
        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }

        } else {
            // If it's a new user ID, set it to the local variable.
            if(userIapData ==null || !amazonUserId.equals(userIapData.getAmazonUserId())) {
                // For an unchanged user ID the existing object is kept, so a different marketplace
                // arriving with the same ID is not recorded.
                userIapData = new UserIapData(amazonUserId, amazonMarketplace);
            }
        }
    }

    /**
     * Consumer purchased sku, and it's granted
     */
    private void grantEntitlementPurchase(final Receipt receipt, final UserData userData) {



        /// check here if sku is upgrade
        MySku sku = MySku.fromSku(receipt.getSku(), userIapData.getAmazonMarketplace());
        // The receipt's SKU is mapped using the cached marketplace. Any SKU that does not map to
        // UPGRADE is marked UNAVAILABLE with the service and reported as denied, with the
        // receipt's purchase date as the time.
        if (sku != MySku.UPGRADE) {
            Logg.log(TAG, "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            billingHubListener.handleUserAccess(receipt.getSku(), false, receipt.getPurchaseDate().getTime());
            return;
        }


        try {
                Logg.log(TAG, "Granting Entitlement Purchase");
                // The listener runs before notifyFulfillment. If it throws, the receipt is never
                // marked FULFILLED, and access is reported as denied instead.
                billingHubListener.handleUserAccess(receipt.getSku(), true, receipt.getPurchaseDate().getTime());
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            } catch (final Throwable ex) {
                Logg.error(TAG, "Failed to grant entitlement purchase, with error " + ex.getMessage(), ex);
                billingHubListener.handleUserAccess(receipt.getSku(), false, receipt.getPurchaseDate().getTime());
                return;
            }

    }

    private void saveEntitlementPurchase(Receipt receipt, String userId) {

    }

    /**
     * Receives every callback from PurchasingService and writes into the outer instance's
     * userIapData and listener.
     */
    private class MyPurchasingListener implements PurchasingListener {

        /**
         * Called in response to the getUserData request.
         */
        @Override
        public void onUserDataResponse( final UserDataResponse userDataResponse) {
            Logg.log(TAG, "onUserDataResponse: requestId (" + userDataResponse.getRequestId()
                    + ") userIdRequestStatus: " + userDataResponse.getRequestStatus() + ")");

            final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    // save current user id locally
                    Logg.log(TAG, "onUserDataResponse: get user id (" + userDataResponse.getUserData().getUserId()
                            + ", marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");
                    // On success the cache is refreshed. FAILED leaves earlier user data in place,
                    // while NOT_SUPPORTED clears it.
                    setAmazonUserId(userDataResponse.getUserData().getUserId(), userDataResponse.getUserData().getMarketplace());
                    break;
                case FAILED:
                    Logg.log(TAG, "onUserDataResponse failed, status code is " + status);
                    break;
                case NOT_SUPPORTED:
                    Logg.log(TAG, "onUserDataResponse not supported, status code is " + status);
                    setAmazonUserId(null, null);
                    break;
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * com.amazon.device.iap.PurchasingListener#onProductDataResponse(com
         * .amazon.device.iap.model.ProductDataResponse)
         */
        @Override
        public void onProductDataResponse( final ProductDataResponse productDataResponse) {
            final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
            Logg.log(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

            // Either branch only logs. No state or access decision changes on a product data
            // response.
            switch (status) {
                case SUCCESSFUL:
                    Logg.log(TAG, "onProductDataResponse: successful.  The item data map in "
                            + "this response includes the valid SKUs");

                    Logg.log(TAG, "onProductDataResponse: " + productDataResponse.getUnavailableSkus().size() + " unavailable skus");

                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    Logg.log(TAG, "onProductDataResponse: failed, should retry request");

                    break;
            }
        }

        /*
         * (non-Javadoc)
         * @see com.amazon.device.iap.PurchasingListener#onPurchaseResponse(com.amazon.device.iap.model.PurchaseResponse)
         */
        @Override
        public void onPurchaseResponse( final PurchaseResponse purchaseResponse) {
            final String requestId = purchaseResponse.getRequestId().toString();
            final String userId = purchaseResponse.getUserData().getUserId();
            final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
            Logg.log(TAG, "onPurchaseResponse: requestId (" + requestId
                    + ") userId (" + userId
                    + ") purchaseRequestStatus (" + status + ")");

            switch (status) {
                // The cached user is refreshed before the receipt is handled, because
                // grantEntitlementPurchase reads the marketplace from userIapData.
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    // update locally
                    setAmazonUserId(purchaseResponse.getUserData().getUserId(),
                            purchaseResponse.getUserData().getMarketplace());

                    Logg.log(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());


                    // The receipt then follows the same path as receipts from purchase updates.
                    handleReceipt(purchaseResponse.getRequestId().toString(), receipt, purchaseResponse.getUserData());

                    break;
                // No access decision is sent for this status, only a log entry.
                case ALREADY_PURCHASED:
                    Logg.log(TAG, "onPurchaseResponse: already purchased, you should verify the " +
                            "entitlement purchase on your side and make sure the purchase was granted to customer");
                    break;
                case INVALID_SKU:
                    Logg.log(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled "
                            + "buy button already.");



                    final Set<String> unavailableSkus = new HashSet<>();
                    unavailableSkus.add(purchaseResponse.getReceipt().getSku());

                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    Logg.log(TAG, "onPurchaseResponse: failed so remove purchase request from " +
                            "local storage");
                    // purchaseFailed only logs, so a failed or unsupported purchase leaves
                    // existing access unchanged.
                    purchaseFailed(purchaseResponse.getReceipt().getSku());
                    break;

            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            Logg.log(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                    + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                    + ") userId (" + response.getUserData().getUserId() + ")");

            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    Logg.log(TAG, "onPurchaseUpdatesResponse: SUCCESSFUL");
                    // get Amazon user id
                    setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                    if (response.getReceipts().isEmpty()) {
                        Logg.log(TAG, "onPurchaseUpdatesResponse: We don't have any receipts to " +
                                "process. Downgrading...");
                        // An empty receipt list revokes access with an empty SKU and time 0, then
                        // returns without checking hasMore.
                        billingHubListener.handleUserAccess("", false, 0);
                        /// no active purchase
                        return;
                    }

                    Logg.log(TAG, "onPurchaseUpdatesResponse: We have " + response.getReceipts().size() + " receipt(s) to process.");

                    // Each receipt is handled on its own. A canceled one revokes its SKU, and an
                    // active one goes through the UPGRADE check.
                    for (final Receipt receipt : response.getReceipts()) {
                        handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                    }

                    if(response.hasMore()) {
                        // When the service reports more pages, another request is issued, and its
                        // response re-enters this method.
                        PurchasingService.getPurchaseUpdates(true);
                    }
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    Logg.log(TAG, "onPurchaseUpdatesResponse: failed or not supported, should " +
                            "retry request");
                    break;
            }

        }
    }

    public void handleReceipt(String requestId, Receipt receipt, UserData userData) {
        // Only ENTITLED receipts reach the grant logic. Consumable and subscription receipts match
        // no case and produce no callback.
        switch (receipt.getProductType()) {
            case ENTITLED:
                handleEntitlementPurchase(receipt, userData);
                break;

        }
    }

    /**
     * A consumer purchased one entitlement (non consumable) item. Canceled receipts
     * revoke access; otherwise the purchase is granted and PurchasingService is notified.
     */
    private void handleEntitlementPurchase(Receipt receipt, UserData userData) {
        try {
            if (receipt.isCanceled()) {
                // A canceled receipt revokes access with time 0, not with its purchase date.
                billingHubListener.handleUserAccess(receipt.getSku(), false, 0);
            } else {
                grantEntitlementPurchase(receipt, userData);

            }
        } catch (final Throwable e) {
            // Any throwable from the grant path ends here as a denial with time 0. That includes a
            // second listener failure raised inside grantEntitlementPurchase's own catch.
            Logg.error(TAG, "Purchase cannot be completed, please retry.", e);
            billingHubListener.handleUserAccess(receipt.getSku(), false, 0);
        }
    }

    public void purchaseFailed(String sku) {
        // The SKU argument is not used; this only logs.
        Logg.log(TAG, "Purchase failed.");
    }
}
