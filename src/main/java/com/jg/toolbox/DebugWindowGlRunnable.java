package com.jg.toolbox;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jg.spongeminds.framework.impl.GLGame;

/**
 * Must run off the UI thread, because it sleeps in a loop. While RunConfig.SHOW_DEBUG_WINDOW is
 * true, it posts GL and ad state to the UI thread every 500 ms. After the flag is cleared, it
 * removes the view.
 */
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


        while (RunConfig.SHOW_DEBUG_WINDOW) {

            try {
                glGame.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String delta = "";
                        delta += "DEVELOPER_MODE = " + BuildSettings.DEVELOPER_MODE;
                        delta += "\n";
                        delta += "AMAZON_BUILD = " + BuildSettings.AMAZON_BUILD;
                        delta += "\n";
                        delta += "USER_ACCESS = " + RunConfig.USER_ACCESS;
                        delta += "\n";
                        delta += "CONNECTED = " + InternetConnectionObserver.CONNECTED;
                        delta += "\n";
                        delta += "BILLING_ENABLED = " + BuildSettings.BILLING_ENABLED;
                        delta += "\n";
                        delta += "ACKNOWLEDGE_INAPP = " + BuildSettings.ACKNOWLEDGE_PURCHASES_INAPP;
                        delta += "\n";
                        delta += "ACKNOWLEDGE_SUBS = " + BuildSettings.ACKNOWLEDGE_PURCHASES_SUBS;
                        delta += "\n";
                        delta += "ADS_ENABLED = " + BuildSettings.ADS_ENABLED;
                        delta += "\n";
                        delta += "MOBILE_ADS_INITIALIZED = " + RunConfig.MOBILE_ADS_INITIALIZED;
                        delta += "\n";
                        delta += "CHARTBOOST_INITIALIZED = " + RunConfig.CHARTBOOST_INITIALIZED;
                        delta += "\n";
                        delta += "TEST_ADS_ENABLED = " + BuildSettings.TEST_ADS_ENABLED;
                        delta += "\n";
                        // When the checkpoint is still 0, this starts the ad timer, so showing the
                        // window affects when the first ad may appear.
                        delta += "isTimeForAd = " + AdTool.isTimeForAd();
                        delta += "\n";
                        delta += "GL_VIEW_SURFACE_CHANGE = " + GLGame.GL_VIEW_SURFACE_CHANGE;
                        delta += "\n";
                        delta += "GL_VIEW_ASPECT_RATIO = " + GLGame.GL_VIEW_ASPECT_RATIO;
                        delta += "\n";
                        delta += "GAME_ASPECT_RATIO =" + GLGame.GAME_ASPECT_RATIO;
                        delta += "\n";
                        delta += "ASPECT_RATIO_MOD =" + GLGame.ASPECT_RATIO_MOD;
                        delta += "\n";
                        delta += "GAME_RES w=" + GLGame.GAME_WIDTH + " h=" + GLGame.GAME_HEIGHT;
                        delta += "\n";
                        // The view size is read inside the UI-thread runnable, where view state is
                        // read.
                        delta += "GLView w= " + glGame.glView.getWidth() + " h=" + glGame.glView.getHeight();

                        debugWindow.setText(delta);
                    }
                });
                // Interrupts are swallowed, so only clearing the flag ends the loop.
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        // The view is removed on the UI thread, since views may only be changed there.
        glGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vg.removeView(debugWindow);
            }
        });
    }

}
