package com.jg.iap.amazon;

import com.jg.toolbox.BuildSettings;

/**
 * The Amazon SKUs this app sells.
 */
public enum MySku {

    UPGRADE(BuildSettings.SKU_GOOGLE_UPGRADE);

    private final String sku;

    MySku(String sku) {
        this.sku = sku;
    }

    /**
     * The SKU with this id, or null when the app sells none such. Every marketplace sells them all.
     */
    public static MySku fromSku(String sku, String marketplace) {
        for (MySku mySku : values()) {
            if (mySku.sku.equals(sku)) return mySku;
        }
        return null;
    }
}
