package com.jg.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps CONNECTED current while registered.
 */
public class InternetConnectionObserver extends ConnectivityManager.NetworkCallback {

    public static boolean CONNECTED = false;

    public static InternetConnectionObserver register(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        CONNECTED = cm.getActiveNetwork() != null;
        InternetConnectionObserver observer = new InternetConnectionObserver();
        cm.registerDefaultNetworkCallback(observer);
        return observer;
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
