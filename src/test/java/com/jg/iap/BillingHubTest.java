/*
 * Drives BillingHub and MyBillingManager on Robolectric's main looper. Each action is followed by
 * idling the looper so the billing client's queued callbacks run before the asserts. Access grants
 * are recorded as "sku=granted" strings through the hub's listener. Test purchases are built from
 * JSON with a signature that cannot verify. The BillingClient keeps owned purchases in a static
 * list that is cleared after each test, while the hub writes the shared RunConfig billing flags.
 */
package com.jg.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.jg.iap.googleplay.billing.MyBillingManager;
import com.jg.iap.googleplay.billing.Security;
import com.jg.toolbox.BuildSettings;
import com.jg.toolbox.RunConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHubTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own activity and access
     * list.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> access = new ArrayList<>();

    /**
     * The JSON carries the purchaseState passed in; the tests use 0, which grants, and 4, which is
     * the pending case that denies. "bad-signature" never passes verification.
     */
    static Purchase purchase(int state) throws Exception {
        return new Purchase("{\"productId\":\"" + BuildSettings.SKU_GOOGLE_UPGRADE + "\",\"purchaseState\":" + state
                + ",\"purchaseTime\":5,\"purchaseToken\":\"token\"}", "bad-signature");
    }

    BillingHub startHub() {
        // The listener ignores the time argument and records only the SKU and whether access was
        // granted.
        BillingHub hub = new BillingHub(activity, (sku, granted, time) -> access.add(sku + "=" + granted));
        // Lets the connection and the initial purchase and product queries finish before any
        // assertion reads the hub's state.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @After
    public void clearStore() {
        // OWNED_PURCHASES is static and outlives the test, so without clearing, one test's
        // purchases would grant access in the next.
        BillingClient.OWNED_PURCHASES.clear();
    }

    @Test
    public void unpaidStoreGrantsNothingAndPurchaseFlowEndsWithoutPurchase() {
        BillingHub hub = startHub();
        assertTrue(hub.isSetup());
        assertTrue(hub.isReadyForPurchaseFlow());
        // These shared flags are written by the hub, so a later test sees whatever value this one
        // leaves behind.
        assertTrue(RunConfig.BILLING_CONNECTED && RunConfig.BILLING_HAS_VALID_SKU);
        hub.initiatePurchase(BuildSettings.SKU_GOOGLE_UPGRADE);
        // With no owned purchase, the refresh on resume grants nothing, so the listener is never
        // called.
        hub.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(access.isEmpty());
        hub.onDestroy();
        // Destroying the hub resets the shared connected flag.
        assertFalse(RunConfig.BILLING_CONNECTED);
    }

    @Test
    public void ownedPurchaseGrantsAndPendingOneDenies() throws Exception {
        BillingClient.OWNED_PURCHASES.add(purchase(0));
        startHub();
        assertEquals(List.of(BuildSettings.SKU_GOOGLE_UPGRADE + "=true"), access);

        access.clear();
        // Replaces the purchase in place with the pending state. The second hub then queries again
        // and reports the same SKU as denied. The first hub is not destroyed.
        BillingClient.OWNED_PURCHASES.set(0, purchase(4));
        startHub();
        assertEquals(List.of(BuildSettings.SKU_GOOGLE_UPGRADE + "=false"), access);
    }

    @Test
    public void badSignatureIsNotAcknowledgedAndDetailsAreReplacedPerType() throws Exception {
        List<String> events = new ArrayList<>();
        // Only the updated and acknowledged callbacks record anything, which is all the first
        // assertion needs.
        MyBillingManager manager = new MyBillingManager(activity, new MyBillingManager.BillingUpdatesListener() {
            public void onPurchasesUpdated(List<Purchase> purchases) { events.add("updated"); }
            public void onProductDetailsUpdated() { }
            public void onConsumeFinished(String token, int result) { }
            public void onBillingClientSetupFinished() { }
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) { }
            public void onPurchaseAcknowledged() { events.add("acknowledged"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the purchase as if the store had just reported it, bypassing the purchase flow.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(purchase(0)));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener hears "updated" but never "acknowledged", because a purchase whose
        // signature fails is not acknowledged.
        assertEquals(List.of("updated"), events);

        // Reads the private list by reflection. The reference is live, so the size check after the
        // next query sees the replacement.
        Field field = MyBillingManager.class.getDeclaredField("mProductDetails");
        field.setAccessible(true);
        List<?> details = (List<?>) field.get(manager);
        assertEquals(3, details.size());
        manager.queryProductDetailsAsync(BillingClient.ProductType.SUBS, QueryProductDetailsParams.newBuilder()
                .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder().setProductId("preschooldemo.diamond.sub")
                        .setProductType(BillingClient.ProductType.SUBS).build())).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Querying SUBS drops the earlier SUBS entries and adds what this query returns, leaving 2
        // in total where there were 3.
        assertEquals(2, details.size());
    }

    @Test
    public void securityAcceptsOnlyTheSignatureOfTheKey() throws Exception {
        // A fresh RSA pair per run. The public key goes in as its encoded bytes in Base64 without
        // line breaks, the form verifyPurchase reads.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"upgrade\"}";
        // Signs with SHA1withRSA; verification accepts the signature only if it checks with the
        // same algorithm and key.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Changing the data breaks the signature, and an empty signature gives false rather than
        // an exception.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("upgrade", "free"), signature));
        assertFalse(Security.verifyPurchase(publicKey, data, ""));
        try {
            // A key string that does not parse as a public key makes verifyPurchase throw
            // IOException.
            Security.verifyPurchase("bm90IGEga2V5", data, signature);
            // Reached only if nothing was thrown. The AssertionError is not an IOException, so the
            // catch below does not swallow it and the test fails.
            throw new AssertionError("a broken key must throw");
        } catch (IOException expected) {
        }
    }
}
