package com.jg.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps CONNECTED current while registered.
 */
public class InternetConnectionObserver extends ConnectivityManager.NetworkCallback {

    public static boolean CONNECTED = false;
    private static InternetConnectionObserver registered;

    /**
     * Registers the observer once per process; later calls return the same one, so recreated
     * activities don't pile up callbacks.
     */
    public static InternetConnectionObserver register(Context context) {
        if (registered != null) return registered;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        CONNECTED = cm.getActiveNetwork() != null;
        registered = new InternetConnectionObserver();
        cm.registerDefaultNetworkCallback(registered);
        return registered;
    }

    @Override
    public void onAvailable(Network network) {
        CONNECTED = true;
    }

    @Override
    public void onLost(Network network) {
        CONNECTED = false;
    }
}
