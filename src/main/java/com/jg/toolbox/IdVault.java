package com.jg.toolbox;

/**
 * Ad unit ids of this app.
 */
public class IdVault {

    public static String getAdMobIdInterstitial() {
        return "ca-app-pub-0000000000000000/0000000000";
    }
}
