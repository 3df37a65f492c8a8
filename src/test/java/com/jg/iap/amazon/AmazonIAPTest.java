/*
 * Feeds Amazon receipts straight into AmazonIAP.handleReceipt and checks the grants it reports, in
 * order. There is one call per receipt: a live upgrade grants, a cancelled upgrade denies, and an
 * unknown SKU is reported as denied rather than skipped.
 */
package com.jg.iap.amazon;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.jg.toolbox.BuildSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest {

    /**
     * Builds an entitled receipt with a fixed purchase date. A null cancelDate means the purchase
     * is still live; any date marks it as cancelled.
     */
    static Receipt receipt(String sku, Date cancelDate) {
        return new ReceiptBuilder().setReceiptId("r1").setSku(sku).setProductType(ProductType.ENTITLED)
                .setPurchaseDate(new Date(1000)).setCancelDate(cancelDate).build();
    }

    @Test
    public void receiptsGrantOnlyTheLiveUpgrade() {
        List<String> access = new ArrayList<>();
        AmazonIAP iap = new AmazonIAP(RuntimeEnvironment.getApplication(), (sku, granted, time) -> access.add(sku + "=" + granted));
        // Sets the same user and marketplace as the UserData passed with each receipt below.
        iap.setAmazonUserId("user", "US");
        UserData user = new UserDataBuilder().setUserId("user").setMarketplace("US").build();
        // The upgrade SKU is the same constant used for the Play store.
        String upgrade = BuildSettings.SKU_GOOGLE_UPGRADE;

        // The first argument is a distinct request id for each call.
        iap.handleReceipt("1", receipt(upgrade, null), user);
        iap.handleReceipt("2", receipt(upgrade, new Date(2000)), user);
        iap.handleReceipt("3", receipt("other.sku", null), user);

        // Exactly one report per receipt, in the order they were handled.
        assertEquals(List.of(upgrade + "=true", upgrade + "=false", "other.sku=false"), access);
    }
}
