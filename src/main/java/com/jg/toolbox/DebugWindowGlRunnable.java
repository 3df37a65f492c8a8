/*
 * Keeps an on-screen TextView filled with build flags, run state and GL sizing while the debug
 * window is enabled, then removes it. run() blocks in a loop, so it needs its own thread. Every
 * 500 ms it posts a UI-thread task that rebuilds the whole text. Once RunConfig.SHOW_DEBUG_WINDOW
 * goes false, it posts removal of the view from vg.
 */
package com.jg.toolbox;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jg.spongeminds.framework.impl.GLGame;

class DebugWindowGlRunnable implements Runnable {

    final GLGame glGame;
    final TextView debugWindow;
    final ViewGroup vg;

    DebugWindowGlRunnable(GLGame glGame, TextView debugWindow, ViewGroup vg) {
        this.glGame = glGame;
        this.debugWindow = debugWindow;
        this.vg = vg;
    }

    @Override
    public void run() {


        // Only this flag ends the loop; interrupting the thread does not, because the exception is
        // caught and the loop carries on.
        while (RunConfig.SHOW_DEBUG_WINDOW) {

            try {
                glGame.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, where setText and the glView size reads belong.
                        String text = "";
                        text += "DEVELOPER_MODE = " + BuildSettings.DEVELOPER_MODE;
                        text += "\n";
                        text += "AMAZON_BUILD = " + BuildSettings.AMAZON_BUILD;
                        text += "\n";
                        text += "USER_ACCESS = " + RunConfig.USER_ACCESS;
                        text += "\n";
                        text += "CONNECTED = " + InternetConnectionObserver.CONNECTED;
                        text += "\n";
                        text += "BILLING_ENABLED = " + BuildSettings.BILLING_ENABLED;
                        text += "\n";
                        text += "ACKNOWLEDGE_INAPP = " + BuildSettings.ACKNOWLEDGE_PURCHASES_INAPP;
                        text += "\n";
                        text += "ACKNOWLEDGE_SUBS = " + BuildSettings.ACKNOWLEDGE_PURCHASES_SUBS;
                        text += "\n";
                        text += "ADS_ENABLED = " + BuildSettings.ADS_ENABLED;
                        text += "\n";
                        text += "MOBILE_ADS_INITIALIZED = " + RunConfig.MOBILE_ADS_INITIALIZED;
                        text += "\n";
                        text += "CHARTBOOST_INITIALIZED = " + RunConfig.CHARTBOOST_INITIALIZED;
                        text += "\n";
                        text += "TEST_ADS_ENABLED = " + BuildSettings.TEST_ADS_ENABLED;
                        text += "\n";
                        // isTimeForAd is not read-only: if no checkpoint is set yet, this refresh
                        // starts the ad timer.
                        text += "isTimeForAd = " + AdTool.isTimeForAd();
                        text += "\n";
                        text += "GL_VIEW_SURFACE_CHANGE = " + GLGame.GL_VIEW_SURFACE_CHANGE;
                        text += "\n";
                        text += "GL_VIEW_ASPECT_RATIO = " + GLGame.GL_VIEW_ASPECT_RATIO;
                        text += "\n";
                        text += "GAME_ASPECT_RATIO =" + GLGame.GAME_ASPECT_RATIO;
                        text += "\n";
                        text += "ASPECT_RATIO_MOD =" + GLGame.ASPECT_RATIO_MOD;
                        text += "\n";
                        text += "GAME_RES w=" + GLGame.GAME_WIDTH + " h=" + GLGame.GAME_HEIGHT;
                        text += "\n";
                        text += "GLView w= " + glGame.glView.getWidth() + " h=" + glGame.glView.getHeight();

                        debugWindow.setText(text);
                    }
                });
                // Sets the refresh interval and keeps the loop from flooding the UI queue; closing
                // can lag by up to this half second.
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // Posted from the same thread as the updates, so it runs after any update already queued,
        // and the view is not refilled after removal.
        glGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vg.removeView(debugWindow);
            }
        });
    }

}
