/*
 * Shared contract for a full-screen interstitial ad: show it, check readiness, resume.
 */
package com.jg.toolbox;

import android.app.Activity;

public interface AdInterstitial {
    void showAdInterstitial(Activity activity);

    boolean isLoaded();

    void resume(Activity activity);
}
