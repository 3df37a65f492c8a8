/*
 * Wraps a Google Play Billing BillingClient for one Activity: it connects to the billing service,
 * loads ProductDetails for a fixed set of in-app and subscription product ids, launches purchase
 * flows, and checks and acknowledges purchases, reporting each outcome to a
 * BillingUpdatesListener. Requests that need the service go through executeServiceRequest, which
 * runs them at once when connected, or else calls startServiceConnection and runs them from the
 * successful setup callback. Connection and product state is kept in member flags and copied into
 * RunConfig static fields so other code can read it. Purchases from a finished purchase flow and
 * from queryPurchases both pass through handlePurchase, which checks the signature before
 * acknowledging.
 */
package com.jg.iap.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Manages all the billing and reports results onto BillingUpdatesListener
public class MyBillingManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Held in mBillingClientResponseCode until onBillingSetupFinished stores the real setup
     * response code, so getBillingClientResponseCode returns it before any setup result has
     * arrived.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Methods append their own name to this prefix, so TAG+"onResume" gives the log tag
     * "MyBillingManager.onResume".
     */
    private static final String TAG = "MyBillingManager.";
    /**
     * Passed to Security.verifyPurchase by verifyValidSignature; every purchase's signed JSON and
     * signature are checked against this string before handlePurchase acknowledges it.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmwy6dwXHhppENUEupI857LCxqwwV7BaRn/YamEtQVUxk0bVABEjPu1UTi4/jCnek7DJY5vp4PVw+/hCTXomcVb6iOi7BMTbfCXYRln1Zl18nVnsW4cuU6yoi96zp/TXpOXE3aTiLsDkpIyLr8Fcdg/c0Hj5A5zrZUILIe2WPOPza/YNzfzChY7ANrjVZsap8A3/Qo/LrWknAUpl+h5ceVUMyhHNke1Z9drqVqONeRhZg+AkF4odz1YctgtOXccf9ZMKDFQbbnxaBYD/D+keANqCzhKoZ7BJAv1ZaiC5bcsheeZ2LhElGqR0yfpyM5y8IpD01XkfwtSTPcbzjq0+OSQIDAQAB";

    // Billing service connection state
    private boolean mIsServiceConnected = false;
    /**
     * True from the start of startServiceConnection until onBillingSetupFinished or
     * onBillingServiceDisconnected clears it; in the shown code it is only read for the onResume
     * log message.
     */
    private boolean mIsServiceConnecting = false;

    /**
     * Per-type guards: while one is true, a second queryProductDetailsAsync for that type returns
     * early. Each is cleared in the response callback only when the returned list's first product
     * has that type.
     */
    private boolean mIsQueryingProductDetailsINAPP = false;
    private boolean mIsQueryingProductDetailsSUBS = false;

    /**
     * Used to build the BillingClient, passed to launchBillingFlow, and returned by getContext.
     */
    private Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Created on the first consumeAsync call; once a token is in the set, later consumeAsync calls
     * with the same token return without sending a request.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Set true when an OK product-details response carries at least one product; reset to false by
     * onBillingServiceDisconnected.
     */
    private boolean mHasValidSku = false;
    /**
     * Set from isFeatureSupported in the startConnection success runnable and read in onResume and
     * startConnection to decide whether the SUBS product-details query is sent.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * acknowledgePurchase appends every purchase it receives in the PURCHASED state, whether or
     * not it was already acknowledged.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Cache of ProductDetails for both INAPP and SUBS; a response for one type first removes that
     * type's entries, so each type's part is replaced without touching the other.
     * initiatePurchaseFlow looks products up here.
     */
    private final List<ProductDetails> mProductDetails = new ArrayList<>();
    /**
     * Last response code from onBillingSetupFinished, whether setup succeeded or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Public and nullable: onDestroy sets it to null, and initBillingClient builds a new client
     * only when it is null.
     */
    public BillingClient mBillingClient;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
        void onProductDetailsUpdated();
        /**
         * Receives the purchase token and the raw BillingResponseCode int from the consume
         * response.
         */
        void onConsumeFinished(String token, int result);
        /**
         * Called from startServiceConnection's setup callback for both OK and failed setup, and
         * also from the startConnection success runnable.
         */
        void onBillingClientSetupFinished();
        /**
         * May receive a null BillingResult or a null list; queryPurchases forwards whatever the
         * billing library returned.
         */
        void onQueryPurchasesResponse(BillingResult result,List<Purchase> list);
        /**
         * Called only when an acknowledgement returns OK; failed acknowledgements are logged and
         * not reported.
         */
        void onPurchaseAcknowledged();
    }

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * The connection starts inside the constructor, so the listener must be ready for callbacks as
     * soon as the object exists.
     */
    public MyBillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        Logg.billing(TAG,"Creating MyBillingManager");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        Logg.billing(TAG, "Starting setup.");
        // Builds the client first so startConnection has one to connect; startServiceConnection
        // calls initBillingClient again, which does nothing while a client exists.
        initBillingClient();
        startConnection();
    }

    /**
     * Builds the product-details query for a product type: INAPP gives one id, SUBS gives two ids,
     * and any other type string matches no case and gives an empty product list. For example, SUBS
     * yields a query for "preschooldemo.diamond.sub" and "preschooldemo.diamond.yearly".
     */
    QueryProductDetailsParams getProductDetailsParams(String productType){

        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        switch(productType){
            case BillingClient.ProductType.INAPP:
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("play.christmas.upgrade")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
                break;
            case BillingClient.ProductType.SUBS:
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("preschooldemo.diamond.sub")
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                );
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("preschooldemo.diamond.yearly")
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                );
                break;
        }

        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        // The list is wrapped as unmodifiable before being handed to the builder.
        builder.setProductList(Collections.unmodifiableList(productList));

        return builder.build();
    }

    /**
     * Call this from the activity's onResume.
     */
    public void onResume() {

        // No reconnect is started here; a connection comes from the disconnect callback or from a
        // later executeServiceRequest.
        if (!isBillingConnected()){
            Logg.billing(TAG+"onResume","Billing is not setup. Connecting="+mIsServiceConnecting+" HAS_VALID_SKU="+ hasValidSku());
            return;
        }

        Logg.billing(TAG+"onResume","Querying purchases.");
        // Get new purchases
        queryPurchases(BillingClient.ProductType.INAPP);
        queryPurchases(BillingClient.ProductType.SUBS);

        // Check if we need to get list of available skus for purchase.
        if(mProductDetails.isEmpty() && mIsServiceConnected){
            queryProductDetailsAsync(BillingClient.ProductType.INAPP,getProductDetailsParams(BillingClient.ProductType.INAPP));
            if(mSubscriptionsSupported){
                queryProductDetailsAsync(BillingClient.ProductType.SUBS,getProductDetailsParams(BillingClient.ProductType.SUBS));
            }
        } else {
            Logg.billing(TAG+"onResume", "We already have valid ProductDetails, no need to query again.");
        }

    }

    /**
     * Call this from the Activities onDestroy
     */
    public void onDestroy() {
        // Ends the service connection and drops the client, then clears the RunConfig flags so
        // code reading them sees billing as down.
        Logg.billing(TAG, "Destroying myBillingManager.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        RunConfig.BILLING_CONNECTING = false;
        RunConfig.BILLING_CONNECTED = false;
        RunConfig.BILLING_HAS_VALID_SKU = false;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        Logg.billing(TAG,"onAcknowledgePurchaseResponse BillingResponseCode=" + billingResult.getResponseCode());
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            Logg.billing(TAG, "AcknowledgePurchase successful. Granting upgrade");
            mBillingUpdatesListener.onPurchaseAcknowledged();
        }  else {
            Logg.billing(TAG,"AcknowledgePurchase unsuccessful. BillingResponseCode="+billingResult.getResponseCode());
        }
    }

    /**
     * Reuses an existing client, so the constructor and startServiceConnection can both call this.
     * The billing library needs enablePendingPurchases before build; the manager itself is the
     * purchase listener.
     */
    void initBillingClient(){
        if(mBillingClient == null){
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Connects and, on successful setup, notifies the listener, records subscription support,
     * queries purchases of both types and loads product details when the cache is empty. The
     * runnable runs inside onBillingSetupFinished after mIsServiceConnected is set, so its
     * requests run at once through executeServiceRequest.
     */
    void startConnection(){
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notify the listener to complete setup.
                mBillingUpdatesListener.onBillingClientSetupFinished();

                // Check if subscriptions are supported.
                final BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                // Must be set before the product-details step below, because it decides whether
                // the SUBS query is sent.
                mSubscriptionsSupported = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

                // Query for purchase
                queryPurchases(BillingClient.ProductType.INAPP);
                queryPurchases(BillingClient.ProductType.SUBS);

                // Skips the query when the cache already holds products, for example on a
                // reconnect after a disconnect, which leaves mProductDetails in place.
                if(mProductDetails.isEmpty()){
                    queryProductDetailsAsync(BillingClient.ProductType.INAPP,getProductDetailsParams(BillingClient.ProductType.INAPP));
                    if(mSubscriptionsSupported){
                        queryProductDetailsAsync(BillingClient.ProductType.SUBS,getProductDetailsParams(BillingClient.ProductType.SUBS));
                    }
                }


            }
        });
    }

    /**
     * Reflects the latest setup or disconnect callback.
     */
    public boolean isBillingConnected(){
        return mIsServiceConnected;
    }
    /**
     * True after a non-empty OK product-details response, until the service disconnects.
     */
    public boolean hasValidSku(){
        return mHasValidSku;
    }

    /**
     * Handle a result from the in-app billing flow.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        Logg.billing(TAG +"onPurchasesUpdated", "USER COMPLETED A PURCHASE FLOW INTERACTION");
        // getBRC turns the response code into its name for this log line.
        if(purchaseList == null){
            Logg.billing(TAG +"onPurchasesUpdated","BillingResult="+getBRC(billingResult.getResponseCode())+"...User just completed a successful purchase flow but we got an null purchaseList.");
            return;
        }
        switch(billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=DEVELOPER_ERROR");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=ERROR");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=FEATURE_NOT_SUPPORTED");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=BILLING_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=ITEM_NOT_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=ITEM_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=SERVICE_DISCONNECTED");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=SERVICE_TIMEOUT");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logg.billing(TAG +"onPurchasesUpdated", "BillingResult=SERVICE_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // The user triggered a new flow but then canceled it instead of completing it
                Logg.billing(TAG +"onPurchasesUpdated", "User was thinking about making a new purchase, but cancelled.");
                break;
            case BillingClient.BillingResponseCode.OK:
                // User just completed a successful purchase flow!
                if(purchaseList.isEmpty()){
                    Logg.billing(TAG +"onPurchasesUpdated", "ERROR: User just completed a successful purchase flow but we got an empty purchaseList.");
                    break;
                }
                Logg.billing(TAG +"onPurchasesUpdated", "User just completed a successful purchase.");
                // Each purchase is verified and acknowledged one by one; acknowledgements finish
                // later in onAcknowledgePurchaseResponse.
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase);
                }
                break;
            default:
                break;
        }
        // Reached for every response code, including USER_CANCELED and errors, so the listener
        // gets the list whatever the outcome.
        mBillingUpdatesListener.onPurchasesUpdated(purchaseList);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(@NonNull final String productId) {
        // Delegates with oldSku and productType both null.
        initiatePurchaseFlow(productId, null,null);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(@NonNull final String productId, @Nullable final String oldSku, @Nullable final String productType) {
        if(mProductDetails.isEmpty()){
            Logg.billing(TAG +"initiatePurchaseFlow","Unable to initiate purchase flow because of empty mProductDetails list.  Most likely due to no internet connection when querying for skus available for purchase.");
            return;
        }
        Logg.billing(TAG +"initiatePurchaseFlow","mProductDetails size="+mProductDetails.size());
        // Logs every cached product id before the lookup.
        for(ProductDetails pd : mProductDetails){
            Logg.billing(TAG +"initiatePurchaseFlow","ProductId = "+pd.getProductId());
        }
        ProductDetails tempPd = null;
        // Takes the first cached entry whose id matches exactly.
        for(ProductDetails pd : mProductDetails){
            if(pd.getProductId().equals(productId)){
                Logg.billing(TAG,"Found '"+productId+"' in mProductDetails. Assigning it to 'tempPd'");
                tempPd = pd;

                break;
            }
        }

        final ProductDetails productDetails = tempPd;
        if(productDetails == null){
            Logg.billing(TAG,"Launching in-app purchase flow failed because ProductDetails was null...returning early");
            return;
        }

        // An INAPP product keeps this empty token; a SUBS product replaces it with an offer token
        // below.
        String offerToken = "";

        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
            Logg.billing(TAG," productDetails Name="+productDetails.getName()+" Title="+productDetails.getTitle());
            List<ProductDetails.SubscriptionOfferDetails> sodList = productDetails.getSubscriptionOfferDetails();

            for(ProductDetails.SubscriptionOfferDetails sod : sodList){
                // Logs each offer's token and the formatted price of its first pricing phase.
                Logg.billing(TAG,"SubscriptionOfferDetails offerToken="+sod.getOfferToken() + " PricingPhaseList.size=" + sod.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());

            }
            // The first offer in the list is chosen; with offers [A, B], A's offer token is used.
            ProductDetails.SubscriptionOfferDetails sod = productDetails.getSubscriptionOfferDetails().get(0);
            offerToken = sod.getOfferToken();

        }
        Logg.billing(TAG,"offerToken="+offerToken);

        // Copied into a final local so the anonymous Runnable can capture it.
        final String token = offerToken;

        // Deferred through executeServiceRequest so the flow can launch after a reconnect when the
        // service is down.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Logg.billing(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailParamsList =
                        new ArrayList<>(Arrays.asList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(token)
                                        .build()
                ));

                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailParamsList)
                        .build();

                // The result of launchBillingFlow is not inspected; the outcome arrives later
                // through onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        // Returns the Activity given to the constructor.
        return mActivity;
    }

    /**
     * Query map of ProductDetails for given list of products and notifies listener on finish.
     */
    public void queryProductDetailsAsync(String productType, QueryProductDetailsParams params) {

        if(productType.equals(BillingClient.ProductType.INAPP)){
            if(mIsQueryingProductDetailsINAPP){
                Logg.billing(TAG,"Querying 'INAPP' product details is already in progress.");
                return;
            }
            mIsQueryingProductDetailsINAPP = true;
        } else if(productType.equals(BillingClient.ProductType.SUBS)){
            if(mIsQueryingProductDetailsSUBS){
                Logg.billing(TAG,"Querying 'SUBS' product details is already in progress.");
                return;
            }
            mIsQueryingProductDetailsSUBS = true;
        }

        Logg.billing(TAG,"Querying product details..."+productType);
        // Query the product details async
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> list) {
                        // The type is read from the first returned product, not from the
                        // productType argument, and decides which guard is cleared and which
                        // cached entries are replaced. With an empty list, type stays "" and
                        // neither the cache nor a guard flag changes.
                        String type = "";
                        if(list != null && !list.isEmpty()){
                            type = list.get(0).getProductType();
                        }
                        Logg.billing(TAG +"onProductDetailsResponse","type="+type + " size="+list.size());

                        if(type.equals(BillingClient.ProductType.INAPP)){
                            // Old entries of this type are removed before the response code is
                            // examined.
                            clearProductDetailsForType(BillingClient.ProductType.INAPP);
                            mIsQueryingProductDetailsINAPP= false;
                        } else if(type.equals(BillingClient.ProductType.SUBS)){
                            clearProductDetailsForType(BillingClient.ProductType.SUBS);
                            mIsQueryingProductDetailsSUBS= false;
                        }
                        
                        switch (billingResult.getResponseCode()) {
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=ITEM_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=BILLING_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=DEVELOPER_ERROR");
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=ERROR");
                                break;
                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=FEATURE_NOT_SUPPORTED");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=ITEM_ALREADY_OWNED");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=ITEM_NOT_OWNED");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=SERVICE_DISCONNECTED");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=SERVICE_TIMEOUT");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=SERVICE_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                Logg.billing(TAG +"onProductDetailsResponse", "BillingResult=USER_CANCELLED");
                                break;
                            case BillingClient.BillingResponseCode.OK:
                                Logg.billing(TAG +"onProductDetailsResponse", type + " BillingResult=OK");

                                // On OK the new products are appended after the type's old entries
                                // were removed; a SUBS response with two products next to one
                                // cached INAPP product leaves three entries.
                                if(!list.isEmpty()){
                                    mProductDetails.addAll(list);
                                    mHasValidSku = true;
                                    // Setting global too
                                    RunConfig.BILLING_HAS_VALID_SKU = true;
                                }
                                Logg.billing(TAG +"onProductDetailsResponse", "mProductDetails total size=" + mProductDetails.size());
                                break;
                            default:
                                break;
                        }
                        // The listener is notified for every response code, so it must check the
                        // cache or hasValidSku itself.
                        mBillingUpdatesListener.onProductDetailsUpdated();
                    }
                });
            }
        };

        executeServiceRequest(queryToExecute);

    }

    /**
     * Matching entries are collected first and removed with removeAll after the loop, because
     * removing from mProductDetails inside the for-each would throw
     * ConcurrentModificationException. An empty cache returns at once.
     */
    public void clearProductDetailsForType(String productType){
        List<ProductDetails> removeList = new ArrayList<>();
        if(mProductDetails.isEmpty()){
            return;
        }

        for(ProductDetails pd : mProductDetails){
            if(pd.getProductType().equals(productType)){
                removeList.add(pd);
            }
        }
        if(!removeList.isEmpty()){
            mProductDetails.removeAll(removeList);
            Logg.billing(TAG+"clearProductDetailsForType","clearing mProductDetails type="+productType);
        } else {
            Logg.billing(TAG+"clearProductDetailsForType","removeList was empty for type="+productType);
        }
    }


    /**
     * Call this when a purchase is 'used up'.
     * After being consumed, the user can buy the product again.
     */
    public void consumeAsync(final String purchaseToken) {

        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                // This parameter shadows the outer purchaseToken; the listener gets the token
                // returned in the response.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, result.getResponseCode());
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, onConsumeListener);
            }
        };

        // Runs now when connected, otherwise after a successful reconnect.
        executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        // Still BILLING_MANAGER_NOT_INITIALIZED until the first setup response.
        return mBillingClientResponseCode;
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * </p>
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logg.billing(TAG+"handlePurchase","Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Logg.billing(TAG+"handlePurchase","Got a verified purchase: " + purchase);

        acknowledgePurchase(purchase);


    }
    /**
     * Acknowledge a purchase.

     */
    private void acknowledgePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            mPurchases.add(purchase);
            if(!purchase.isAcknowledged()){
                Logg.billing(TAG+"acknowledgePurchase","Attempting to acknowledge purchase '"+purchase.getProducts().get(0)+"'");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The outcome is delivered to onAcknowledgePurchaseResponse.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,this::onAcknowledgePurchaseResponse);
            } else {
                Logg.billing(TAG+"acknowledgePurchase","Purchase '"+purchase.getProducts().get(0)+"' has already been acknowledged.");
            }
        } else {
            Logg.billing(TAG+"acknowledgePurchase","Unable to acknowledge purchase. PurchaseState "+purchase.getPurchaseState()+" is invalid.");
        }
    }

    /**
     * Asks the client directly instead of going through executeServiceRequest, so it needs
     * mBillingClient to be non-null when called. Any code other than OK is logged and returns
     * false.
     */
    public boolean areSubscriptionsSupported() {
        final BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query the purchase history for the given product type and log each record
     */
    public void queryPurchaseHistory(final String productType) {
        Logg.billing(TAG+"queryPurchaseHistory","Querying purchase history for type '"+productType+"'");
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(productType)
                    .build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        Logg.billing(TAG+"onPurchaseHistoryResponse","Finished querying purchase history '"+productType+"'");
                        // Records are logged only when the response is OK and the list is not
                        // empty.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchaseHistoryRecordList.isEmpty()){
                            for(PurchaseHistoryRecord phr : purchaseHistoryRecordList){
                                Logg.billing(TAG+"onPurchaseHistoryResponse",phr.toString());
                            }
                        }
                    }
                });
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(String productType) {
        Logg.billing(TAG,"Querying purchases..."+productType);
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();

                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(productType)
                                .build(),
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, @Nullable List<Purchase> list) {
                                Logg.billing(TAG +"onQueryPurchasesResponse","Finished querying for purchases for type '"+productType+"'");
                                // Each of the three early returns still forwards to the listener,
                                // so the listener may receive a null result, a null list or an
                                // empty list.
                                if(billingResult == null){
                                    Logg.billing(TAG +"onQueryPurchasesResponse","billingResult is null...returning early");
                                    mBillingUpdatesListener.onQueryPurchasesResponse(billingResult,list);
                                    return;
                                }

                                if(list == null){
                                    Logg.billing(TAG +"onQueryPurchasesResponse","purchase list is null...returning early");
                                    mBillingUpdatesListener.onQueryPurchasesResponse(billingResult,list);
                                    return;
                                }

                                if(list.isEmpty()){
                                    Logg.billing(TAG +"onQueryPurchasesResponse","purchase list is empty...returning early");
                                    mBillingUpdatesListener.onQueryPurchasesResponse(billingResult,list);
                                    return;
                                }

                                // The listener hears about the purchases before they are verified
                                // and acknowledged; onPurchaseAcknowledged arrives later for each
                                // successful acknowledgement.
                                mBillingUpdatesListener.onQueryPurchasesResponse(billingResult,list);

                                switch(billingResult.getResponseCode()) {
                                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=DEVELOPER_ERROR");
                                        break;
                                    case BillingClient.BillingResponseCode.ERROR:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=ERROR");
                                        break;
                                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=FEATURE_NOT_SUPPORTED");
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=ITEM_ALREADY_OWNED");
                                        break;
                                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=BILLING_UNAVAILABLE");
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=ITEM_NOT_OWNED");
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=ITEM_UNAVAILABLE");
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=SERVICE_DISCONNECTED");
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=SERVICE_TIMEOUT");
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=SERVICE_UNAVAILABLE");
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=USER_CANCELLED");
                                        break;
                                    case BillingClient.BillingResponseCode.OK:
                                        Logg.billing(TAG +"onQueryPurchasesResponse", "BillingResult=OK");
                                        // Purchases already acknowledged pass through
                                        // handlePurchase as well and are added to mPurchases
                                        // without a new request.
                                        for(Purchase p : list){
                                            Logg.billing(TAG +"onQueryPurchasesResponse","purchase="+p.toString());
                                            handlePurchase(p);
                                        }

                                        break;
                                    default:
                                        break;
                                }
                            }
                    }
                );
            }

        };

        executeServiceRequest(queryToExecute);

    }

    /**
     * Marks the connection as in progress, makes sure a client exists and starts connecting.
     * executeOnSuccess runs only after an OK setup; on failure it is neither run nor queued.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Starting service connection
        Logg.billing(TAG, "Starting billing service connection.");
        RunConfig.BILLING_CONNECTING = true;
        mIsServiceConnecting = true;

        initBillingClient();

        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Flags are updated before executeOnSuccess runs, so requests inside it see the
                // service as connected and run immediately.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    Logg.billing(TAG, "Setup finished successfully. Response code: " + billingResult.getResponseCode());

                    // Setting global too
                    RunConfig.BILLING_CONNECTED = true;
                    RunConfig.BILLING_CONNECTING = false;

                    mIsServiceConnected = true;
                    mIsServiceConnecting = false;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    mIsServiceConnected = false;
                    mIsServiceConnecting = false;
                    RunConfig.BILLING_CONNECTED = false;
                    RunConfig.BILLING_CONNECTING = false;
                    Logg.billing(TAG, "Setup finished with problems. Response code:" + billingResult.getResponseCode());
                }
                // Stored after executeOnSuccess has run, and the listener's setup callback fires
                // for both successful and failed setup.
                mBillingClientResponseCode = billingResult.getResponseCode();
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reset the connection state and try to connect again.
                Logg.billing(TAG, "onBillingServiceDisconnected");
                // Clears the connection and SKU flags in both places, then calls startConnection,
                // which reconnects and, on success, queries purchases again. The cached product
                // details are left in place.
                mIsServiceConnected = false;
                mIsServiceConnecting = false;
                mHasValidSku = false;
                RunConfig.BILLING_HAS_VALID_SKU = false;
                RunConfig.BILLING_CONNECTED = false;
                RunConfig.BILLING_CONNECTING = false;
                startConnection();

            }

        });
    }

    /**
     * Only mIsServiceConnected is checked: while disconnected, each call starts its own connection
     * attempt, so two requests made before setup finishes each call startServiceConnection with
     * their own runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Not connected, connect first and run the request once setup succeeds.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Maps a BillingResponseCode to its name for log messages; getBRC(BillingResponseCode.OK)
     * returns "OK", and any code not listed returns "GET_CODE".
     */
    String getBRC(int responseCode){

        String response = "GET_CODE";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                response = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                response = "ERROR";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                response = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                response = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                response = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                response = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                response = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                response = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                response = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                response = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                response = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.OK:
                response = "OK";
                break;
        }

        return response;
    }
}
