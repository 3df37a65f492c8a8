package com.jg.toolbox;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the debug window over an activity: a text view on top of its content, kept current by a
 * runnable on its own thread until RunConfig.SHOW_DEBUG_WINDOW is cleared.
 */
public class DebugWindow {

    public static void start(Activity activity) {
        RunConfig.SHOW_DEBUG_WINDOW = true;
        ViewGroup vg = activity.findViewById(android.R.id.content);
        TextView debugWindow = new TextView(activity);
        debugWindow.setTextColor(Color.WHITE);
        debugWindow.setBackgroundColor(0x99000000);
        vg.addView(debugWindow);
        new Thread(new DebugWindowInfoRunnable(activity, debugWindow, vg)).start();
    }
}
